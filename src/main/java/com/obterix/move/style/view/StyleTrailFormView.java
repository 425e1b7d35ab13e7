/*
 * Renders one trail row of a TRAIL_LIST style form as a card with a user header, a record panel
 * and a divider, and opens the record detail screen on tap. onCreate sizes the image panel, then
 * builds content through getView, getFormView and getStyleFormView. Each of these checks the form
 * type and returns null on a mismatch. Only the row at the inherited position field is drawn, so
 * each instance shows one entry, and mContentView is reused and cleared on every build. Image
 * loading uses mDrawablePullover and mStyleDrawableObserver from the base view.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.level.LevelUtils;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.riding.RidingJsonData;
import com.obterix.move.riding.RidingRecordDetailActivity;
import com.obterix.move.riding.RidingUtils;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm4;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;
import com.obterix.move.view.StyleAvatarView;

import java.net.URLDecoder;
import java.util.Date;

public class StyleTrailFormView extends FormView {
	/**
	 * Layout size for the record image panel. It is computed in onCreate and applied in
	 * setRecordView, so it must exist before any row is built.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Vertical container reused across builds: created on the first build and emptied on later
	 * ones.
	 */
	public LinearLayout mContentView;
	public StyleTrailFormView(Context context) {
		super(context);
	}

	public StyleTrailFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.TRAIL_LIST;
	}

	@Override
	public void clearQueryAndCache() {
		super.clearQueryAndCache();
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> void onResume(E formData, Bundle args) {
		if (formData != null && formData instanceof StyleForm) {
		}
	}

	@Override
	public <E> void onCreate(E formData, Bundle args) {
		super.onCreate(formData, args);
		int w = Shape.getShape().width;
		// Height comes from the full shape width together with the RidingUtils image width and
		// height, so every panel gets the same size.
		int h = Utils.getRealHeight(w, RidingUtils.IMG_WIDTH, RidingUtils.IMG_HEIGHT);
		// params is set here, before getView, because setRecordView applies it to each image panel
		// it builds.
		params = new LinearLayout.LayoutParams(w, h);
		setContentView(getView(formData, args),
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@SuppressWarnings("unchecked")
	private <E> View getView(E formData, Bundle args) {
		View rootView = null;
		if (formData != null && formData instanceof StyleForm) {
			rootView = getFormView((StyleForm) formData, args);
		}
		return rootView;
	}

	/**
	 * Accepts only forms whose style is TRAIL_LIST and whose object is a StyleForm4; anything else
	 * yields null.
	 */
	private View getFormView(StyleForm formData, Bundle args) {
		View rootView = null;
		if (formData != null && formData.getFormStyle() == NdDataConst.FormStyle.TRAIL_LIST
				&& formData instanceof StyleForm4) {
			rootView = getStyleFormView((StyleForm4) formData, args);
		}
		return rootView;
	}

	private View getStyleFormView(StyleForm4 formData, Bundle args) {
		// The container is created once and cleared on later calls, so a second build replaces the
		// old row instead of stacking another one beside it.
		if (mContentView == null) {
			mContentView = new LinearLayout(getContext());
			mContentView.setOrientation(LinearLayout.VERTICAL);
		}else{
			mContentView.removeAllViews();
		}
		if (formData != null && formData.Rows != null && !formData.Rows.isEmpty()) {
			int rowsSize = formData.Rows.size();
			// Only the row at this.position is rendered. A position past the end draws no row but
			// still gets the footer: position 3 with 3 rows shows only the footer.
			int position = this.position;
			if (position < rowsSize) {
				StyleForm.ItemEntity itemEntity = formData.Rows.get(position);
				if (itemEntity != null && itemEntity instanceof StyleForm4.TrailEntity) {
					// isLastItem is true only when position equals rowsSize - 1, which hides the
					// divider under the final entry.
					View subView = getItemView((StyleForm4.TrailEntity) itemEntity, isLastItem(position, rowsSize));
					addContentView(mContentView, subView);
				}
			}
			// The footer is added whenever Rows is non-empty, whether or not a row was drawn.
			addFooterView(mContentView);
		}
		return mContentView;
	}
	
	private View getItemView(final StyleForm4.TrailEntity entity, boolean isLastItem){
		View view = View.inflate(getContext(), R.layout.style_trail, null);
		if(view!=null && entity!=null){
			// SportRecordJson arrives URL-encoded. The decoded text is parsed here and, on click,
			// forwarded unchanged to the detail screen.
			final String jsonStr = URLDecoder.decode(entity.SportRecordJson);
			// jsonData may be null. setRecordView then leaves the record panel unfilled, while the
			// header is still set.
			final RidingJsonData jsonData = RidingUtils.parseData(jsonStr);
			setHeadView(view.findViewById(R.id.trail_header), entity);
			setRecordView(view.findViewById(R.id.trail_record), entity, jsonData);
			View dividerView = view.findViewById(R.id.driver);
			if(dividerView!=null){
				dividerView.setVisibility(isLastItem?View.GONE:View.VISIBLE);
			}
			// Computed once at build time, so the click handler does not parse the JSON again.
			final boolean hasTrack = jsonData!=null && !TextUtils.isEmpty(jsonData.track);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), RidingRecordDetailActivity.class);
		            intent.putExtra("need_coordinate", true);
		            // The full JSON and user fields go into the intent only when a track exists
		            // and the string is under 250000 characters. Otherwise the detail screen gets
		            // just the record id with need_pull set.
		            if(hasTrack && jsonStr.length()<250000){
		            	intent.putExtra("data", jsonStr);
		            	intent.putExtra("record_id", entity.RRID);
		            	intent.putExtra("user_id", entity.UID);
		            	intent.putExtra("user_img", entity.UImg);
		            	intent.putExtra("user_name", entity.NickName);
		            	intent.putExtra("user_level", entity.LevelID);
		            	intent.putExtra("user_age", entity.Age);
		     			intent.putExtra("user_sex", entity.USex);
		            }else{
		            	intent.putExtra("need_pull", true);
		            	intent.putExtra("record_id", entity.RRID);
		            }
		            getActivity().startActivity(intent);
				}
			});
		}
		return view;
	}
	
    private void setHeadView(View view, final StyleForm4.TrailEntity entity){
        if(view!=null&&entity!=null){
        	StyleAvatarView avatar = (StyleAvatarView)view.findViewById(R.id.avatar);
        	avatar.setDrawablePullover(mDrawablePullover);
        	// The avatar URL and the click-through to the account center are set only when UImg is
        	// non-empty. Otherwise the avatar gets no URL and no click listener.
        	if(!TextUtils.isEmpty(entity.UImg)){
             	avatar.setAvatarUrl(entity.UImg);
                avatar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	AccountCenterActivity.gotoAccountCenter(getActivity(), entity.UID);
                    }
                });
             }
     		TextView citytv = (TextView)view.findViewById(R.id.city);
     		// A null or empty City is shown as an empty string.
     		citytv.setText(TextUtils.isEmpty(entity.City)?"":entity.City);
             TextView bbstv = (TextView)view.findViewById(R.id.name);
             bbstv.setText(entity.NickName);
             ImageView levelimg = (ImageView) view.findViewById(R.id.level);
             levelimg.setBackgroundResource(LevelUtils.getLevelResId(entity.LevelID));
     		 ImageView girlimg = (ImageView) view.findViewById(R.id.age);
     		 // USex 2 selects the girl icon; every other value, including 0, selects the boy icon.
     		 girlimg.setBackgroundResource(entity.USex==2?R.drawable.ic_gender_girl:R.drawable.ic_gender_boy);
     		 TextView saveTime = (TextView) view.findViewById(R.id.saveTime);
     		 // SaveTime must be a decimal string of milliseconds since the epoch. Long.parseLong
     		 // throws NumberFormatException on anything else, including null.
     		 saveTime.setText(DateUtils.dateFormatEx(new Date(Long.parseLong(entity.SaveTime))));
        }
    }
    
    private void setRecordView(View view, final StyleForm4.TrailEntity entity, RidingJsonData data){
    	// The whole panel is skipped when the JSON failed to parse, so its fields keep their
    	// layout defaults.
    	if(view!=null && entity!=null && data!=null){
    		View img_pan = view.findViewById(R.id.img_panel);
    		img_pan.setLayoutParams(params);
    		ImageView img = (ImageView) view.findViewById(R.id.img);
            StyleHelper.setImage(img, "", entity.RecordImg, 0, mDrawablePullover, mStyleDrawableObserver, null);
     		TextView saveTime = (TextView) view.findViewById(R.id.saveTime);
     		// The panel's own save-time label is hidden; the header's saveTime label shows the
     		// value instead.
     		saveTime.setVisibility(View.GONE);
    		TextView distance = (TextView) view.findViewById(R.id.distance);
    		FontsOverride.replaceNumFont(distance);
    		// Raw distance is divided by 1000 before formatting, so 12345 becomes 12.345.
    		distance.setText(MathUtils.formatDouble(data.distance/1000.0, true));
    		TextView time = (TextView) view.findViewById(R.id.time);
    		FontsOverride.replaceNumFont(time);
    		// durationtime is scaled by 1000 and truncated to a long before DateUtils.dateFormat
    		// formats it, so 90.5 becomes 90500.
    		time.setText(DateUtils.dateFormat((long)(data.durationtime*1000.0)));
    		TextView speed = (TextView) view.findViewById(R.id.speed);
    		FontsOverride.replaceNumFont(speed);
    		// avgspeed is multiplied by 3.6 before formatting, so 5 becomes 18.0.
    		speed.setText(MathUtils.formatDouble(data.avgspeed*3.6, true));
    		TextView calorie = (TextView) view.findViewById(R.id.calorie);
    		FontsOverride.replaceNumFont(calorie);
    		calorie.setText(MathUtils.formatDouble(data.calories));
    		TextView score = (TextView) view.findViewById(R.id.score);
    		FontsOverride.replaceNumFont(score);
    		score.setText(MathUtils.formatDouble(data.score));
    	}
    }
    
    private void addContentView(LinearLayout layout, View view) {
		// A null layout or null view is ignored.
		if (layout != null && view != null) {
			layout.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
	}
}

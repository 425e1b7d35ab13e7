/*
 * Renders one row of a StyleForm2 FOLLOW_LIST form (a user with avatar, name, optional new badge,
 * time, description and follow button) plus a footer, inside a vertical container that is reused
 * across rebuilds. onCreate passes the data through getView, getFormView and getStyleFormView,
 * each returning null for input of the wrong type, and getItemView fills the inflated row. Tapping
 * the row or the avatar opens the account center for that user, and the follow button writes its
 * new state back into the entity.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm2;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;
import com.obterix.move.view.FollowButton;
import com.obterix.move.view.StyleAvatarView;

import java.util.Date;

public class StyleFollowFormView extends FormView{
	/**
	 * Created once, then cleared on later rebuilds so it never keeps a previous form's row.
	 */
	private LinearLayout mContentView;

	public StyleFollowFormView(Context context) {
		super(context);
	}
	
	public StyleFollowFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.FOLLOW_LIST;
	}

	@Override
	public void clearQueryAndCache() {
		super.clearQueryAndCache();
	}

	@Override
	public <E> void onResume(E e, Bundle savedInstanceState) {
		if(e != null && e instanceof StyleForm){
			
		}
	}
	
	@Override
	public <E> void onCreate(E e, Bundle savedInstanceState) {
		super.onCreate(e, savedInstanceState);
		setContentView(getView(e, savedInstanceState), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}
	
	private <E> View getView(E e, Bundle savedInstanceState) {
		View view = null;
		if (e == null || !(e instanceof StyleForm)) {
			return view;
		}

		view = getFormView((StyleForm) e, savedInstanceState);
		return view;
	}
	
	private View getFormView(StyleForm styleForm, Bundle savedInstanceState) {
		View view = null;
		// Only a FOLLOW_LIST form that is also a StyleForm2 is rendered; anything else yields a
		// null content view.
		if (styleForm == null
				|| styleForm.getFormStyle() != NdDataConst.FormStyle.FOLLOW_LIST
				|| !(styleForm instanceof StyleForm2)) {
			return view;
		}
		view = getStyleFormView((StyleForm2) styleForm, savedInstanceState);
		return view;
	}

	private View getStyleFormView(StyleForm2 styleForm, Bundle savedInstanceState) {
		if (mContentView == null) {
			mContentView = new LinearLayout(getContext());
			mContentView.setOrientation(LinearLayout.VERTICAL);
		} else {
			mContentView.removeAllViews();
		}
		int size;
		// An empty or missing Rows list returns the empty container without a footer.
		if (styleForm == null || styleForm.Rows == null
				|| styleForm.Rows.isEmpty()) {
			return mContentView;
		}
		
		size = styleForm.Rows.size();
		// Only the row at the inherited position index is built; a position past the end leaves
		// only the footer.
		if(position < size){
			StyleForm.ItemEntity itemEntity = styleForm.Rows.get(position);
			if (itemEntity != null && itemEntity instanceof StyleForm2.FollowEntity) {
					addContentView(mContentView, getItemView(
							(StyleForm2.FollowEntity) itemEntity, isLastItem(position, size)));
			}
		}

		addFooterView(mContentView);
		return mContentView;
	}
	
	private View getItemView(final StyleForm2.FollowEntity entity, boolean isLastItem) {
		View view = View.inflate(getContext(), R.layout.layout_follow, null);
		setAuthorImg(view, R.id.avatar, entity.UImg, entity.UID);
		setTitle(view, entity.NickName, entity.IsNew);
		setDateTimeInfo(view, R.id.time, entity.DateTime);
		setText(view, R.id.subInfo, entity.Description, false);
		setFollowBtn(view, entity);
		// The divider is hidden on the row isLastItem reports as last, so no line shows under the
		// final entry.
		showDivide(view, R.id.driver, !isLastItem);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountCenterActivity.gotoAccountCenter(getActivity(), entity.UID);
			}
		});
		return view;
	}
	
	private void setAuthorImg(View firstView, int id, String herf,final String uID) {
		if (firstView == null || id == 0) {
			return;
		}

		StyleAvatarView avatarView = (StyleAvatarView) firstView
				.findViewById(id);
		if (avatarView == null) {
			return;
		}
		avatarView.setVisibility(View.VISIBLE);
		// Placeholders are set before the URL check, so an empty URL or a missing pullover still
		// shows a default avatar; in that case the avatar gets no click listener, but the row's
		// listener still opens the account.
		avatarView.setDefaultAvatarDrawable();
		avatarView.setDefaultAvatarSelector();
		if (TextUtils.isEmpty(herf) || mDrawablePullover == null) {
			return;
		}
		avatarView.setDrawableObserver(mStyleDrawableObserver);
		avatarView.setDrawablePullover(mDrawablePullover);
		avatarView.setAvatarUrl(herf);
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountCenterActivity.gotoAccountCenter(getActivity(), uID);
			}
		});
	}
	
	private void setText(View firstView, int id, String text, boolean isTranslate) {
		if (firstView == null || id == 0 || TextUtils.isEmpty(text)) {
			return;
		}

		TextView textView = (TextView) firstView.findViewById(id);
		if (textView == null) {
			return;
		}
		// The only caller passes false, so Description is shown as plain text rather than parsed
		// as HTML.
		textView.setText(isTranslate ? Html.fromHtml(text) : text);
		textView.setVisibility(View.VISIBLE);
	}

	private void setDateTimeInfo(View firstView, int id, long time) {
		if (firstView == null || id == 0)
			return;

		TextView titleView = (TextView) firstView.findViewById(id);
		// The view is hidden first and shown again only for a positive time, so 0 or a negative
		// value leaves no date.
		titleView.setVisibility(View.GONE);
		if (time > 0) {
			titleView.setText(DateUtils.dateFormat(new Date(time)));
			titleView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setTitle(View firstView, String name, boolean isNew) {
		if (firstView == null)
			return;

		ImageView img = (ImageView) firstView.findViewById(R.id.new_img);
		if(img != null){
			// The badge's visibility is set before the name check, so it reflects isNew even when
			// the name is empty.
			img.setVisibility(isNew ? View.VISIBLE : View.GONE);
		}
		
		TextView titleView = (TextView) firstView.findViewById(R.id.name);
		if (titleView == null || TextUtils.isEmpty(name))
			return;
		
		titleView.setText(name);
		// The width left for the name is Shape's width minus 182 dip, minus another 33 dip while
		// the badge shows; at a scale of 1 and a width of 720, that gives 538 without the badge
		// and 505 with it.
		titleView.setMaxWidth(Shape.getShape().width - Utils.dipDimensionInteger(182) - (isNew ? Utils.dipDimensionInteger(33) : 0));
		titleView.setVisibility(View.VISIBLE);
	}
	
	private void setFollowBtn(View firstView, final StyleForm2.FollowEntity itemEntity) {
		if (firstView == null || itemEntity == null)
			return;

		FollowButton followBtn = (FollowButton) firstView
				.findViewById(R.id.followBtn);

		if (followBtn == null)
			return;

		followBtn.setFollowBtn(itemEntity.FollowState,
				itemEntity.OnFollowClick, true, itemEntity.UID,
				new FollowButton.UpdateFollowState() {

					@Override
					public void onSuccess(int FormNewStatus) {
						// Storing the new state in the entity lets the next rebuild of this row
						// show the changed follow state; a failure leaves FollowState unchanged.
						itemEntity.FollowState = FormNewStatus;
					}

					@Override
					public void onFail() {

					}
				});
	}
	
	private void showDivide(View view, int id, boolean needShow) {
		if (view == null || id == 0) {
			return;
		}

		View divide = view.findViewById(id);
		if (divide == null) {
			return;
		}

		if (needShow) {
			divide.setVisibility(View.VISIBLE);
		} else {
			divide.setVisibility(View.GONE);
		}
	}
	
	private void addContentView(LinearLayout parentView, View childView) {
		if(parentView == null || childView == null){
			return;
		}
		
		// Every row is given a fixed height of 63 dip, whatever its text length.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.dipDimensionInteger(63));
		parentView.addView(childView, layoutParams);
	}

}

/*
 * Builds the content for one search-result entry: onCreate passes the data through getView and
 * getFormView, which accept only a StyleForm9 whose form style is SEARCH_LIST. getStyleFormView
 * turns the row at the inherited position into a user row inside a reused vertical LinearLayout,
 * followed by a footer. The static getItemView fills that row with avatar, nickname, level and
 * gender icons, city and a follow button. It also hides the divider on the last row and opens the
 * user's account center on tap. The follow button's success callback writes the new state back
 * into the entity.
 */
package com.obterix.move.style.view;

import android.app.Activity;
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
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.level.LevelUtils;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm9;
import com.obterix.move.util.Utils;
import com.obterix.move.view.FollowButton;
import com.obterix.move.view.StyleAvatarView;

public class StyleSearchFormView extends FormView {

	/**
	 * Container kept across onCreate calls and emptied before each rebuild.
	 */
	private LinearLayout mContentView;

	public StyleSearchFormView(Context context) {
		super(context);
	}

	public StyleSearchFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.SEARCH_LIST;
	}

	@Override
	public void clearQueryAndCache() {
		super.clearQueryAndCache();
	}

	@Override
	public <E> void onResume(E data, Bundle args) {
		if (data != null && data instanceof StyleForm) {
		}
	}

	@Override
	public <E> void onCreate(E data, Bundle args) {
		super.onCreate(data, args);
		// getView returns null for anything other than a SEARCH_LIST StyleForm9, so the content
		// view can be null.
		setContentView(getView(data, args), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private <E> View getView(E data, Bundle args) {
		View view = null;
		if (data != null && data instanceof StyleForm) {
			StyleForm styleForm=(StyleForm)data;
			view = getFormView(styleForm, args);
		}
		return view;

	}

	private View getFormView(StyleForm data, Bundle args) {
		View view = null;
		if (data != null
				&& data.getFormStyle() == NdDataConst.FormStyle.SEARCH_LIST) {
			if (data instanceof StyleForm9) {
				view = getStyleFormView((StyleForm9) data, args);
			}
		}
		return view;
	}

	private View getStyleFormView(StyleForm9 form, Bundle args) {
		if(mContentView == null){
			mContentView = new LinearLayout(getContext());
			mContentView.setOrientation(LinearLayout.VERTICAL);
		}else {
			// Removing old children stops repeated onCreate calls from stacking rows.
			mContentView.removeAllViews();
		}
		if(form != null && form.Rows != null && !form.Rows.isEmpty()){
			int count = form.Rows.size();
			// Only the row at position is added; a position at or past the row count adds no row.
			if (position < count) {
				StyleForm.ItemEntity tempEntity = form.Rows.get(position);
				if(tempEntity != null && tempEntity instanceof StyleForm9.SearchEntity){
					addContentView(mContentView, 
							getItemView(getActivity(),mDrawablePullover,mStyleDrawableObserver,(StyleForm9.SearchEntity)tempEntity
									,isLastItem(position, count))
							);
				}
			}
			// The footer is added whenever Rows is non-empty, even when position was out of range
			// and no row was added.
			addFooterView(mContentView);
		}
		return mContentView;
	}
	
	/**
	 * Static and driven only by its arguments; with a null entity the inflated layout_search is
	 * returned unfilled.
	 */
	public static View getItemView(final Activity mActivity,DrawablePullover mDrawablePullover,
			StyleDrawableObserver mStyleDrawableObserver,final StyleForm9.SearchEntity entity
			,boolean isLast){
		View layout = View.inflate(mActivity, R.layout.layout_search, null);
		if(entity != null){
			setAuthorImg(mActivity,mDrawablePullover,mStyleDrawableObserver,layout,R.id.avatar,entity.UImg,entity.UID);
			setText(layout, R.id.name, entity.NickName,false);
			setImage(layout,R.id.level,LevelUtils.getLevelResId(entity.LevelID));
			// USex 2 selects the girl icon; any other value, including 0, gets the boy icon.
			setImage(layout,R.id.age,entity.USex == 2?R.drawable.ic_gender_girl:R.drawable.ic_gender_boy);
			setText(layout, R.id.location, entity.PrCity, false);
			setFollowBtn(layout, entity);
			// The divider is shown unless isLastItem reported the last row; GONE also frees its
			// space.
			showDivide(layout,R.id.driver,!isLast);
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AccountCenterActivity.gotoAccountCenter(mActivity, entity.UID);
				}
			});
		}
		return layout;
	}
	
	private static void setAuthorImg(final Activity mActivity,
			DrawablePullover mDrawablePullover,
			StyleDrawableObserver mStyleDrawableObserver, View layout,int avatarId,
			final String herf, final String uID) {
		// Placeholder drawable and selector are always applied; URL loading and the account-center
		// click are added only when the URL is non-empty and a pullover exists.
		if(layout != null && avatarId != 0){
			StyleAvatarView avatar = (StyleAvatarView) layout
					.findViewById(avatarId);
			if (avatar != null) {
				avatar.setVisibility(View.VISIBLE);
				avatar.setDefaultAvatarDrawable();
				avatar.setDefaultAvatarSelector();
				if (!TextUtils.isEmpty(herf) && mDrawablePullover != null) {
					avatar.setDrawableObserver(mStyleDrawableObserver);
					avatar.setDrawablePullover(mDrawablePullover);
					avatar.setAvatarUrl(herf);
					avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountCenterActivity.gotoAccountCenter(mActivity,uID);
						}
					});
				}
			}
		}
	}

	
	private static void setText(View layout,int stringId,String text,boolean isHtml){
		// Null or empty text leaves the TextView exactly as the layout declared it, so a missing
		// city keeps the layout's default text and visibility.
		if(layout != null && stringId != 0 && !TextUtils.isEmpty(text)){
			TextView tv = (TextView) layout
					.findViewById(stringId);
			if (tv != null) {
				tv.setText(isHtml?Html.fromHtml(text):text);
				tv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private static void setImage(View layout,int imageId,int resource){
		// A zero resource is skipped, so a LevelID for which LevelUtils returns 0 leaves the level
		// image as inflated; the icon is set as a background, not an image source.
		if(layout != null && imageId != 0 && resource != 0){
			ImageView iv = (ImageView) layout
					.findViewById(imageId);
			if (iv != null) {
				iv.setBackgroundResource(resource);
				iv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private static void setFollowBtn(View layout,final StyleForm9.SearchEntity itemEntity){
		if(layout != null && itemEntity != null){
			FollowButton followBtn = (FollowButton) layout
					.findViewById(R.id.followBtn);
			if (followBtn != null) {
				// The button receives the current FollowState, the entity's click handler and UID;
				// on success the new state is stored in the entity so a later rebuild from the
				// same entity shows it, and a failure changes nothing.
				followBtn.setFollowBtn(itemEntity.FollowState,itemEntity.OnFollowClick,
						true,itemEntity.UID,new FollowButton.UpdateFollowState() {
					
					@Override
					public void onSuccess(int FormNewStatus) {
						itemEntity.FollowState = FormNewStatus;
					}
					
					@Override
					public void onFail() {
					}
				});
			}
		}
	}
	
	private static void showDivide(View layout,int divide,boolean isShow){
		if(layout != null && divide != 0){
			View divideView = layout.findViewById(divide);
			if(divideView != null){
				if(isShow){
					divideView.setVisibility(View.VISIBLE);
				}else {
					divideView.setVisibility(View.GONE);
				}
			}
		}
	}
		
	private void addContentView(LinearLayout mContentView,View contentView){
		if(mContentView != null && contentView != null){
			// Rows get a fixed height of 63dp, converted by Utils.dipDimensionInteger, rather than
			// wrapping their content.
			mContentView.addView(contentView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipDimensionInteger(63.0F)));
		}
	}
}

/*
 * Renders one riding-dynamic post from a StyleForm1 as a feed card. The card shows the author
 * avatar, name, level and gender icons and title, then either a linked article or photos with a
 * riding record, followed by the time, delete, praise and comment controls and an ad slot.
 * onCreate takes the comment popup and input helper from the hosting HomeActivity or
 * StyleActivity, then builds mContentView: a reused vertical LinearLayout holding the card for the
 * inherited position plus a footer. The card root is tagged with its DynamicEntity and each
 * comment row with its CommentEntity, so the public lookup methods can find a card by RDID or UUID
 * and redraw its comment panel. Praise changes the entity locally first, then takes the count from
 * the server reply; delete goes through a confirmation dialog.
 */
package com.obterix.move.style.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.community.ReleaseCommunityHelper;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.dialog.CommentInputPopWin;
import com.obterix.move.emoji.EmojiTextView;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.level.LevelUtils;
import com.obterix.move.ndaction.DoXAction;
import com.obterix.move.ndaction.NdActionExecutor;
import com.obterix.move.netprotocol.NdActionData;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.netprotocol.PictureItem;
import com.obterix.move.netprotocol.RidingItem;
import com.obterix.move.netprotocol.StyleFormData;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.style.StyleActivity;
import com.obterix.move.style.StyleCommentInputHelper;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.style.form.StyleForm5;
import com.obterix.move.style.form.StyleForm6;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;
import com.obterix.move.view.StyleAvatarView;
import com.obterix.move.view.ViewHelper;

import java.util.ArrayList;
import java.util.Date;

public class StyleRidingDynamicFormView extends FormView {
	/**
	 * The container that getStyleFormView returns. It is cleared rather than recreated, so the
	 * lookup methods only ever scan the children of the latest build.
	 */
	private LinearLayout mContentView;
	/**
	 * Set from the row's IsDetail only when position is 0; other positions keep this instance's
	 * previous value, false by default. When true, no comment panel is built, the card-wide detail
	 * click is skipped and the praise spacer is hidden.
	 */
	public boolean isDetail = false;
	/**
	 * Comes from the host activity and is used for the comment input, resending a failed comment
	 * and cancelReply.
	 */
	private StyleCommentInputHelper mStyleCommentInputHelper;
	/**
	 * Assigned only when the host is a HomeActivity, so it stays null under a StyleActivity.
	 */
	private CommentInputPopWin popWin;
	public StyleRidingDynamicFormView(Context context) {
		super(context);
	}
	public StyleRidingDynamicFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.RIDING_DYNAMIC;
	}
	@Override
	public void clearQueryAndCache() {
		super.clearQueryAndCache();
	}
	@Override
	public void destroy() {
		super.destroy();
	}
	@Override
	public <E> void onResume(E e, Bundle args) {
		if (e != null && e instanceof StyleForm) {
		}
	}
	@Override
	public <E> void onCreate(E e, Bundle args) {
		super.onCreate(e, args);
		// The shared comment objects are resolved only while one is still missing. HomeActivity
		// supplies both the popup and its helper; StyleActivity supplies only the helper from the
		// style layout.
		if (popWin == null || mStyleCommentInputHelper == null) {
			if (getActivity() instanceof HomeActivity) {
				popWin =  ((HomeActivity)getActivity()).popWin;
				mStyleCommentInputHelper = popWin.mStyleCommentInputHelper;
			} else if (getActivity() instanceof StyleActivity) {
				mStyleCommentInputHelper = getStyleLayout().getStyleCommentInputHelper();
			}
		}
		// getView returns null unless e is a StyleForm1 of the riding-dynamic style, and that null
		// is passed on as the content view.
		setContentView(getView(e, args), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}
	
	private<E> View getView(E e, Bundle args) {
		View view = null;
		// A null or non-StyleForm argument yields a null view.
		if (e != null && e instanceof StyleForm) {
			view = getFormView((StyleForm)e, args);
		}
		return view;
	}
	private View getFormView(StyleForm mStyleForm, Bundle args) {
		View mView = null;
		// Both the style tag and the StyleForm1 class are checked, because getStyleFormView needs
		// the downcast.
		if (mStyleForm != null && mStyleForm.getFormStyle() == NdDataConst.FormStyle.RIDING_DYNAMIC
				&& mStyleForm instanceof StyleForm1) {
			mView = getStyleFormView((StyleForm1)mStyleForm, args);
		}
		return mView;
	}
	private View getStyleFormView(StyleForm1 mStyleForm, Bundle args) {
	// The first call creates the layout; later calls empty it so that stale cards and their tags
	// do not survive a rebuild.
	if (mContentView == null) {
		mContentView = new LinearLayout(getContext());
		mContentView.setOrientation(LinearLayout.VERTICAL);
	} else {
		mContentView.removeAllViews();
	}
	if (mStyleForm != null && mStyleForm.Rows != null && !mStyleForm.Rows.isEmpty()) {
		int count = mStyleForm.Rows.size();
		// Only the row at the inherited position is rendered, so at most one card is added. With 3
		// rows and position 1, row 1 is drawn; with position 3, no card is drawn but the footer is
		// still added.
		if(position < count){
		
		 	StyleForm.ItemEntity tempEntity =  mStyleForm.Rows.get(position);
		 	if (tempEntity != null && tempEntity instanceof StyleForm1.DynamicEntity) {
				if (position == 0) {
					isDetail = ((StyleForm1.DynamicEntity)tempEntity).IsDetail;
				}
				addContentView(mContentView, getItemView((StyleForm1.DynamicEntity)tempEntity, isLastItem(position ,count), position));
			} 
		}
		addFooterView(mContentView);
	}
	return mContentView;
}
	private void addContentView(LinearLayout mRootView, View mView) {
		if (mRootView != null && mView != null) {
			mRootView.addView(mView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * setComment runs before the click listener below is installed, so any listener set here
	 * replaces the one setCommentPanel put on the same root view.
	 */
	private View getItemView(final StyleForm1.DynamicEntity entity, boolean isLast, final int position) {
		View mView = View.inflate(getContext(), R.layout.style_riding_dynamic, null);
		setAuthorImg(mView, R.id.avatar, entity.UImg, entity.UID);
		setText(mView, R.id.name, entity.NickName, false);
		setImage(mView, R.id.level, LevelUtils.getLevelResId(entity.LevelID));
		// A USex of 2 picks the girl icon; any other value, including 0, picks the boy icon.
		setImage(mView, R.id.age, entity.USex == 2 ? R.drawable.ic_gender_girl : R.drawable.ic_gender_boy);
		setText(mView, R.id.title, entity.Title, false);
		//WebType=1为链接
		if(entity.WebType == 1){
			// Link posts fill only the article panel; the image and record panels keep their
			// inflated visibility.
			setArticle(mView, entity.ImgUrls, entity.WebUrl, entity.WebTitle);
		}else {
			setImagePanel(mView, entity.UUID, entity.ImgUrls, entity.isTemp);
			setRidingItem(mView, entity.RecordInfo);
		}
		// The Date constructor reads DateTime as epoch milliseconds.
		setText(mView, R.id.time, DateUtils.dateFormat(new Date(entity.DateTime)), false);
		setDelete(mView, R.id.btn_delete, entity);
		setPraise(mView, entity);
		setComment(mView, entity);
		showDivide(mView, R.id.driver, !isLast);
		// The lookup methods find this card by this tag, and the card's RDID or UUID by the entity
		// it holds.
		mView.setTag(entity);
		// The whole card opens the detail page only in list mode, with a detail link and more than
		// five comments. This also covers temporary posts, for which setComment skips
		// setCommentPanel.
		if (isDetail == false && !TextUtils.isEmpty(entity.DetailHref) && entity.Commentlist != null &&  entity.Commentlist.RecordCount > 5) {
			mView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.hrefTurnActivity(getActivity(), entity.DetailHref);
				}
			});
		}
		// The ad panel starts hidden; StyleLayout.showAd decides from the position whether to show
		// it.
		View adPanel = mView.findViewById(R.id.ad_panel);
		adPanel.setVisibility(View.GONE);
		StyleLayout mStyleLayout = getStyleLayout();
		if (mStyleLayout != null) {
			mStyleLayout.showAd(adPanel, position);
		}
		return mView;
	}
	
	/**
	 * Uses the first picture as the preview, without the temporary-picture flag. Tapping the panel
	 * opens webUrl through hrefTurnActivity.
	 */
	private void setArticle(View mView, ArrayList<PictureItem> ImgUrls, final String webUrl, String webTittle){
		if(mView != null){
			LinearLayout articlePanel = (LinearLayout)mView.findViewById(R.id.article_panel);
			if(articlePanel != null){
				ImageView image =  (ImageView)mView.findViewById(R.id.article_img);
				if(ImgUrls != null && !ImgUrls.isEmpty()){
					Utils.setPreviewImage(getActivity(), image, ImgUrls.get(0), false);
				}
				TextView title = (TextView)mView.findViewById(R.id.article_title);
				title.setText(webTittle);
				articlePanel.setVisibility(View.VISIBLE);
				articlePanel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.hrefTurnActivity(getActivity(), webUrl);
					}
				});
			}
		}
	 }
	 private void setRidingItem(View mView, RidingItem mRidingItem){
		 if(mView!= null){
			LinearLayout recordPanel = (LinearLayout)mView.findViewById(R.id.record_panel);
			if(mRidingItem != null){
				// setRecordItem fills the panel from the record; a null record hides the panel
				// instead.
				Utils.setRecordItem(getActivity(), recordPanel, mRidingItem, true);	
				recordPanel.setVisibility(View.VISIBLE);
			}else {
				recordPanel.setVisibility(View.GONE);
			}
		 }
	 }
	private void setImagePanel(View mView, String uuid, ArrayList<PictureItem> ImgUrls, boolean isTemp){
		 // With no pictures nothing changes, and both the single image and the panel keep their
		 // inflated visibility.
		 if (mView != null && ImgUrls != null && !ImgUrls.isEmpty()) {
				ImageView image = (ImageView)mView.findViewById(R.id.image);
				LinearLayout imagePanel =(LinearLayout)mView.findViewById(R.id.image_panel);
				// The helpers receive a new list rather than the entity's own ImgUrls list.
				ArrayList<PictureItem> items =  new ArrayList<PictureItem>();
				items.addAll(ImgUrls);
				boolean isTempPic = false;
				// isTempPic marks pictures that are still local, unpublished ones, either by the entity
				// flag or by ReleaseCommunityHelper's check on the UUID.
				if(isTemp || ReleaseCommunityHelper.isTempPic(uuid, items)){
					isTempPic = true;
				} 
				int size = items.size();
				// Exactly one picture uses the single ImageView; two or more use the multi-image
				// panel, and the other view is hidden in each case.
				if(size == 1){
					image.setVisibility(View.VISIBLE);
					imagePanel.setVisibility(View.GONE);
					Utils.setPreviewImage(getActivity(), image, items.get(0), isTempPic);
				}else {
					image.setVisibility(View.GONE);
					imagePanel.setVisibility(View.VISIBLE);
					Utils.setPreviewImagePanel(getActivity(), imagePanel, items, isTempPic);
				}
			}
	 }
	
/**
 * The default avatar and selector are always applied. The remote avatar and the tap to the
 * author's account center are added only when a URL is given and the inherited pullover exists.
 */
private void setAuthorImg(View mView, int resId, String herf, final String uID) {
	if (mView != null && resId != 0) {
		StyleAvatarView mStyleAvatarView = (StyleAvatarView) mView.findViewById(resId);
		if (mStyleAvatarView != null) {
			mStyleAvatarView.setVisibility(View.VISIBLE);
			mStyleAvatarView.setDefaultAvatarDrawable();
			mStyleAvatarView.setDefaultAvatarSelector();
			if (!TextUtils.isEmpty(herf) && mDrawablePullover != null) {
				mStyleAvatarView.setDrawableObserver(mStyleDrawableObserver);
				mStyleAvatarView.setDrawablePullover(mDrawablePullover);
				mStyleAvatarView.setAvatarUrl(herf);
				mStyleAvatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AccountCenterActivity.gotoAccountCenter(
								getActivity(), uID);
					}
				});
			}
		}
	}

}
	
    /**
     * Empty text leaves the view untouched, keeping its inflated visibility. With isHtml,
     * Html.fromHtml parses the text first.
     */
    private void setText(View mView, int resId, String text, boolean isHtml) {
	if (mView != null && resId != 0 && !TextUtils.isEmpty(text)) {
		TextView mTextView = (TextView) mView.findViewById(resId);
		if (mTextView != null) {
			mTextView.setText(isHtml ? Html.fromHtml(text) : text);
			mTextView.setVisibility(View.VISIBLE);
		}
	}
}
	/**
	 * The drawable is set as the background, not the image source. An id of 0, such as an
	 * unmatched level, leaves the view as inflated.
	 */
	private void setImage(View mView, int resId, int imgid) {
		if (mView != null && resId != 0 && imgid != 0) {
			ImageView img = (ImageView) mView.findViewById(resId);
			if (img != null) {
				img.setBackgroundResource(imgid);
				img.setVisibility(View.VISIBLE);
			}
		}
	}
	private void setDelete(View mView, int resId, final StyleForm1.DynamicEntity entity) {
		if (mView != null && resId != 0 && entity != null) {
			TextView tv = (TextView) mView.findViewById(resId);
			if (tv != null) {
				// The delete button shows for local temporary posts, or when the server supplied a
				// delete action.
				if (!entity.isTemp && TextUtils.isEmpty(entity.OnDeleteClick)) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {	
							buildHintDialog(entity);				
						}
					});
				}
			}
		}

	}
	/**
	 * The button is visible only when a praise action exists, and its icon reflects HasPraise. The
	 * click listener is attached either way.
	 */
	private void setPraise(final View mView, final StyleForm1.DynamicEntity entity) {
		if (mView != null && entity != null) {
			final ImageView btnPraise = (ImageView) mView.findViewById(R.id.btn_praise);
			btnPraise.setVisibility(TextUtils.isEmpty(entity.OnPraiseClick) ? View.GONE : View.VISIBLE);
			btnPraise.setImageResource(entity.HasPraise ? R.drawable.icon_heart_sel : R.drawable.icon_heart_selector); 
			setPraisePanel(mView, entity);
			btnPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doPraiseClick(mView, entity);
				}
			});
		}
	}
	/**
	 * Runs when the card is built, after each local toggle and after the server reply, so it
	 * empties praiseList before refilling it.
	 */
	private void setPraisePanel(View mView, final StyleForm1.DynamicEntity entity){
		if(mView != null && entity != null){
				LinearLayout praisePanel = (LinearLayout)mView.findViewById(R.id.praise_panel);
				View praiseSpace = mView.findViewById(R.id.praise_space);
				TextView praiseNum = (TextView)mView.findViewById(R.id.praise_count);
				LinearLayout praiseList = (LinearLayout)mView.findViewById(R.id.praise_list);
				ImageView praiseMore = (ImageView)mView.findViewById(R.id.praise_more);
				// Both the header row and the more arrow open the praise user list when PraiseHref
				// is set.
				if(!TextUtils.isEmpty(entity.PraiseHref)){
					praisePanel.findViewById(R.id.praise_layout).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.hrefTurnActivity(getActivity(), entity.PraiseHref);
						}
					});
					praiseMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.hrefTurnActivity(getActivity(), entity.PraiseHref);
						}
					});
				}
				// The whole panel is hidden when no one has praised the post.
				praisePanel.setVisibility(entity.PraiseNum > 0 ? View.VISIBLE : View.GONE);
				praiseSpace.setVisibility(isDetail ? View.GONE : View.VISIBLE);
				// The label is the count followed by a fixed suffix.
				String praiseStr = entity.PraiseNum + "人觉得赞";
				praiseNum.setText(praiseStr);
				praiseList.removeAllViews();
				if(entity.PraiseList != null && !entity.PraiseList.isEmpty()){
					// The avatar count is Shape's width, minus the label width, minus a fixed
					// margin (72 dp in detail mode, 115 dp in list mode), divided by 31.5 dp per
					// avatar plus gap. With 360 px of width, an 80 px label and those margins at
					// 115 and 31 px, 165 px remain, which fits 5 avatars.
					float numWidth = Utils.getTextViewLength(praiseNum,  praiseStr);
					int width = isDetail ? Utils.dipDimensionInteger(57 + 15) : Utils.dipDimensionInteger(100 + 15);
					width = (int)(Shape.getShape().width - numWidth - width);
					int count = width/Utils.dipDimensionInteger(26.5f + 5);
					praiseList.removeAllViews();
					LinearLayout.LayoutParams ivparams = new  LinearLayout.LayoutParams(Utils.dipDimensionInteger(26.5f), Utils.dipDimensionInteger(26.5f));
					LinearLayout.LayoutParams vparams = new  LinearLayout.LayoutParams(Utils.dipDimensionInteger(5f), LinearLayout.LayoutParams.WRAP_CONTENT);
					int size = entity.PraiseList.size();
					// A narrow or negative width gives a count of 0 or less, so no avatars are
					// drawn.
					if(size > count){
						size = count;
					};
					for(int i = 0; i < size; i++){
						final StyleForm.PraiseItem item =  entity.PraiseList.get(i);
						StyleAvatarView mStyleAvatarView = new StyleAvatarView(getContext());
						mStyleAvatarView.setDrawableObserver(mStyleDrawableObserver);
						mStyleAvatarView.setDrawablePullover(mDrawablePullover);
						mStyleAvatarView.setAvatarUrl(item.UImg, "praiseuser");
						mStyleAvatarView.setAvatarSelector(null);
						mStyleAvatarView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AccountCenterActivity.gotoAccountCenter(getActivity(), item.UID);
							}
						});
						praiseList.addView(mStyleAvatarView, ivparams);
						// An empty LinearLayout of 5 dp width acts as the gap after each avatar.
						LinearLayout mLayout = new LinearLayout(getContext());
						praiseList.addView(mLayout, vparams);
					}
				}
		}
	}
	/**
	 * Temporary posts get no comment button and no comment panel. Otherwise the click opens the
	 * popup with the post's comment action and RDID under HomeActivity, or the helper's input
	 * under StyleActivity.
	 */
	private void setComment(View mView, final StyleForm1.DynamicEntity entity) {
		if (mView != null && entity != null) {
			ImageView btnComment = (ImageView) mView.findViewById(R.id.btn_comment);
			if (entity.isTemp) {
				btnComment.setVisibility(View.GONE);
			} else {
				btnComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(getActivity()  instanceof HomeActivity){
							if (popWin != null && entity.Commentlist != null) {
								popWin.showPopWin(getStyleLayout(),
										entity.Commentlist.OnCommentClick, entity.RDID, null);
							}
						}else if(getActivity()  instanceof StyleActivity){
							if(mStyleCommentInputHelper != null){
								mStyleCommentInputHelper.showInput();
							}
							
						}
						
					}
				});
				setCommentPanel(mView, entity.Commentlist, entity.DetailHref);
			}
		}
	}
	/**
	 * Works only in list mode. It shows at most five comments, with unsent comments moved to the
	 * front, plus a show-all link when RecordCount exceeds five.
	 */
	private void setCommentPanel(View mView, final StyleForm6 mStyleForm6, final String DetailHref) {
		if (isDetail == false) {
			if (mView != null && mStyleForm6 != null) {
				if (mStyleForm6.RecordCount > 5) {
					mView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Utils.hrefTurnActivity(getActivity(), DetailHref);
						}
					});
				} else {
					mView.setOnClickListener(null);
				}
				LinearLayout commentPanel = (LinearLayout) mView.findViewById(R.id.comment_panel);
				// The tag lets the delete and reply buttons in the comment dialog reach this
				// StyleForm6 through the row's parent.
				commentPanel.setTag(mStyleForm6);
				commentPanel.removeAllViews();
				// The sort reorders Rows in place, so pending and failed comments fall within the
				// five rows shown.
				sortCommentList(mStyleForm6.Rows);
				if (mStyleForm6.Rows != null && !mStyleForm6.Rows.isEmpty()) {
					int count = mStyleForm6.Rows.size();
					// With 8 rows, 5 are drawn; the show-all link depends on RecordCount, not on
					// the row count.
					count = count > 5 ? 5 : count;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					for (int i = 0; i < count; i++) {
						StyleForm6.CommentEntity mCommentEntity = (StyleForm6.CommentEntity) mStyleForm6.Rows.get(i);
						commentPanel.addView(createCommentitem(mCommentEntity), params);
					}
					createMoreTextView(commentPanel, mStyleForm6.RecordCount, DetailHref);
					commentPanel.setVisibility(View.VISIBLE);
				} else {
					commentPanel.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * If the panel's last child is a TextView it is removed as an earlier link, so repeated calls
	 * do not stack links.
	 */
	private void createMoreTextView(LinearLayout panel, int num, final String DetailHref) {
		if (panel != null) {
			View view =	panel.getChildAt(panel.getChildCount() - 1);
			if (view != null && view instanceof TextView) {
				panel.removeView(view);
			}
			// The link appears only above five comments, matching the five-row cap in
			// setCommentPanel.
			if (num > 5) {
				TextView tv = FontsOverride.createTextView(getContext());
				tv.setText("显示全部" + num + "个评论");
				tv.setTextColor(getContext().getResources().getColor(R.color.common_blue));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f);
				tv.setPadding(Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(15), Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(5));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				panel.addView(tv, params);
				if(!TextUtils.isEmpty(DetailHref)){
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.hrefTurnActivity(getActivity(), DetailHref);
						}
					});
				}
			}
		}
	}
	/**
	 * The row is tagged with its entity so that showDialog can read it back.
	 */
	private View createCommentitem(StyleForm6.CommentEntity entity) {
		View mView = View.inflate(getContext(), R.layout.item_comment, null);
		setEmojiTextView(mView, R.id.comment_content, entity);
		mView.setTag(entity);
		changeState(mView, entity.State);
		return mView;
	}
	
	/**
	 * Success hides all status views and opens the dialog on tap. Fail shows the failure icon and
	 * opens the dialog on tap. Send shows the spinner and clears both tap listeners. Any other
	 * state leaves the row as inflated.
	 */
	private void changeState(View mView, final int state){
		if(mView != null){
			// The row view is captured so the listener on the content child still passes the
			// tagged row to showDialog.
			final View parent = mView;
			switch (state) {
			case StyleCommentInputHelper.STATE_SUCCESS:
				mView.findViewById(R.id.state_panel).setVisibility(View.GONE);
				mView.findViewById(R.id.failImg).setVisibility(View.GONE);
				mView.findViewById(R.id.sendLoad).setVisibility(View.GONE);
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(parent, state);
					}
				});
				// Taps on the comment text also open the dialog, not only taps on the row around
				// it.
				mView.findViewById(R.id.comment_content).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(parent, state);
					}
				});
				break;
			case StyleCommentInputHelper.STATE_FAIL:
				mView.findViewById(R.id.state_panel).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.failImg).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.sendLoad).setVisibility(View.GONE);
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(parent, state);
					}
				});
				mView.findViewById(R.id.comment_content).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(parent, state);
					}
				});
				break;
			case StyleCommentInputHelper.STATE_SEND:
				mView.findViewById(R.id.state_panel).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.failImg).setVisibility(View.GONE);
				mView.findViewById(R.id.sendLoad).setVisibility(View.VISIBLE);
				mView.setOnClickListener(null);
				mView.findViewById(R.id.comment_content).setOnClickListener(null);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Emoji are drawn at 20 dp, and the HTML from createContentStr is handed to ViewHelper.urlSpan
	 * with blue link color.
	 */
	private void setEmojiTextView(View mView, int resId,
			StyleForm6.CommentEntity entity) {
		if (mView != null && resId != 0 && entity != null) {
			EmojiTextView tv = (EmojiTextView) mView.findViewById(resId);
			if (tv != null) {
				String str = createContentStr(entity);
				tv.setEmojiSize(Utils.dipDimensionInteger(20));
				tv.setVisibility(View.VISIBLE);
				ViewHelper.urlSpan(getContext(), tv, str, null, R.color.common_blue, false);
			}
		}
	}
	/**
	 * Builds the author link, an optional reply-target link, then a colon and the content. Every
	 * user value is HTML-encoded, so markup in a name or comment shows as text. For UID 7,
	 * NickName A and Content hi, the result is <a href='xaction:go(7,1)'>A</a>:&nbsp;hi.
	 */
	private String createContentStr(StyleForm6.CommentEntity entity) {
		String str = "";
		if (entity != null) {
			if (!TextUtils.isEmpty(entity.NickName) && !TextUtils.isEmpty(entity.UID)) {
				str += "<a href='" + "xaction:go(" + TextUtils.htmlEncode(entity.UID) + ",1)'>" + TextUtils.htmlEncode(entity.NickName) + "</a>";
			}
			if (!TextUtils.isEmpty(entity.ToUserName) && !TextUtils.isEmpty(entity.ToUserID)) {
				str += "&nbsp;回复&nbsp;" + "<a href='" + "xaction:go(" + TextUtils.htmlEncode(entity.ToUserID) + ",1)'>" + TextUtils.htmlEncode(entity.ToUserName) + "</a>";
			}
			if (!TextUtils.isEmpty(entity.Content)) {
				str += ":&nbsp;" + TextUtils.htmlEncode(entity.Content);
			}
			// CRLF is replaced before LF so that a Windows line break becomes one <br/> with no
			// carriage return left behind.
			str = str.replaceAll("\\r\\n", "<br/>").replaceAll("\\n", "<br/>");
		}
		return str;
	}
	private void showDivide(View mView, int resId, boolean show) {
		if (mView != null && resId != 0) {
			View mDriver = mView.findViewById(resId);
			if (mDriver != null) {
				if (show) {
					mDriver.setVisibility(View.VISIBLE);
				} else {
					mDriver.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Confirming removes a temporary post locally; any other post runs its server delete action.
	 * Cancel only dismisses the dialog.
	 */
	private void buildHintDialog(final StyleForm1.DynamicEntity entity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(R.string.hite_humoral);
		builder.setMessage("确定要删除此动态？");
		builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
					if (entity != null) {
						if (entity.isTemp) {
							deleteTempData(entity);
						} else {
							doDeleteClick(entity.OnDeleteClick, entity.RDID);
						}
					}

				}
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
	}
	/**
	 * An empty href does nothing. Otherwise the waiting indicator shows while the action runs and
	 * is hidden on success or failure; this method does not change the card.
	 */
	private void doDeleteClick(String href, String id){
		if (!TextUtils.isEmpty(href)) {
			if(getActivity() instanceof BaseActivity){
				   ((BaseActivity)getActivity()).showWaiting(1);
			}
			NdActionExecutor.executeDo(getActivity(), href, id, null, new DoXAction.OnDoListener() {

				@Override
				public void onSuccess(NdActionData ndData) {
					if(getActivity()  instanceof BaseActivity){
						((BaseActivity)getActivity()).hideWaiting();
					}
				}

				@Override
				public void onFail(NdActionData ndData) {
					if(getActivity()  instanceof BaseActivity){
						((BaseActivity)getActivity()).hideWaiting();
					}
				}
			});	
		}
	}
	/**
	 * Returns true when a card in the container carries a post with this RDID; a null or empty id
	 * gives false.
	 */
	public boolean hasDeleteItem(String id) {
		boolean hasItem = false;
		if (mContentView != null && !TextUtils.isEmpty(id)) {
			int count = mContentView.getChildCount();
			for (int i = 0; i < count; i++) {
				View mView = mContentView.getChildAt(i);
				if (mView != null && mView.getTag() != null && mView.getTag() instanceof StyleForm1.DynamicEntity) {
					StyleForm1.DynamicEntity mDynamicEntity = (StyleForm1.DynamicEntity) mView.getTag();
					if (id.equals(mDynamicEntity.RDID)) {
						hasItem = true;
						break;
					}
				}

			}
		}
		return hasItem;
	}
	/**
	 * The entity and view change before the request is sent, and the request passes "1" when the
	 * post was already praised. On success PraiseNum is replaced by the count from the
	 * PRAISE_USERS form, if present, and the panel is redrawn. On failure the local change stays.
	 */
	private void doPraiseClick(final View mView, final StyleForm1.DynamicEntity entity){
		if (!TextUtils.isEmpty(entity.OnPraiseClick)) {
			boolean hasPraise = entity.HasPraise;
			changePraiseData(mView, entity, hasPraise);
			//同时更新点赞数量panel
			NdActionExecutor.executeDo((Activity)getContext(), entity.OnPraiseClick, hasPraise ? "1" : "0", null, new DoXAction.OnDoListener() {
				@Override
				public void onSuccess(NdActionData data) {
					if (data != null && data.Form != null && data.Form.Items != null && !data.Form.Items.isEmpty()) {
						for (StyleForm mStyleForm : data.Form.Items) {
							if (mStyleForm != null && mStyleForm.getFormStyle() == NdDataConst.FormStyle.PRAISE_USERS) {
								StyleForm5 mStyleForm5 = (StyleForm5)mStyleForm;
								entity.PraiseNum = mStyleForm5.PraiseNum;
								break;
							}
						}
					}
					setPraisePanel(mView, entity);
				}
				@Override
				public void onFail(NdActionData ndData) {}
			});
		}
		
	}
	
	/**
	 * Removes the current user's first praise entry and lowers the count, or puts a new entry
	 * built from the session user at the front and raises it. With no session user, nothing
	 * changes.
	 */
	private void changePraiseData(final View mView, final StyleForm1.DynamicEntity entity, boolean hasPraise){
		if(entity != null){
			if(entity.PraiseList == null){
				entity.PraiseList = new ArrayList<StyleForm.PraiseItem>();
			}
			UserSessionInfo user = SessionManage.getSessionUserInfo();
			if (user != null) {
				if(hasPraise){
					int count = entity.PraiseList.size();
					for(int i = 0; i < count; i++){
						StyleForm.PraiseItem tempItem = entity.PraiseList.get(i);
						// Entries are matched to the session user by UID.
						if(user.getUserId().equals(tempItem.UID)){
							entity.PraiseList.remove(i);
							break;
						}
					}
					entity.PraiseNum = entity.PraiseNum - 1;
					entity.HasPraise = false;
				} else {
					StyleForm.PraiseItem item = new StyleForm.PraiseItem();
					item.UID = user.getUserId();
					item.NickName = user.getNickname();
					item.UImg = user.getuImg();
					item.USex = user.getGender();
					item.LevelID = user.getLevel();
					item.City = user.getCity();
					entity.PraiseList.add(0,item);
					entity.PraiseNum = entity.PraiseNum + 1;
					entity.HasPraise = true;
				}
				ImageView btnPraise = (ImageView) mView.findViewById(R.id.btn_praise);
				btnPraise.setImageResource(entity.HasPraise ? R.drawable.icon_heart_sel : R.drawable.icon_heart_selector); 
				setPraisePanel(mView, entity);
			}
		}
	}
	
	/**
	 * Reads the CommentEntity from the row's tag, which may leave it null, and shows the buttons
	 * in a bottom-style dialog.
	 */
	private void showDialog(View mView, final int state){
		StyleForm6.CommentEntity itemEntity = null;
		if(mView != null && (mView.getTag() instanceof StyleForm6.CommentEntity)){
			itemEntity = (StyleForm6.CommentEntity)mView.getTag();
		}
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View view = createDialogView(mView, itemEntity, state, dialog);
		dialog.setView(view);
		dialog.setBottomStyle(true);
		dialog.show();
		
	}
	
	/**
	 * A failed comment gets Retry and Delete; Delete here only removes it from the StyleForm6 rows
	 * and the panel. A sent comment gets Delete when it has a delete action, and Reply when it has
	 * a reply action and another user wrote it. Cancel is always added last, and each button is 50
	 * dp tall with a 4 dp gap.
	 */
	private View createDialogView(final View mView, final StyleForm6.CommentEntity itemEntity, final int state, final AlertDialog dialog){
		LinearLayout mLayout = new LinearLayout(getContext());
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setBackgroundResource(R.color.common_background);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipDimensionInteger(50));
		params.bottomMargin = Utils.dipDimensionInteger(4);
		if(state == StyleCommentInputHelper.STATE_FAIL){//发送失败
			AlertDialog.createDialogBtn(getContext(), mLayout, params,
					R.string.retry_send, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The row switches to the sending state first, so its spinner shows
							// and taps are disabled while the resend runs.
							changeState(mView, StyleCommentInputHelper.STATE_SEND);
							if (mStyleCommentInputHelper != null && itemEntity != null) {
								mStyleCommentInputHelper.reSendComment(itemEntity.Content, itemEntity.RDID, itemEntity.UUID, itemEntity.OnReplyClick);
							}
							dismissDialog(dialog, true);
						}
					});
			AlertDialog.createDialogBtn(getContext(), mLayout, params,
					R.string.delete, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mView != null && itemEntity != null) {
								LinearLayout panel = (LinearLayout) mView
										.getParent();
								// The panel's StyleForm6 tag, set in setCommentPanel, confirms
								// this is a comment panel before its rows are edited.
								if (panel != null && panel.getTag() instanceof StyleForm6) {
									StyleForm6 mStyleForm6 = (StyleForm6) panel
											.getTag();
									if (mStyleForm6 != null
											&& mStyleForm6.Rows != null) {
										mStyleForm6.Rows.remove(itemEntity);
									}
									panel.removeView(mView);
								}
							}
							dismissDialog(dialog, true);
						}
					});

		}else if(state == StyleCommentInputHelper.STATE_SUCCESS){//发送成功
			if(itemEntity != null){
				if (!TextUtils.isEmpty(itemEntity.OnDeleteClick)) {
					AlertDialog.createDialogBtn(getContext(), mLayout, params,
							R.string.delete, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The delete action runs without a listener, so the row stays
									// on screen until the panel is redrawn.
									NdActionExecutor.executeDo(getActivity(),
											itemEntity.OnDeleteClick,
											itemEntity.CID, null, null);
									dismissDialog(dialog, true);
								}
							});
				}
				if (!TextUtils.isEmpty(itemEntity.OnReplyClick) && ! itemEntity.UID.equals(SessionManage.getUserId())) {
	
	
					AlertDialog.createDialogBtn(getContext(), mLayout, params,
							R.string.reply, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Reply acts only under HomeActivity, where popWin exists. It
									// passes the commenter's nickname as the reply target.
									if (mView != null && itemEntity != null && getActivity()  instanceof HomeActivity) {
										LinearLayout panel = (LinearLayout) mView
										.getParent();
										if (popWin != null && panel != null && panel.getTag() instanceof StyleForm6) {
											StyleForm6 mStyleForm6 = (StyleForm6) panel.getTag(); 
											if (mStyleForm6 != null) {
												popWin.showPopWin(getStyleLayout(),
														itemEntity.OnReplyClick,
														mStyleForm6.RDID,
														itemEntity.NickName);
											}
										}
									}
									dismissDialog(dialog, false);
								}
							});
	
				}
			}
			
		}
		AlertDialog.createDialogBtn(getContext(), mLayout, params,
				R.string.cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog(dialog, false);
					}
				});
		return mLayout;
	}
	
	/**
	 * Retry and Delete pass true, so the helper's cancelReply(true) also runs; Reply and Cancel
	 * only dismiss the dialog.
	 */
	private void dismissDialog(AlertDialog dialog, boolean showHint){
		if(dialog != null){
			dialog.dismiss();
		}
		if(showHint && mStyleCommentInputHelper != null){
			mStyleCommentInputHelper.cancelReply(true);
		}
	}
	
	/**
	 * Redraws the comment panel of the card whose RDID matches the entity's, using that card's own
	 * Commentlist. A new comment therefore appears only if it is already in that list.
	 */
	public boolean addSendingCommentItem(StyleForm6.CommentEntity itemEntity) {
		boolean hasItem = false;
		if (isDetail == false && mContentView != null && itemEntity != null) {
			int count = mContentView.getChildCount();
			for (int i = 0; i < count; i++) {
				View mView = mContentView.getChildAt(i);
				if (mView.getTag() instanceof StyleForm1.DynamicEntity) {
					StyleForm1.DynamicEntity mDynamicEntity = (StyleForm1.DynamicEntity) mView.getTag();
					if (mDynamicEntity.RDID != null && mDynamicEntity.RDID.equals(itemEntity.RDID)) {
						setCommentPanel(mView, mDynamicEntity.Commentlist, mDynamicEntity.DetailHref);
						hasItem = true;
						break;
					}
				}

			}
		}

		return hasItem;
	}
	
	/**
	 * Redraws the matching card's comment panel, so each comment row picks up its current State
	 * through changeState.
	 */
	public boolean updateCommentItem(String id) {
	boolean hasItem = false;
	if (isDetail == false && mContentView != null && !TextUtils.isEmpty(id)) {
		int count = mContentView.getChildCount();
		for (int i = 0; i < count; i++) {
			View mView = mContentView.getChildAt(i);
			if (mView.getTag() instanceof StyleForm1.DynamicEntity) {
				StyleForm1.DynamicEntity mDynamicEntity = (StyleForm1.DynamicEntity) mView.getTag();
				if(id.equals(mDynamicEntity.RDID)){
					setCommentPanel(mView, mDynamicEntity.Commentlist, mDynamicEntity.DetailHref);
					hasItem = true;
					break;
				}
			}

		}
	}
	return hasItem;
}
	/**
	 * Same lookup and redraw as updateCommentItem. The failure icon comes from the comment's State
	 * in the card's Commentlist.
	 */
	public boolean addFailCommentItem(String id) {
	boolean hasItem = false;
	if (isDetail == false && mContentView != null && !TextUtils.isEmpty(id)) {
		int count = mContentView.getChildCount();
		for (int i = 0; i < count; i++) {
			View mView = mContentView.getChildAt(i);
			if (mView.getTag() instanceof StyleForm1.DynamicEntity) {
				StyleForm1.DynamicEntity mDynamicEntity = (StyleForm1.DynamicEntity) mView.getTag();
				if(id.equals(mDynamicEntity.RDID)){
					setCommentPanel(mView, mDynamicEntity.Commentlist, mDynamicEntity.DetailHref);
					hasItem = true;
					break;
				}
			}

		}
	}
	return hasItem;
}
	
	
	/**
	 * A stable split: every non-success comment moves ahead of the successful ones, and order is
	 * kept within each group. For example, [S1, F1, S2, P1] becomes [F1, P1, S1, S2]. Every row is
	 * cast to CommentEntity.
	 */
	private void sortCommentList(ArrayList<StyleForm.ItemEntity> Rows){ 
		if(Rows != null){
			int count = Rows.size();
			ArrayList<StyleForm.ItemEntity> successList = new ArrayList<StyleForm.ItemEntity>();
			ArrayList<StyleForm.ItemEntity> failList = new ArrayList<StyleForm.ItemEntity>();
			for(int i = 0; i < count; i++){
				StyleForm6.CommentEntity entity = (StyleForm6.CommentEntity)Rows.get(i);
				if(entity.State == StyleCommentInputHelper.STATE_SUCCESS){
					successList.add(entity);
				}else {
					failList.add(entity);
				}
			}
			// The list is refilled in place, so the entity and the panel tag keep sharing the
			// reordered list.
			Rows.clear();
			Rows.addAll(failList);
			Rows.addAll(successList);
		}
	}
	/**
	 * Deletes the stored release data for the UUID. Then, in every riding-dynamic form of the
	 * layout's data, it removes the first temporary row with that UUID, and asks the layout to
	 * refresh.
	 */
	private void deleteTempData(final StyleForm1.DynamicEntity mDynamicEntity) {
		if (mDynamicEntity != null) {
			ReleaseCommunityHelper.deleteReleaseDataById(getActivity(), mDynamicEntity.UUID, true);
			StyleLayout mStyleLayout = getStyleLayout();
			if (mStyleLayout != null) {
				StyleFormData data = mStyleLayout.getStyleFormData();
				if (data != null && data.Form != null && data.Form.Items != null && !data.Form.Items.isEmpty()) {
					for (StyleForm entity : data.Form.Items) {
						if (entity != null && entity.getFormStyle() == NdDataConst.FormStyle.RIDING_DYNAMIC) {
							StyleForm1 styleForm1 = (StyleForm1)entity;
							if (styleForm1 != null && styleForm1.Rows != null && !styleForm1.Rows.isEmpty()) {
								int count = styleForm1.Rows.size();
								for (int i = 0; i < count; i++) {
									StyleForm.ItemEntity tempEntity =  styleForm1.Rows.get(i);
									if (tempEntity != null && tempEntity instanceof StyleForm1.DynamicEntity) {
										StyleForm1.DynamicEntity mEntity = (StyleForm1.DynamicEntity)tempEntity;
										if (mEntity.isTemp && 
												!TextUtils.isEmpty(mEntity.UUID) && 
												mEntity.UUID.equals(mDynamicEntity.UUID)) {
											// The break after the removal stops the loop before
											// the shifted indices and the stale count are used.
											styleForm1.Rows.remove(i);
											break;
										}
									}
								}
							}
						}
					}
					mStyleLayout.notifyDataSetChanged(true);
				}
			}
		}
	}
	/**
	 * Matches any card whose post UUID equals the argument, whether or not the post is flagged
	 * temporary.
	 */
	public boolean hasTempItem(String uuid) {
	boolean hasItem = false;
	if (mContentView != null && !TextUtils.isEmpty(uuid)) {
		int count = mContentView.getChildCount();
		for (int i = 0; i < count; i++) {
			View mView = mContentView.getChildAt(i);
			if (mView != null && mView.getTag() != null && mView.getTag() instanceof StyleForm1.DynamicEntity) {
				StyleForm1.DynamicEntity itemEntity = (StyleForm1.DynamicEntity)mView.getTag();
				if (uuid.equals(itemEntity.UUID)) {
					hasItem = true;
					break;
				}
			}

		}
	}
	return hasItem;
}
}

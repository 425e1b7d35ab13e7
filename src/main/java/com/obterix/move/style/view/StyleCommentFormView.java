/*
 * Renders one comment row from a StyleForm6 comment list inside a reused vertical container,
 * followed by a footer, and lets the user act on that row through a bottom-style dialog. onCreate
 * takes the shared StyleCommentInputHelper from the style layout, then builds the row through
 * getView, getFormView and getStyleFormView, each of which returns null for input of the wrong
 * type. Each row view carries its CommentEntity as its tag, and the container carries the form, so
 * changeState, showDialog, addFailCommentItem and hasDeleteItem find entities through views rather
 * than fields. A row's send state (sent, failed, sending) decides which indicator it shows and
 * which buttons its dialog offers.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.emoji.EmojiTextView;
import com.obterix.move.ndaction.NdActionExecutor;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.style.StyleCommentInputHelper;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm6;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.Utils;
import com.obterix.move.view.StyleAvatarView;
import com.obterix.move.view.ViewHelper;

import java.util.Date;

public class StyleCommentFormView extends FormView{
	
	/**
	 * Created once and then cleared on each rebuild rather than replaced; its tag holds the
	 * current StyleForm6, which the delete button of a failed comment reads back.
	 */
	private LinearLayout mContentView;
	/**
	 * Set at most once in onCreate and only when a style layout exists; while it is null, resend,
	 * reply and cancelReply calls are skipped.
	 */
	private StyleCommentInputHelper mStyleCommentInputHelper;
	/**
	 * RDID of the most recently built form; checkRDID and hasDeleteItem compare incoming ids
	 * against it.
	 */
	public String RDID;

	public StyleCommentFormView(Context context) {
		super(context);
	}
	
	public StyleCommentFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getType() {
		return NdDataConst.FormStyle.COMMENT_LIST;
	}

	@Override
	public void clearQueryAndCache() {
		super.clearQueryAndCache();
	}
	
	@Override
	public <E> void onCreate(E e, Bundle savedInstanceState) {
		super.onCreate(e, savedInstanceState);
		// The null check on the helper means afterRefreshReply runs only on the first onCreate
		// that finds a style layout, not on every rebuild.
		if(getStyleLayout() != null && mStyleCommentInputHelper == null){
			mStyleCommentInputHelper = getStyleLayout().getStyleCommentInputHelper();
			mStyleCommentInputHelper.afterRefreshReply();
		}
		
		FrameLayout.LayoutParams  layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = Utils.dipDimensionInteger(19);
		layoutParams.rightMargin = Utils.dipDimensionInteger(11);
		setContentView(getView(e, savedInstanceState), layoutParams);
	}

	@Override
	public <E> void onResume(E e, Bundle savedInstanceState) {
		if(e != null && e instanceof StyleForm){
			
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	private <E> View getView(E e, Bundle savedInstanceState) {
		View view = null;
		// A null or non-StyleForm argument yields a null view, which is still passed to
		// setContentView.
		if (e == null || !(e instanceof StyleForm)) {
			return view;
		}

		view = getFormView((StyleForm) e, savedInstanceState);
		return view;
	}

	private View getFormView(StyleForm styleForm, Bundle savedInstanceState) {
		View view = null;
		// Only a COMMENT_LIST form that is also a StyleForm6 is rendered; any other combination
		// returns null.
		if (styleForm == null
				|| styleForm.getFormStyle() != NdDataConst.FormStyle.COMMENT_LIST
				|| !(styleForm instanceof StyleForm6)) {
			return view;
		}
		view = getStyleFormView((StyleForm6) styleForm, savedInstanceState);
		return view;
	}

	@Override
	public View pointToPosition(int x, int y) {
		return null;
	}

	private View getStyleFormView(StyleForm6 styleForm,
			Bundle savedInstanceState) {

		if (mContentView == null) {
			mContentView = new LinearLayout(getContext());
			mContentView.setOrientation(LinearLayout.VERTICAL);
		} else {
			// Removing old children keeps rows from a previous form out of the rebuilt container.
			mContentView.removeAllViews();
		}

		if (styleForm == null) {
			
		} else {
			// RDID is copied before the empty check, so an empty form still updates RDID but
			// returns the container with no row and no footer.
			RDID = styleForm.RDID;
			int size;
			if (styleForm.Rows == null || styleForm.Rows.isEmpty()) {
				return mContentView;
			}
			// The tag lets the delete button reach the form through the row's parent.
			mContentView.setTag(styleForm);
			size = styleForm.Rows.size();
			// Only the single row at the inherited position index is rendered; for example, with
			// three rows and position 3, no row is added and only the footer appears.
			if (position < size) {
				StyleForm.ItemEntity itemEntity = styleForm.Rows.get(position);
				if (itemEntity != null
						&& itemEntity instanceof StyleForm6.CommentEntity) {
					addContentView(mContentView, getItemView(
							(StyleForm6.CommentEntity) itemEntity, ((StyleForm6.CommentEntity) itemEntity).State), size);
				}
			}
			addFooterView(mContentView);
		}
		return mContentView;
	}

	private void addContentView(LinearLayout parentView, View childView, int size) {
		if(parentView == null || childView == null){
			return;
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The first row gets 3 dip on top; a row reported as last by isLastItem gets 5.5 dip
		// below, and a row can get both.
		if(position == 0){
			layoutParams.topMargin = Utils.dipDimensionInteger(3);
		}
		if (isLastItem(position, size)) {
			layoutParams.bottomMargin = Utils.dipDimensionInteger(5.5f);
		}
		parentView.addView(childView, layoutParams);
	}

	private View getItemView(final StyleForm6.CommentEntity itemEntity, int state) {
		// DateTime goes to the Date constructor, so it is read as milliseconds since the epoch.
		View view = View.inflate(getContext(), R.layout.style_comment, null);
		if (view == null) {
			return null;
		}

		setAvatar(view, R.id.avatar, itemEntity.UImg, itemEntity.UID);
		setTitle(view, R.id.title, itemEntity);
		setEmojiTextView(view, R.id.subtitle, itemEntity);
		setDateTime(view, R.id.dateTime, new Date(itemEntity.DateTime));
		// The entity must be on the tag before changeState, because dialogs and the lookup methods
		// read it back from there.
		view.setTag(itemEntity);
		changeState(view, state);
		return view;
	}

	private void setAvatar(View view, int viewId, String url, final String uId) {
		if (view == null || viewId == 0) {
			return;
		}

		StyleAvatarView avatar = (StyleAvatarView) view.findViewById(viewId);
		if (avatar == null) {
			return;
		}

		avatar.setDrawableObserver(mStyleDrawableObserver);
		avatar.setDrawablePullover(mDrawablePullover);
		avatar.setAvatarUrl(url, "comment");
		avatar.setAvatarSelector(null);
		// Tapping the avatar opens the account center for the comment author's uId.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountCenterActivity.gotoAccountCenter(getActivity(), uId);
			}
		});
	}
	
	private void setTitle(View view, int viewId, StyleForm6.CommentEntity itemEntity) {
		if (view == null || viewId == 0 || itemEntity == null) {
			return;
		}

		TextView text = (TextView) view.findViewById(viewId);
		if (text == null) {
			return;
		}
		String str = createTitleStr(itemEntity);
		text.setVisibility(View.VISIBLE);
		ViewHelper.urlSpan(getContext(), text, str,
				null, R.color.common_blue, false);
	}
	
	private void setEmojiTextView(View view, int viewId, StyleForm6.CommentEntity itemEntity) {
		if (view == null || viewId == 0 || itemEntity == null) {
			return;
		}

		EmojiTextView text = (EmojiTextView) view.findViewById(viewId);
		if (text == null) {
			return;
		}
		String str = createContentStr(itemEntity);
		text.setEmojiSize(Utils.dipDimensionInteger(20));
		text.setVisibility(View.VISIBLE);
		ViewHelper.urlSpan(getContext(), text, str,
				null, R.color.common_blue, false);
	}
	
	private String createTitleStr(StyleForm6.CommentEntity itemEntity) {
		// Builds HTML for the title: a link to the author, then a fixed label and a link to the
		// replied-to user, each added only when both its name and its id are non-empty. Values are
		// HTML-encoded, so a NickName "A&B" with UID "7" becomes <a
		// href='xaction:go(7,1)'>A&amp;B</a>. A null entity gives an empty string.
		String titleStr = "";
		if (itemEntity != null) {
			if (!TextUtils.isEmpty(itemEntity.NickName)
					&& !TextUtils.isEmpty(itemEntity.UID)) {
				titleStr += "<a href='xaction:go(" + TextUtils.htmlEncode(itemEntity.UID) + ",1)'>"
						+ TextUtils.htmlEncode(itemEntity.NickName) + "</a>";
			}
			if (!TextUtils.isEmpty(itemEntity.ToUserName)
					&& !TextUtils.isEmpty(itemEntity.ToUserID)) {
				titleStr += "回复&nbsp;<a href='xaction:go("
						+ TextUtils.htmlEncode(itemEntity.ToUserID) + ",1)'>"
						+ TextUtils.htmlEncode(itemEntity.ToUserName) + "</a>";
			}

			// \r\n is replaced before \n so a Windows line break becomes one <br/> rather than
			// two.
			titleStr = titleStr.replaceAll("\\r\\n", "<br/>").replaceAll("\\n",
					"<br/>");
		}
		return titleStr;
	}
	
	private String createContentStr(StyleForm6.CommentEntity itemEntity) {
		String contentStr = "";
		if (itemEntity != null) {
			if (!TextUtils.isEmpty(itemEntity.Content)) {
				// The comment text is HTML-encoded so any markup in it is displayed as text; its
				// line breaks then become <br/>.
				contentStr = TextUtils.htmlEncode(itemEntity.Content);
			}
			contentStr = contentStr.replaceAll("\\r\\n", "<br/>").replaceAll(
					"\\n", "<br/>");
		}
		return contentStr;
	}

	private void setDateTime(View view, int viewId, Date date) {
		if (view == null || viewId == 0 || date == null) {
			return;
		}

		TextView text = (TextView) view.findViewById(viewId);
		if (text == null) {
			return;
		}
		text.setText(DateUtils.dateFormat(date));
		text.setVisibility(View.VISIBLE);
	}
	
	// state: 0 = sent, 1 = send failed, 2 = sending
	private void changeState(final View parent, final int state){
		if(parent == null){
			return;
		}
		
		// Each case shows exactly one of the date, the fail icon and the loading indicator. Sent
		// and failed rows open the dialog from both the row and the subtitle; sending rows drop
		// both listeners so a comment in flight cannot be acted on. Any other state leaves the
		// views unchanged.
		switch (state) {
		case StyleCommentInputHelper.STATE_SUCCESS:
			parent.findViewById(R.id.dateTime).setVisibility(View.VISIBLE);
			parent.findViewById(R.id.failImg).setVisibility(View.GONE);
			parent.findViewById(R.id.sendLoad).setVisibility(View.GONE);
			parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// state is captured when the listener is set; each changeState call replaces
					// the listeners, so the dialog always matches the row's latest state.
					showDialog(parent, state);
				}
			});
			parent.findViewById(R.id.subtitle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(parent, state);
				}
			});
			break;
		case StyleCommentInputHelper.STATE_FAIL:
			parent.findViewById(R.id.dateTime).setVisibility(View.GONE);
			parent.findViewById(R.id.failImg).setVisibility(View.VISIBLE);
			parent.findViewById(R.id.sendLoad).setVisibility(View.GONE);
			parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(parent, state);
				}
			});
			parent.findViewById(R.id.subtitle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(parent, state);
				}
			});
			break;
		case StyleCommentInputHelper.STATE_SEND:
			parent.findViewById(R.id.dateTime).setVisibility(View.GONE);
			parent.findViewById(R.id.failImg).setVisibility(View.GONE);
			parent.findViewById(R.id.sendLoad).setVisibility(View.VISIBLE);
			parent.setOnClickListener(null);
			parent.findViewById(R.id.subtitle).setOnClickListener(null);
			break;
		}
	}
	
	private void showDialog(final View parent, int state) {
		StyleForm6.CommentEntity itemEntity = null;
		// When the tag holds no CommentEntity, itemEntity stays null: a failed row still shows its
		// buttons, but they only dismiss, and a sent row shows only cancel.
		if ((parent != null && (parent.getTag() != null)
				&& parent.getTag() instanceof StyleForm6.CommentEntity)) {
			itemEntity = (StyleForm6.CommentEntity) parent.getTag();
		} else {
			itemEntity = null;
		}

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View view = createDialogView(parent, itemEntity, state, dialog);
		dialog.setView(view);
		dialog.setBottomStyle(true);
		dialog.show();
	}
	
	private View createDialogView(final View parent,
			final StyleForm6.CommentEntity itemEntity, int state, final AlertDialog dialog) {

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = Utils.dipDimensionInteger(10);
		// Each button is 55 dip tall with a 4 dip gap; the layout has 10 dip padding on every side
		// except the bottom.
		layout.setPadding(pad, pad, pad, 0);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Utils.dipDimensionInteger(55));
		layoutParams.bottomMargin = Utils.dipDimensionInteger(4);
		
		switch (state) {
		case StyleCommentInputHelper.STATE_FAIL:
			
			AlertDialog.createDialogBtn(getContext(), layout, layoutParams, R.string.retry_send, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row switches to the loading indicator before the resend call, so the
					// user sees progress at once; the resend uses the entity's content, RDID, UUID
					// and reply action.
					changeState(parent, StyleCommentInputHelper.STATE_SEND);
					if(mStyleCommentInputHelper != null && itemEntity != null){
						mStyleCommentInputHelper.reSendComment(itemEntity.Content, itemEntity.RDID, itemEntity.UUID, itemEntity.OnReplyClick);
					}
					dismissDialog(dialog, true);
				}
			});
            
			AlertDialog.createDialogBtn(getContext(), layout, layoutParams, R.string.delete, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(parent != null && itemEntity != null){
							// Deleting a failed comment is local only: the entity is removed from
							// the form's Rows and the row from its parent, which must be the
							// container tagged with a StyleForm6.
							LinearLayout layout = (LinearLayout) parent.getParent();
							if(layout != null && layout.getTag() instanceof StyleForm6){
								StyleForm6 mStyleForm6 = (StyleForm6) layout.getTag();
								if(mStyleForm6 != null && mStyleForm6.Rows != null){
									mStyleForm6.Rows.remove(itemEntity);
								}
								layout.removeView(parent);
							}
						}
						dismissDialog(dialog, true);
					}
				});
            
			break;
            
		case StyleCommentInputHelper.STATE_SUCCESS:
			if (itemEntity != null) {
				// The delete button appears only when the entity has a delete action, which runs
				// with the comment's CID.
				if (!TextUtils.isEmpty(itemEntity.OnDeleteClick)) {
					AlertDialog.createDialogBtn(getContext(), layout, layoutParams, R.string.delete, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NdActionExecutor.executeDo(getActivity(), itemEntity.OnDeleteClick, itemEntity.CID, null, null);
							dismissDialog(dialog, true);
						}
					});
				}
				// The reply button appears only when a reply action exists and the comment's UID
				// differs from the signed-in user's id.
				if (!TextUtils.isEmpty(itemEntity.OnReplyClick)
						&& !itemEntity.UID.equals(SessionManage.getUserId())) {
					AlertDialog.createDialogBtn(getContext(), layout, layoutParams, R.string.reply, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mStyleCommentInputHelper != null){
								mStyleCommentInputHelper.setReplyInfo(itemEntity.OnReplyClick, itemEntity.NickName); 
							}
							// false keeps the reply target just set; the resend and delete buttons
							// pass true, which cancels any pending reply.
							dismissDialog(dialog, false);
						}
					});
				}
			}
			break;

		default:
			break;
		}
		
		// Cancel is always added last, so the dialog has at least one button in every state.
		AlertDialog.createDialogBtn(getContext(), layout, layoutParams, R.string.cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog(dialog, false);
			}
		});
		return layout;
	}
	
	private void dismissDialog(AlertDialog dialog, boolean cancelReply) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if(cancelReply && mStyleCommentInputHelper != null){
			mStyleCommentInputHelper.cancelReply(true);
		}
	}
	
	/**
	 * 
	 * @方法名: checkRDID
	 * @功能描述: check RDID, if the same return true
	 * @输入参数: @param rdid
	 * @输入参数: @return
	 * @返回类型：boolean
	 */
    public boolean checkRDID(String rdid){
    	// A null or empty rdid gives false even when RDID is empty too.
    	if(!TextUtils.isEmpty(rdid) && rdid.equals(RDID)){
    		return true;
    	}
    	return false;
    }
    
	/**
	 * 
	 * @方法名: addFailCommentItem
	 * @功能描述: mark the comment with this uuid as failed
	 * @输入参数: @param uuid
	 * @输入参数: @return
	 * @返回类型：boolean
	 */
    public boolean addFailCommentItem(String uuid){
    	// Scans the shown rows by tag and switches the first one whose UUID matches to the failed
    	// look; it returns false when there is no container, the uuid is empty, or nothing
    	// matches. Only the view changes; the entity's State field is not written.
    	if(mContentView != null && !TextUtils.isEmpty(uuid)){
    		int count = mContentView.getChildCount();
    		for(int i = 0; i < count; i++){
    			View view = mContentView.getChildAt(i);
    			if(view != null && view.getTag() != null && view.getTag() instanceof StyleForm6.CommentEntity){
    				StyleForm6.CommentEntity mCommetEntity = (StyleForm6.CommentEntity) view.getTag();
    				if(uuid.equals(mCommetEntity.UUID)){
    					changeState(view, StyleCommentInputHelper.STATE_FAIL);
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }
	
	/**
	 * 
	 * @方法名: hasDeleteItem
	 * @功能描述: whether has the item
	 * @输入参数: @param rdid
	 * @输入参数: @param cid
	 * @输入参数: @return
	 * @返回类型：boolean
	 */
    public boolean hasDeleteItem(String rdid, String cid){
    	// Returns true only when rdid matches this view's RDID and a shown row has the given CID;
    	// it removes nothing.
    	if(mContentView != null && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(rdid) && rdid.equals(RDID)){
    		int count = mContentView.getChildCount();
    		for(int i = 0; i < count; i++){
    			View view = mContentView.getChildAt(i);
    			if(view != null && view.getTag() != null && view.getTag() instanceof StyleForm6.CommentEntity){
    				StyleForm6.CommentEntity mCommetEntity = (StyleForm6.CommentEntity) view.getTag();
    				if(cid.equals(mCommetEntity.CID)){
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }

}

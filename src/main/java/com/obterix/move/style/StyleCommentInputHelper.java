/*
 * Runs the comment input bar. initCommentInputView binds the editor, emoji panel, send button and
 * the overlay shown with the keyboard; init then ties the bar to a StyleLayout and a comment
 * target. Sending trims the text, adds a pending entry keyed by a random UUID to the layout, and
 * posts it with NdActionExecutor. On success each StyleForm6 in the reply is sent as a local
 * broadcast; on failure the pending entry is marked failed. init, setReplyInfo and sendComment use
 * the bound views without null checks, so initCommentInputView must run first.
 */
package com.obterix.move.style;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.obterix.move.R;
import com.obterix.move.emoji.EmojiEditText;
import com.obterix.move.emoji.EmojiLayout;
import com.obterix.move.ndaction.DoXAction;
import com.obterix.move.ndaction.NdActionExecutor;
import com.obterix.move.netprotocol.NdActionData;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserDoHelper;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm6;
import com.obterix.move.style.view.StyleLayout;
import com.obterix.move.style.view.StyleListView;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.view.KeybordStateLinearLayout;

import java.util.UUID;

import lexun.android.support.v4.content.LocalBroadcastManager;

public class StyleCommentInputHelper {

	/**
	 * STYLE keeps the bar visible and pads the list; HOME shows the bar, focuses the editor and
	 * hides the bar again when the keyboard closes.
	 */
	public static final int COMMENT_TYPE_STYLE = 0;
	public static final int COMMENT_TYPE_HOME = 1;

	private EmojiEditText emojiEditor;

	private ImageView emojiBtn;

	private View emojiViewPager;
	private EmojiLayout emojiLayout;
	private View commentInputView;
	private int commentType;
	private OnHideListener mOnHideListener;
	private View space;
	/**
	 * Reply mode: replyUrl and isReply are set together by setReplyInfo and cleared by
	 * cancelReply.
	 */
	private String replyUrl;
	private boolean isReply;
	private View sendComment;

	private Activity mActivity;
	/**
	 * Base URL used for ordinary, non-reply comments.
	 */
	private String OnCommentClick;
	private String id;
	private StyleLayout mStyleLayout;
	public StyleCommentInputHelper(Activity activity,int commentType) {
		this.mActivity = activity;
		this.commentType = commentType;
	}
	/**
	 * Only stores the view; no listeners are bound, so initCommentInputView is still needed.
	 */
	public void setCommentInputView(View commentInputView){
		this.commentInputView = commentInputView;
	}
	
	/**
	 * A null rootView binds nothing.
	 */
	public void initCommentInputView(View rootView,OnHideListener listener){
		if(rootView != null){
			commentInputView = rootView;
			mOnHideListener = listener;
	        ((KeybordStateLinearLayout)commentInputView.findViewById(R.id.ime)).setOnResizeListener(new KeybordStateLinearLayout.KeybordStateListener() {
				
				@Override
				public void onShow(int height) {
					 // After the keyboard appears, the space overlay is shown 100 ms later.
					 Handler handler = new Handler(){
				        @Override
				        public void handleMessage(Message msg) {
				        	space.setVisibility(View.VISIBLE);
				        };
				    };
				    handler.sendEmptyMessageDelayed(0, 100);
				}
				
				@Override
				public void onHide() {
			        // 100 ms after the keyboard hides: hide the overlay, drop focus, collapse the
			        // emoji pager, hide the bar for HOME, then notify the listener.
			        Handler handler = new Handler(){
			            @Override
			            public void handleMessage( Message msg) {
			            	space.setVisibility(View.GONE);
			            	hiddenKeyboard();
			            	emojiEditor.clearFocus();
			        		if (emojiLayout != null) {
			        			emojiLayout.hideEmojiViewPager(false);
			        		}
			                if (commentType == COMMENT_TYPE_HOME) {
			                	commentInputView.setVisibility(View.GONE);
			                }
			                
			                if(mOnHideListener != null){
			                	mOnHideListener.onHide();
			                }
			            }
			        };
			        handler.sendEmptyMessageDelayed(0, 100);
				}
			});
	        space = commentInputView.findViewById(R.id.space);
	        // Tapping the overlay closes the keyboard and emoji pager but leaves the bar visible.
	        space.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hiddenKeyboard();
	            	emojiEditor.clearFocus();
	        		if (emojiLayout != null) {
	        			emojiLayout.hideEmojiViewPager(false);
	        		}
					
				}
			});
	        // The empty listener makes the panel clickable, so taps on it are consumed rather than
	        // reaching views behind it.
	        commentInputView.findViewById(R.id.comment_panel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
	        emojiEditor = (EmojiEditText) commentInputView.findViewById(R.id.commentEdit);
	        emojiEditor.setEmojiSize(Utils.dipDimensionInteger(20));
			emojiEditor.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Send is enabled for any non-empty text, whitespace included; sendComment
					// trims it and shows comment_empty for blank text.
					if(emojiEditor != null && sendComment != null){
						sendComment.setEnabled(!TextUtils.isEmpty(emojiEditor.getText()));
					}
				}
			});
			emojiEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						afterRefreshReply();
					}
				}
			});
	        emojiBtn = (ImageView) commentInputView.findViewById(R.id.btn_emoji);
	        sendComment = commentInputView.findViewById(R.id.sendComment);
	        sendComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends only once a user is logged in; isReply is read when the callback runs.
					UserDoHelper.getInstance().userDo(mActivity, new UserDoHelper.OnUserDoListener() {
						
						@Override
						public void logined() {
							sendComment(isReply);
						}
					});					
				}
				
			});
	        // Starts disabled because the editor starts empty.
	        sendComment.setEnabled(false);
	        emojiLayout = (EmojiLayout) commentInputView.findViewById(R.id.emoji_layout);
			emojiLayout.setVisibility(View.VISIBLE);
			emojiLayout.setInputView(emojiEditor, emojiBtn);
			emojiViewPager = commentInputView.findViewById(R.id.emojiViewPager);
		}
	}
	
	/**
	 * For STYLE the list gets bottom padding equal to the bar height so its last items are not
	 * hidden behind the bar. A non-empty nickName turns on reply mode with onCommentClick as the
	 * reply URL.
	 */
	public void init(StyleLayout mStyleLayout,String onCommentClick,String id,String nickName){
		this.mStyleLayout = mStyleLayout;
		if(commentType == COMMENT_TYPE_STYLE){
			space.setVisibility(View.GONE);
			commentInputView.setVisibility(View.VISIBLE);
			StyleListView mStyleListView = null;
			if(mStyleLayout != null){
				mStyleListView = mStyleLayout.getStyleListView();
			}
			if(mStyleListView != null){
				mStyleListView.setPadding(mStyleListView.getPaddingLeft(),
						mStyleListView.getPaddingTop(), mStyleListView.getPaddingRight(),
						(int) mActivity.getResources().getDimension(R.dimen.style_commont_input_view_height));
			}
		}else{
			commentInputView.setVisibility(View.VISIBLE);
			emojiEditor.requestFocus();
			Utils.showKeyboard(emojiEditor);
		}
		OnCommentClick = onCommentClick;
		this.id = id;
		if(!TextUtils.isEmpty(nickName)){
			setReplyInfo(onCommentClick, nickName);
		}
	}
	
	public interface OnHideListener{
		public void onHide();
	}
	
	/**
	 * Always hides the keyboard, but returns true only when a visible emoji pager was closed;
	 * StyleActivity finishes otherwise.
	 */
	public boolean doKeyBack() {
		boolean handled = false;
		hiddenKeyboard();
		if (emojiLayout != null && emojiViewPager != null) {
			if (emojiViewPager.getVisibility() == View.VISIBLE) {
				emojiLayout.hideEmojiViewPager(false);
				handled = true;
			}
		}
		return handled;
	}
	
	public void hiddenKeyboard(){
		if (emojiEditor != null) {
			Utils.hiddenKeyboard(emojiEditor);
			emojiEditor.clearFocus();
		}
	}
	
	/**
	 * Leaves reply mode first, so the comment goes to the base URL.
	 */
	public void showInput(){
		cancelReply(false);
		if (emojiEditor != null) {
			emojiEditor.requestFocus();
		}
		showKeyboard();
	}
	
	public void showKeyboard(){
		// Shows the keyboard 50 ms later through a Handler on the calling thread's Looper, after a
		// requestFocus made just before.
		Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	Utils.showKeyboard(emojiEditor);
            }
        };
        handler.sendEmptyMessageDelayed(0, 50);
	}
	
	private String getDoUrl(){
		return OnCommentClick;
	}
	public static final int STATE_SUCCESS = 0;
	public static final int STATE_FAIL = 1;
	public static final int STATE_SEND = 2;
	/**
	 * Reuses the caller's uuid, so success and failure update the existing entry. Unlike
	 * sendComment it adds no pending entry and keeps the editor and reply state. An empty id sends
	 * nothing.
	 */
	public void reSendComment(String comment,final String id,final String uuid,String mReplyUrl){
		if(!TextUtils.isEmpty(id)){
			String mUrl;
			if(!TextUtils.isEmpty(mReplyUrl)){
				mUrl = mReplyUrl;
			}else{
				mUrl = getDoUrl();
			}
			// The tag is appended as a further query parameter, e.g. "a?x=1" becomes
			// "a?x=1&commentrd=<uuid>".
			mUrl += "&commentrd="+uuid;
			NdActionExecutor.executeDo(mActivity, mUrl, comment, null, new DoXAction.OnDoListener() {

				@Override
				public void onSuccess(NdActionData ndData) {
					// Each StyleForm6 in the response yields one broadcast; other forms are
					// skipped and an empty response sends nothing.
					if(ndData != null && ndData.Form != null && ndData.Form.Items != null &&
							!ndData.Form.Items.isEmpty()){
						int size = ndData.Form.Items.size();
						for (int i = 0; i < size; i++) {
							StyleForm mStyleForm = ndData.Form.Items.get(i);
							if(mStyleForm != null && mStyleForm instanceof StyleForm6){
								sendSuccessBroadcast((StyleForm6)mStyleForm,uuid);
							}
						}
					}
				}

				@Override
				public void onFail(NdActionData ndData) {
					StyleHelper.addCommentFail(uuid, mStyleLayout ,id);
				}
			});
			if(emojiLayout != null){
				emojiLayout.hideEmojiViewPager(false);
			}
			hiddenKeyboard();
		}
	}
	
	public void sendComment(boolean isReply){
		String comment = emojiEditor.getText().toString().trim();
		if(TextUtils.isEmpty(comment)){
			ToastHelper.shortToastText(R.string.comment_empty);
		}else{
			// The editor is cleared and the pending entry (STATE_SEND) is added before the
			// request, so the comment shows at once.
			emojiEditor.setText("");
			final String mUUID = UUID.randomUUID().toString();
			StyleHelper.addCommentSending(createSendData(comment,mUUID,isReply,STATE_SEND), mStyleLayout);
			String mUrl;
			if(isReply){
				mUrl = replyUrl;
			}else{
				mUrl = getDoUrl();
			}
			mUrl += "&commentrd="+mUUID;
			NdActionExecutor.executeDo(mActivity, mUrl, comment, null, new DoXAction.OnDoListener() {

				@Override
				public void onSuccess(NdActionData ndData) {
					if(ndData != null && ndData.Form != null && ndData.Form.Items != null &&
							!ndData.Form.Items.isEmpty()){
						int size = ndData.Form.Items.size();
						for (int i = 0; i < size; i++) {
							StyleForm mStyleForm = ndData.Form.Items.get(i);
							if(mStyleForm != null && mStyleForm instanceof StyleForm6){
								sendSuccessBroadcast((StyleForm6)mStyleForm,mUUID);
							}
						}
					}
				}

				@Override
				public void onFail(NdActionData ndData) {
					StyleHelper.addCommentFail(mUUID, mStyleLayout ,id);
				}
			});
			if(emojiLayout != null){
				emojiLayout.hideEmojiViewPager(false);
			}
			hiddenKeyboard();
			// Resets the hint and reply state, so the next comment is not a reply unless
			// setReplyInfo runs again.
			cancelReply(false);
		}
	}
	
	/**
	 * Without session info, an entity with no fields set is returned. RDID takes the id that init
	 * stored.
	 */
	private StyleForm6.CommentEntity createSendData(String comment,String uuid,boolean isReply,int state){
		StyleForm6.CommentEntity entity = new StyleForm6.CommentEntity();
		UserSessionInfo info = SessionManage.getSessionUserInfo();
		if(info != null){
			entity.UID = info.getUserId();
			entity.NickName = info.getNickname();
			entity.UImg = info.getuImg();
			entity.UUID = uuid;
			entity.RDID = id;
			entity.Content = comment;
			entity.State = state;
			if(isReply){
				entity.OnReplyClick = replyUrl;
			}
		}
		return entity;
	}
	
	/**
	 * Typed text is discarded and the hint names the user being answered.
	 */
	public void setReplyInfo(String onReplyClick,String nickName){
		replyUrl = onReplyClick;
		isReply = true;
		emojiEditor.setText("");
		emojiEditor.setHint(mActivity.getString(R.string.comment_reply_hint, nickName));
		emojiEditor.requestFocus();
		showKeyboard();
	}
	
	public void cancelReply(boolean needHiddenKeyboard){
		replyUrl = null;
		isReply = false;
		if(emojiEditor != null){
			emojiEditor.setText("");
			emojiEditor.setHint(R.string.comment_edit_hint);
		}
		if(needHiddenKeyboard){
			hiddenKeyboard();
		}
	}
	
	public void afterRefreshReply(){
		if(emojiEditor != null && sendComment != null){
			sendComment.setEnabled(!TextUtils.isEmpty(emojiEditor.getText()));
		}
	}
	
	/**
	 * Wraps the data under BUNDLE as StyleBroadcastReceiver expects, with type
	 * TYPE_DYNAMIC_COMMENT_ADD (2) and the pending entry's uuid as KEY_TAG. It only reaches
	 * receivers registered with LocalBroadcastManager in this process.
	 */
	private void sendSuccessBroadcast(StyleForm6 styleForm6,String uuid){
		Intent intent = new Intent(StyleBroadcastReceiver.ACTION);
		Bundle bundle = new Bundle();
		bundle.putSerializable(StyleBroadcastReceiver.KEY_DATA, styleForm6);
		bundle.putString(StyleBroadcastReceiver.KEY_TAG, uuid);
		bundle.putInt(StyleBroadcastReceiver.KEY_TYPE, StyleBroadcastReceiver.TYPE_DYNAMIC_COMMENT_ADD);
		intent.putExtra(StyleBroadcastReceiver.BUNDLE, bundle);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}
}

/*
 * Hosts one inflated comment input layout in a full-screen PopupWindow at the bottom of the
 * activity and resizes it when the soft keyboard appears. The constructor sets up
 * StyleCommentInputHelper once and gives it a hide callback that dismisses the current window.
 * Each showPopWin call reuses the same layout in a new window. About 10 ms after showing, it
 * passes the target StyleLayout, click action, id and nickname to the helper's init. Back
 * dismisses the window directly, and the dismiss listener clears isShowing.
 */
package com.obterix.move.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.obterix.move.R;
import com.obterix.move.style.StyleCommentInputHelper;
import com.obterix.move.style.view.StyleLayout;

public class CommentInputPopWin {

	private PopupWindow popWin;
	private boolean isShowing = false;

	private Activity mActivity;
	private View commentInputLayout;
	public StyleCommentInputHelper mStyleCommentInputHelper;

	public CommentInputPopWin(Activity activity, int comeFrom) {
		this.mActivity = activity;
		commentInputLayout = View.inflate(mActivity, R.layout.layout_comment_input, null);
		mStyleCommentInputHelper = new StyleCommentInputHelper(mActivity, comeFrom);
		// The hide callback reads popWin at call time, so it dismisses whichever window is current
		// and does nothing once clearPopWin has nulled it.
		mStyleCommentInputHelper.initCommentInputView(commentInputLayout, new StyleCommentInputHelper.OnHideListener() {
			@Override
			public void onHide() {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
				}
			}
		});
		init();
	}

	private void init() {
	}


	@SuppressWarnings("deprecation")
	public PopupWindow showPopWin(final StyleLayout mStyleLayout, final String OnCommentClick,final String id, final String nickName) {
		isShowing = true;
		// The layout is inflated once and reused, so it must be detached from the previous popup's
		// window before it can become the content of a new one.
		if (commentInputLayout != null && commentInputLayout.getParent() != null) {
			if(commentInputLayout.getParent() instanceof ViewGroup){
				((ViewGroup) commentInputLayout.getParent()).removeView(commentInputLayout);
			}else if(commentInputLayout.getParent() instanceof WindowManager){
				((WindowManager) commentInputLayout.getParent()).removeView(commentInputLayout);
			}
		}
		popWin = new PopupWindow(commentInputLayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		// ADJUST_RESIZE shrinks the popup when the keyboard opens, so the input area stays visible
		// above it.
		popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWin.setOutsideTouchable(true);
		popWin.setAnimationStyle(R.style.PopupAlphaAnimation);
		popWin.showAtLocation(mActivity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		commentInputLayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == event.ACTION_DOWN) {
					if (popWin != null && popWin.isShowing()) {
						popWin.dismiss();
					}
				}
				return false;
			}
		});
		popWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isShowing = false;
			}
		});
		// 延迟初始化输入区
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the calling thread's looper about 10 ms after showAtLocation, after the
				// window has been added; the null check covers the public helper field being
				// cleared.
				if(mStyleCommentInputHelper!=null){
					mStyleCommentInputHelper.init(mStyleLayout, OnCommentClick,id, nickName);
				}
			}
		}.sendEmptyMessageDelayed(0, 10);
			// Returned before the delayed helper init has run, so callers should not expect the
			// input fields to be populated yet.
			return popWin;
	}

	public void clearPopWin() {
		if (popWin != null) {
			// Dismissing here also fires the dismiss listener, which clears isShowing.
			popWin.dismiss();
			popWin = null;
		}
	}
	public boolean isShowing() {
		return isShowing || (popWin != null && popWin.isShowing());
	}

}

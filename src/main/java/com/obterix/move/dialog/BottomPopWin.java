/*
 * Shows a caller-supplied view in a full-screen PopupWindow at the bottom of the activity's decor
 * view and animates a child view in and out. showPopWin plays showAnim on the child. A touch
 * released above the child's top edge, or a Back key press, plays hideAnim. The window is
 * dismissed only after hideAnim ends, plus a 10 ms delay. canHide stops a second hide animation
 * from starting while one is running. isShowing is set when the window is shown and cleared by the
 * dismiss listener, while clearPopWin dismisses at once without any animation.
 */
package com.obterix.move.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.obterix.move.R;

public class BottomPopWin {

	private Activity activity;

	private PopupWindow popWin;
	private Animation showAnim;
	private Animation hideAnim;

	/**
	 * False from the start of hideAnim until 10 ms after it ends, so repeated taps or Back presses
	 * during the animation do not restart it.
	 */
	private boolean canHide = true;
	private boolean isShowing = false;

	public BottomPopWin(Activity activity) {
		this.activity = activity;
		init();
	}

	private void init() {
		showAnim = AnimationUtils.loadAnimation(activity, R.anim.show_anim);
		showAnim.setDuration(200);
		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.hide_anim);
		hideAnim.setDuration(200);
		// Fill-after keeps the child in the animation's end state until the window is dismissed,
		// so it does not reappear during the 10 ms gap.
		hideAnim.setFillAfter(true);
		hideAnim.setAnimationListener(hideAnimationListener);
	}

	private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			canHide = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Dismissal is posted rather than done inside onAnimationEnd; the Handler uses the
			// looper of the thread that runs the callback.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					canHide = true;
					if (popWin != null && popWin.isShowing()) {
						popWin.dismiss();
					}
				}
			}, 10);

		}
	};

	@SuppressWarnings("deprecation")
	public PopupWindow showPopWin(final View view, final View chirdView) {
		isShowing = true;
		// The view may still belong to an earlier popup, and a view that already has a parent
		// cannot be added to a new window, so it is detached first.
		if (view != null && view.getParent() != null) {
			if(view.getParent() instanceof ViewGroup){
				((ViewGroup) view.getParent()).removeView(view);
			}else if(view.getParent() instanceof WindowManager){
				((WindowManager) view.getParent()).removeView(view);
			}
		}
		// Focusable is true so the popup window receives key events, which the Back handling below
		// depends on.
		popWin = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popWin.setOutsideTouchable(true);
		popWin.setAnimationStyle(R.style.PopupAlphaAnimation);
		popWin.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		chirdView.startAnimation(showAnim);
		// Reset here because a clearPopWin during a hide animation would otherwise leave it false.
		canHide = true;
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					int[] location = new int[2];
					chirdView.getLocationOnScreen(location);
					// Compares raw screen Y with the child's screen top; for example, a child top
					// at 1200 and a release at 900 counts as a tap above it and starts the hide.
					if (event.getRawY() < location[1]) {
						if (canHide) {
							chirdView.startAnimation(hideAnim);
						}
					}
				}
				// Returns false so the touch is not consumed and other touch handling still runs.
				return false;
			}
		});
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == event.ACTION_DOWN) {
					if (canHide) {
						chirdView.startAnimation(hideAnim);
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
		return popWin;
	}

	public void clearPopWin() {
		if (popWin != null) {
			popWin.dismiss();
			popWin = null;
		}
		canHide = true;
	}

	public boolean isShowing() {
		// True from showPopWin until the dismiss listener runs, or whenever the window itself
		// reports that it is showing.
		return isShowing || (popWin != null && popWin.isShowing());
	}

}

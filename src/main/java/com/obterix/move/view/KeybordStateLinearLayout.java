package com.obterix.move.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Tells when the soft keyboard opens or closes, from the height changes the window resize gives
 * this layout (the activity must use adjustResize).
 */
public class KeybordStateLinearLayout extends LinearLayout {
	/** 高度变化超过屏幕高度的这个比例才算键盘弹出或收起 */
	private static final float KEYBOARD_RATIO = 0.15f;

	private KeybordStateListener mListener;

	public KeybordStateLinearLayout(Context context) {
		super(context);
	}

	public KeybordStateLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeybordStateLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(KeybordStateListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (oldh 0) and width changes (rotation) say nothing about the keyboard.
		if (mListener == null || oldh == 0 || w != oldw) {
			return;
		}
		int threshold = (int) (getResources().getDisplayMetrics().heightPixels * KEYBOARD_RATIO);
		if (oldh - h > threshold) {
			mListener.onShow(oldh - h);
		} else if (h - oldh > threshold) {
			mListener.onHide();
		}
	}

	public interface KeybordStateListener {
		void onShow(int height);

		void onHide();
	}
}

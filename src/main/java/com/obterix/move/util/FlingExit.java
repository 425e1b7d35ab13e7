/*
 * Detects a quick left-to-right swipe and reports it. The constructor sets two thresholds: 80 dp
 * converted by Utils.dipDimensionInteger, and four times the system's minimum fling velocity. It
 * also creates a GestureDetector whose onFling calls the callback. The owner passes each touch
 * event to flingExitProcess, which returns the flag onFling set during that same event.
 */
package com.obterix.move.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 滑动返回：从左向右快速横滑（横向距离大于纵向距离的两倍）时回调OnFlingExcuteCallBack
 */
public class FlingExit {

	/** 最小横向滑动距离（dp） */
	private static final float MIN_DISTANCE_DIP = 80f;

	private GestureDetector detector;
	private OnFlingExcuteCallBack callBack;
	private int minDistance;
	private int minVelocity;
	private boolean flingExcuted;

	public FlingExit(Activity activity, OnFlingExcuteCallBack callBack) {
		this.callBack = callBack;
		minDistance = Utils.dipDimensionInteger(MIN_DISTANCE_DIP);
		minVelocity = ViewConfiguration.get(activity).getScaledMinimumFlingVelocity() * 4;
		detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null || FlingExit.this.callBack == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = Math.abs(e2.getY() - e1.getY());
				// The swipe must move right by more than minDistance, travel more than twice as
				// far sideways as vertically, and exceed minVelocity to the right.
				if (dx > minDistance && dx > dy * 2 && velocityX > minVelocity) {
					flingExcuted = FlingExit.this.callBack.onFlingExcute();
					return flingExcuted;
				}
				return false;
			}
		});
	}

	/**
	 * 交给手势检测；本次事件触发了滑动返回并被处理时返回true
	 */
	public boolean flingExitProcess(MotionEvent ev) {
		flingExcuted = false;
		detector.onTouchEvent(ev);
		return flingExcuted;
	}

	public interface OnFlingExcuteCallBack {
		boolean onFlingExcute();
	}
}

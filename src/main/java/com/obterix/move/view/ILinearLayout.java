/*
 * A LinearLayout with two hooks: a listener can claim touch interception ahead of the default
 * logic, and another listener hears each pressed-state change.
 */
package com.obterix.move.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ILinearLayout extends LinearLayout {

	private OnInterceptTouchListener mInterceptTouchListener;
	private OnDispatchSetPressedListener mDispatchSetPressedListener;
	
	public ILinearLayout(Context context) {
		super(context);
	}

	public ILinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A true result from the listener intercepts the gesture; false, or no listener, leaves
		// the choice to LinearLayout.
		if (mInterceptTouchListener != null && mInterceptTouchListener.onInterceptTouchEvent(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener interceptTouchListener) {
		this.mInterceptTouchListener = interceptTouchListener;
	}
	
	public void setOnDispatchSetPressedListener(OnDispatchSetPressedListener dispatchSetPressedListener){
		this.mDispatchSetPressedListener = dispatchSetPressedListener;
	}
	
	@Override
	protected void dispatchSetPressed(boolean pressed) {
		// The super call runs first, so the children already have the new pressed state when the
		// listener is told.
		super.dispatchSetPressed(pressed);
		if(this.mDispatchSetPressedListener != null){
			this.mDispatchSetPressedListener.onDispatchSetPressed(this, pressed);
		}
	}
}

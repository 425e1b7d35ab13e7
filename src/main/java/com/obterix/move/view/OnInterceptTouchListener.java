/*
 * Callback that receives a touch event and returns a boolean answer.
 */
package com.obterix.move.view;

import android.view.MotionEvent;

public interface OnInterceptTouchListener
{
	public boolean onInterceptTouchEvent(MotionEvent ev);
}

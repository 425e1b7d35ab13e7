package com.obterix.move.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.obterix.move.util.Log;

import java.lang.reflect.Field;

import lexun.android.support.v4.view.ViewPager;

/**
 * Pager of PagerLayout: reports single taps with the current page and can scroll to a page in a
 * given time.
 */
public class PagerView extends ViewPager {

	private OnSingleTouchListener onSingleTouchListener = null;

	private GestureDetector gestureDetector = null;

	/** ViewPager's own scroller, replaced so a page turn can be given a duration */
	private DurationScroller scroller = null;

	public PagerView(Context context) {
		this(context, null);
	}

	public PagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (onSingleTouchListener != null) {
					onSingleTouchListener.onSingleTouch(getCurrentItem());
				}
				return false;
			}
		});
		try {
			Field field = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			scroller = new DurationScroller(context);
			field.set(this, scroller);
		} catch (Exception e) {
			Log.e(e);
			scroller = null;
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Taps are seen here, before the page's own views can consume them.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Scrolls to item in duration milliseconds.
	 */
	public void setCurrentItem(int item, int duration) {
		if (scroller != null) {
			scroller.duration = duration;
			super.setCurrentItem(item, true);
			scroller.duration = -1;
		} else {
			super.setCurrentItem(item, true);
		}
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch(int position);
	}

	/**
	 * Scroller that uses duration, when set, instead of the duration ViewPager asks for.
	 */
	private static class DurationScroller extends Scroller {
		int duration = -1;

		DurationScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int d) {
			super.startScroll(startX, startY, dx, dy, duration >= 0 ? duration : d);
		}
	}
}

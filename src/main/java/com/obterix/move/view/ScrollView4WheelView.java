/*
 * Lets a vertical scroll view hold wheel widgets, so that a drag over a wheel moves the wheel
 * first and the outer view only once the wheel has reached an end. On each down event,
 * onInterceptTouchEvent keeps a copy of the event in mLastMotion. It then walks the child tree
 * with findTargetView to find the topmost visible WheelView under the finger. Later move events
 * measure their y against that stored event. Once a target exists, ScrollView may take the gesture
 * only when the target is at its top while dragging down, or at its bottom while dragging up.
 * setIntercept(true) bypasses all of this and uses ScrollView's own rules.
 */
package com.obterix.move.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.wx.wheelview.widget.WheelView;

/**
 * ScrollView和WheelView配合？
 * 
 */
public class ScrollView4WheelView extends ScrollView {
	/**
	 * Wheel found under the finger on the last down event, or null; it is reset on each down and
	 * read by both touch handlers.
	 */
	private View mTargetView;
	private Rect mRect;
	private int mode;
	private int mPullState;
	/**
	 * Minimum vertical travel in pixels, scaled for the display, before onInterceptTouchEvent
	 * treats a move as a drag.
	 */
	private int mTouchSlop;
	/**
	 * When true, onInterceptTouchEvent skips every wheel check and defers to ScrollView; it is set
	 * through setIntercept.
	 */
	private boolean intercept = false;
	/**
	 * Pooled copy of the last down event, or of a later move that the wheel kept; the old copy is
	 * recycled before it is replaced.
	 */
	private MotionEvent mLastMotion;

	public ScrollView4WheelView(Context context) {
		this(context, null);
	}

	public ScrollView4WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollView4WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mRect = new Rect();
	}

	/**
	 * Searches children from last to first, so the child drawn on top wins, and descends depth
	 * first into nested groups. A hit is tested in screen coordinates: the child's on-screen box
	 * is written into the shared mRect and compared with the event's raw x and y. Children that
	 * are not visible are skipped unless they have an animation set. Returns null if no WheelView
	 * contains the point.
	 */
	private View findTargetView(ViewGroup parent, MotionEvent event) {
		View targetView = null;

		float xf = event.getRawX();
		float yf = event.getRawY();
		int count = parent.getChildCount();

		for (int i = count - 1; i >= 0; i--) {
			View child = parent.getChildAt(i);
			if (child == null || (child.getVisibility() != View.VISIBLE && child.getAnimation() == null)) {
				continue;
			}

			if (child instanceof WheelView) {
				int[] location = new int[2];

				child.getLocationOnScreen(location);

				mRect.left = location[0];
				mRect.top = location[1];
				mRect.right = location[0] + child.getWidth();
				mRect.bottom = location[1] + child.getHeight();

				if (mRect.contains((int) xf, (int) yf)) {
					targetView = child;
					return targetView;
				}
			} else if (child instanceof ViewGroup) {
				targetView = findTargetView((ViewGroup) child, event);
				if (targetView != null) {
					return targetView;
				}
			}

		}
		return targetView;
	}

	/**
	 * True only for an AdapterView whose first item is visible and whose first child is not above
	 * the top edge, e.g. a getTop() of 0 gives true and -5 gives false. Null, any other view type,
	 * or a first visible position above 0 gives false, so downward drags stay with such a target.
	 */
	private boolean isTargetViewOnTop(View view ) {
		boolean isOnTop = false;
		if (view != null) {
			if (view instanceof AdapterView<?>) {
				AdapterView<?> mAdapterView = (AdapterView<?>) view;
				int mFirst = mAdapterView.getFirstVisiblePosition();
				if (mFirst == 0) {
					View mFirstView = mAdapterView.getChildAt(mFirst);
					if (mFirstView != null && mFirstView.getTop() < 0) {
						isOnTop = false;
					} else {
						isOnTop = true;
					}
				}
			}
		}
		return isOnTop;
	}

	/**
	 * At bottom means the last adapter item is visible and its bottom is no more than one pixel
	 * below the adapter view's height. Null or a non-AdapterView gives false.
	 */
	private boolean isTargetViewOnBottom(View view) {
		boolean isOnBottom = false;
		if (view != null) {
			if (view instanceof AdapterView<?>) {
				AdapterView<?> mAdapterView = (AdapterView<?>) view;
				int mLast = mAdapterView.getLastVisiblePosition();
				if (mLast == mAdapterView.getCount() - 1) {
					View mLastView = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
					if (mLastView != null && mLastView.getBottom() > mAdapterView.getHeight() + 1) {
						isOnBottom = false;
					} else {
						isOnBottom = true;
					}
				}
			}
		}
		return isOnBottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every path ends in ScrollView's own handling. The move branch only advances mLastMotion
		// when the target has not reached its end in the drag direction, so the next delta is
		// measured from here.
		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			int deltaY = 0;
			if (mLastMotion != null) {
				deltaY = y - (int) mLastMotion.getY();
			}
			if (deltaY > 0) {
				if (isTargetViewOnTop(mTargetView)) {
					return super.onTouchEvent(event);
				} else {
					mLastMotion.recycle();
					mLastMotion = MotionEvent.obtain(event);
				}
			} else if (deltaY < 0) {
				if (isTargetViewOnBottom(mTargetView)) {
					return super.onTouchEvent(event);
				} else {
					mLastMotion.recycle();
					mLastMotion = MotionEvent.obtain(event);
				}
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// False leaves the event with the children.
		boolean onintercepted = false;
		if (intercept) {
			onintercepted = super.onInterceptTouchEvent(event);
		} else {
			switch (event.getAction()) {

			// A new gesture: the previous stored event is dropped, this one becomes the origin for
			// deltas, and the wheel under the finger, if any, becomes the target.
			case MotionEvent.ACTION_DOWN:
				if (mLastMotion != null) {
					mLastMotion.recycle();
				}
				mLastMotion = null;
				mTargetView = null;
				mLastMotion = MotionEvent.obtain(event);
				mTargetView = findTargetView(this, event);
				onintercepted = super.onInterceptTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// 获得点击位置
				if (mLastMotion != null) {
					int y = (int) event.getY();
					int deltaY = y - (int) mLastMotion.getY();
					// Moves inside the touch slop are not intercepted, e.g. with a 16 px slop a 10
					// px move returns false.
					if (Math.abs(deltaY) < mTouchSlop) {
						break;
					}

					// A positive delta (dragging down) hands the gesture to ScrollView only if the
					// target is at its top, and a negative one only if it is at its bottom;
					// otherwise the wheel keeps it.
					if (mTargetView != null) {
						if (deltaY > 0) {
							if (isTargetViewOnTop(mTargetView)) {
								onintercepted = super.onInterceptTouchEvent(event);
							} else {
								onintercepted = false;
							}
						} else if (deltaY < 0) {
							if (isTargetViewOnBottom(mTargetView)) {
								onintercepted = super.onInterceptTouchEvent(event);
							} else {
								onintercepted = false;
							}
						}
						break;
					}
				}
			// Also reached by a move when there is no stored event or no target was found on down,
			// because the move case falls through to here; such moves get ScrollView's usual
			// decision.
			default:
				onintercepted = super.onInterceptTouchEvent(event);
				break;
			}
		}
		return onintercepted;
	}

	public void setIntercept(boolean value) {
		this.intercept = value;
	}
}

/*
 * Shows a one-time guide popup for a view. showPop checks PreferenceUtils for the given ShowType
 * and builds a PopupWindow around getPopView's content. It places the popup with showAtLocation,
 * then records the type as shown so later calls for that type do nothing. An optional
 * OnPopDismissListener is told when any popup this helper built is dismissed.
 */
package com.obterix.move.home;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.util.PreferenceUtils;
import com.obterix.move.util.PreferenceUtils.ShowType;

public class GuidePopHelper {
	private Activity activity;// 当前activity页面
	private DrawablePullover mDrawablePullover;
	/**
	 * Read at dismiss time, so replacing it also affects popups already on screen.
	 */
	private OnPopDismissListener mOnPopDismissListener;

	public interface OnPopDismissListener {
		public void popDismiss();
	}

	public GuidePopHelper(Activity activity) {
		this.activity = activity;
	}

	public void setOnPopDismissListener(OnPopDismissListener mOnPopDismissListener) {
		this.mOnPopDismissListener = mOnPopDismissListener;
	}

	/**
	 * @param view 弹窗所依附的View
	 * @param type 显示的类型
	 */
	public void showPop(View view, ShowType type) {
		showPop(view, type, null);
	}
	/**
	 * @param view 弹窗所依附的View
	 * @param type 显示的类型
	 */
	public void showPop(final View view, final ShowType type, String name) {
		// A missing activity, anchor or type shows nothing and leaves the shown flag untouched.
		if (activity == null || view == null || type == null) {
			return;
		}
		if (!PreferenceUtils.hasShow(type)) {
			final PopupWindow popWindow = new PopupWindow(activity);
			popWindow.setContentView(getPopView(popWindow, type, name));
			popWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popWindow.setWidth(LayoutParams.WRAP_CONTENT);
			// home_record fills the screen; every other type wraps its content.
			if (ShowType.home_record.equals(type)) {
				popWindow.setHeight(LayoutParams.MATCH_PARENT);
				popWindow.setWidth(LayoutParams.MATCH_PARENT);
			}
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			// Focusable so the popup receives key events such as back, while
			// INPUT_METHOD_NOT_NEEDED keeps the soft keyboard from being raised for it.
			popWindow.setFocusable(true);
			popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			popWindow.update();
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (mOnPopDismissListener != null) {
						mOnPopDismissListener.popDismiss();
					}
				}
			});
			showAtLocation(popWindow, type, view);
			// The state is written right after showing, so a popup dismissed at once still counts
			// as seen.
			PreferenceUtils.setShowState(type, true);
		}
	}

	/**
	 * @param popWindow
	 * @param type
	 * @param view
	 */
	private void showAtLocation(PopupWindow popWindow, ShowType type, View view) {
		if (popWindow == null || type == null || view == null) {
			return;
		}
		int[] local = new int[2];
		view.getLocationOnScreen(local);
		int localY = local[1];
		int side = 0;
		int x = 0;
		int y = 0;
		// Only home_record is pinned to top centre; other types pass gravity 0 with zero offsets,
		// and the anchor view only supplies the window to show in.
		if (ShowType.home_record.equals(type)) {
			side = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		}
		popWindow.showAtLocation(view, side, x, y);
	}

	/**
	 * @param popWindow
	 * @param type
	 * @return
	 */
	private View getPopView(final PopupWindow popWindow, ShowType type, String name) {
		View popupView = null;
		boolean dismissOnTap = false;
		if (type != null) {
			switch (type) {
			default:
				break;
			}
		}
		// Tap-to-dismiss is attached only when dismissOnTap is set.
		if (dismissOnTap) {
			popupView.setFocusableInTouchMode(true);
			popupView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popWindow != null) {
						popWindow.dismiss();
					}
				}
			});
		}
		return popupView;
	}
}

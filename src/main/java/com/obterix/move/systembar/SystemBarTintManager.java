/*
 * On KitKat and later, makes the status bar translucent and adds a full-width view, one status bar
 * tall, at the top of the window's decor view, hidden at first. The setters then show the view and
 * set its color or background. Below KitKat, or without a window, nothing is added and every
 * setter does nothing.
 */
package com.obterix.move.systembar;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：KitKat及以上把状态栏设为半透明，并在DecorView顶部放一个与状态栏等高的着色View
 */
public class SystemBarTintManager {

	private View statusBarTintView;
	/**
	 * True only once the tint view has been added. Each setter checks it because statusBarTintView
	 * is null otherwise.
	 */
	private boolean statusBarAvailable;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && win != null) {
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			statusBarAvailable = true;
			ViewGroup decorView = (ViewGroup) win.getDecorView();
			statusBarTintView = new View(activity);
			// The height is fixed at construction. A failed status bar height lookup gives a view
			// of zero height.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getStatusBarHeight());
			// TOP gravity pins the view to the top edge, under the translucent status bar.
			params.gravity = Gravity.TOP;
			statusBarTintView.setLayoutParams(params);
			statusBarTintView.setVisibility(View.GONE);
			decorView.addView(statusBarTintView);
		}
	}

	/** 显示或隐藏状态栏着色View */
	public void setStatusBarTintEnabled(boolean enabled) {
		if (statusBarAvailable) {
			statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** 着色资源，0表示不着色（透明） */
	public void setStatusBarTintResource(int res) {
		if (statusBarAvailable) {
			statusBarTintView.setBackgroundResource(res);
		}
	}

	/** 着色颜色（ARGB），0为透明 */
	public void setTintColor(int color) {
		if (statusBarAvailable) {
			statusBarTintView.setBackgroundColor(color);
		}
	}

	/** 系统状态栏高度（像素），取不到时为0 */
	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		// Looks up the platform's status_bar_height dimension by name. An id of 0 means it was not
		// found.
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}
}

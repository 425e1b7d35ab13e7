/*
 * Shifts views down by the status bar height so their content is not drawn under a transparent
 * status bar, but only on KitKat or later while the flag below is set. The height is read once at
 * class load and shared by every method. The adjust methods and backTopHeight are inverses:
 * backTopHeight with the same addPadding value undoes adjustTopHeight. Nothing records whether a
 * view was already shifted, so calling an adjust method twice shifts it twice.
 */
package com.obterix.move.systembar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SystemBarHelper {

	// status bar height
	private static int statusBarHeight = 0;
	static {
		// Cached at class load and used unchanged by every method below.
		statusBarHeight = SystemBarTintManager.getStatusBarHeight();
	}

	private static boolean needTransparent = true;

	/**
	 * True only on API 19 or later with the flag set; every helper here does nothing when this is
	 * false.
	 */
	public static boolean needTransparent() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && needTransparent);
	}

	public static void adjustTopHeight(View ll) {
		adjustTopHeight(ll, true);
	}

	public static void adjustTopHeight(View ll, boolean addPadding) {
		if (ll != null && needTransparent()) {
			ViewGroup.LayoutParams params = ll.getLayoutParams();
			// Only a fixed pixel height is grown, because MATCH_PARENT, FILL_PARENT and
			// WRAP_CONTENT are negative sentinel values that addition would corrupt. With a height
			// of 48 px and a 24 px bar, the new height is 72 px.
			if (params != null && params.height != ViewGroup.LayoutParams.FILL_PARENT && params.height != ViewGroup.LayoutParams.MATCH_PARENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				params.height += statusBarHeight;
				ll.setLayoutParams(params);
			}
			// The extra top padding keeps the children below the bar inside the now taller view.
			if (addPadding) {
				ll.setPadding(ll.getPaddingLeft(), ll.getPaddingTop() + statusBarHeight, ll.getPaddingRight(), ll.getPaddingBottom());
			}
			ll.invalidate();
		}
	}

	public static void backTopHeight(View ll) {
		backTopHeight(ll, true);
	}

	/**
	 * Shrinks by the same amount without checking for an earlier adjust, so calling it on an
	 * unadjusted view makes it smaller than its layout.
	 */
	public static void backTopHeight(View ll, boolean addPadding) {
		if (ll != null && needTransparent()) {
			ViewGroup.LayoutParams params = ll.getLayoutParams();
			if (params != null && params.height != ViewGroup.LayoutParams.FILL_PARENT && params.height != ViewGroup.LayoutParams.MATCH_PARENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				params.height -= statusBarHeight;
				ll.setLayoutParams(params);
			}
			if (addPadding) {
				ll.setPadding(ll.getPaddingLeft(), ll.getPaddingTop() - statusBarHeight, ll.getPaddingRight(), ll.getPaddingBottom());
			}
			ll.invalidate();
		}

	}

	/**
	 * Handles only FrameLayout parameters; views in any other parent are left unchanged.
	 */
	public static void adjustNextTopMargin(View entry) {
		if (entry != null && needTransparent()) {
			ViewGroup.LayoutParams params = entry.getLayoutParams();
			if (params != null) {
				if (params instanceof FrameLayout.LayoutParams) {
					((FrameLayout.LayoutParams) params).topMargin += statusBarHeight;
					entry.setLayoutParams(params);
					entry.invalidate();
				}
			}
		}
	}

	public static void adjustTopMargin(View entry) {
		if (entry != null && needTransparent()) {
			ViewGroup.LayoutParams params = entry.getLayoutParams();
			// RelativeLayout parameters are checked first, then FrameLayout; any other parameter
			// type is silently ignored.
			if (params != null && (params instanceof RelativeLayout.LayoutParams)) {
				((RelativeLayout.LayoutParams)params).topMargin += statusBarHeight;
				entry.setLayoutParams(params);
				entry.invalidate();
			} else if(params != null && (params instanceof FrameLayout.LayoutParams)) {
				((FrameLayout.LayoutParams)params).topMargin += statusBarHeight;
				entry.setLayoutParams(params);
				entry.invalidate();
			}
		}
	}

	public static void setSystemBarTransparent(Activity activity) {
		if (activity != null && needTransparent()) {
			SystemBarTintManager mTintManager = new SystemBarTintManager(activity);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintResource(0);
			mTintManager.setTintColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Gives callers the offset to apply themselves, or 0 where the other helpers would make no
	 * change.
	 */
	public static int adjustStatusBarHeight() {
		return needTransparent() ? statusBarHeight : 0;
	}

}

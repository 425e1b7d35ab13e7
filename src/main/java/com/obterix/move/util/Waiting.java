/*
 * Shows a loading overlay, added straight to the WindowManager, while work runs on a background
 * thread, and removes it once no tasks remain. wait increments a pending count, shows the overlay
 * and starts a thread that runs the task, decrements the count and sends message 0 to a Handler.
 * That Handler hides the overlay only when the count is zero. The tip, full-screen and must-show
 * settings are cleared by showWaiting or hideWaiting, while blur persists.
 */
package com.obterix.move.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterix.move.ActivityManager;
import com.obterix.move.R;

/**
 * 在进行耗时的操作的时候，显示一个等待画面。
 */
public class Waiting {
	private Handler handler;
	private View waitView;
	private WindowManager windowManager;
	private Context context;

	/**
	 * True leaves the overlay focusable and touchable; false adds flags so input passes through to
	 * the windows below.
	 */
	private boolean blur = true;

	private int tipResId;
	private boolean waiting = false;

	/** 正在执行的 wait 任务数 */
	private int pending = 0;

	private boolean isSpecial;
	
	/**
	 * 必须显示等待窗口，即便应用处于后台
	 */
	private boolean isMustShow = false;
	
	public Waiting(Context context) {
		this.context = context;
		blur = true;
		waiting = false;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	/**
	 * 数据处理并显示等待动画
	 * 
	 * @param runnable
	 */
	public void wait(final Runnable runnable) {
		if (runnable != null) {
			if (handler == null) {
				// Created on the first call and bound to that thread's Looper, so the first wait
				// must run on a thread that has one; hiding then happens on that thread.
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						synchronized (Waiting.this) {
							// A task still running keeps the overlay up; only the message from the
							// last task to finish hides it.
							if (pending > 0) {
								return;
							}
						}
						hideWaiting();
					}
				};
			}
			synchronized (this) {
				pending++;
			}
			showWaiting(0);
			new Thread() {
				@Override
				public void run() {
					// Clears any hide message not yet handled, so a task that finished just before
					// this one started does not remove the overlay.
					handler.removeMessages(0);
					try {
						runnable.run();
					} catch (Throwable e) {
						Log.e(e);
					}
					synchronized (Waiting.this) {
						pending--;
					}
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	public void showWaiting(int waitType) {
		// While the app is in the background nothing is shown unless isMustShow was set; the flag
		// is cleared after each show it allowed.
		if (!ActivityManager.isTopApplication() && !isMustShow) {
			return;
		}
		try {
			
			synchronized (windowManager) {
				int flags;
				if (blur) {
					flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				} else {
					flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
				}
				if (waitView == null) {
					waitView = LayoutInflater.from(context).inflate(R.layout.waiting_layout, null);
				}
				ImageView progressBar = (ImageView) waitView.findViewById(R.id.progressBar); // 动画
				((AnimationDrawable) progressBar.getBackground()).start();
				TextView tv = (TextView) waitView.findViewById(R.id.identify_label); // 提示文字
				// waitType 1 hides the tip label; any other value shows it.
				tv.setVisibility(waitType == 1 ? View.GONE :View.VISIBLE);	
				if (tipResId > 0) {
					tv.setText(tipResId);
				}
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, flags, PixelFormat.TRANSLUCENT);
				// Full-screen mode replaces the wrap-content parameters with match-parent ones
				// that are not focusable and let outside touches reach other windows, whatever
				// blur is.
				if (isSpecial) {
					flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, flags, PixelFormat.TRANSLUCENT);
				}
				Utils.navigationProcess(waitView);
				waitView.setVisibility(View.VISIBLE);
				// An overlay that is already attached is updated in place instead of being added
				// twice.
				if (waitView.getParent() != null) {
					windowManager.updateViewLayout(waitView, lp);
				} else {
					windowManager.addView(waitView, lp);
				}
				waiting = true;
			}
		} catch (Throwable t) {
			Log.e(t);
		}
		//显示过一次之后，恢复没有该属性的初始值
		isMustShow = false;
	}

	public void hideWaiting() {
		try {
			
			synchronized (windowManager) {
				if (tipResId > 0) {
					tipResId = 0;
				}
				if (waitView != null) {
					try {
						waitView.setVisibility(View.INVISIBLE);
						windowManager.removeView(waitView);
					} catch (Exception e) {
						Log.d(e);
					}
					// Dropping the view forces a fresh inflate on the next show.
					waitView = null;
				}
				waiting = false;
				isSpecial = false;
			}
		} catch (Throwable e) {
			Log.e(e);
		}
	}

	/**
	 * 是否毛玻璃
	 * 
	 * @return
	 */
	public Waiting setBlur(boolean blur) {
		this.blur = blur;
		return this;
	}

	/**
	 * 是否为全屏
	 * 
	 * @param isSpecial
	 */
	public Waiting setIsSpecial(boolean isSpecial) {
		this.isSpecial = isSpecial;
		return this;
	}

	/**
	 * 提示内容
	 * 
	 * @param strResId
	 * @return
	 */
	public Waiting setTipResource(int strResId) {
		this.tipResId = strResId;
		return this;
	}

	/** 返回是否正在等待 */
	public boolean isWaiting() {
		return waiting;
	}
	
	/**
	 * 设置必须显示Dialog，即便应用属于后台
	 * 默认为false
	 * 
	 * @param isMustShow
	 * @return
	 */
	public Waiting setIsMustShow(boolean isMustShow) {
		this.isMustShow = isMustShow;
		return this;
	}
}

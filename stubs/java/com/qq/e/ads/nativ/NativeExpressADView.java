package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Tencent GDT ad SDK's NativeExpressADView (see NativeExpressAD): the view of one
 * loaded ad. The stand-in loads no ads, so none is ever made by it; should one be, it has no ad
 * content, so render() reports a render failure.
 */
public class NativeExpressADView extends FrameLayout {

	private NativeExpressAD.NativeExpressADListener listener;

	NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
		super(context);
		this.listener = listener;
	}

	public void render() {
		final NativeExpressAD.NativeExpressADListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onRenderFail(NativeExpressADView.this);
				}
			});
		}
	}

	/** Takes the view off its parent and drops the listener. */
	public void destroy() {
		listener = null;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		removeAllViews();
	}
}

package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng socialize SDK's ShareAction (see UMShareAPI for why a stand-in). It keeps
 * what is to be shared; share() never succeeds: the callback hears onStart, then onError when the
 * platform's client is missing or unconfigured, else onCancel (nothing to hand the share to), on
 * the main looper.
 */
public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA platform;
	private String text;
	private final List<Object> media = new ArrayList<Object>();
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		media.add(image);
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		media.add(web);
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		final UMShareListener listener = callback;
		if (listener == null) {
			return;
		}
		final SHARE_MEDIA target = platform;
		Throwable failure = UMShareAPI.get(activity).failure(activity, target);
		if (failure == null && text == null && media.isEmpty()) {
			failure = new IllegalStateException("nothing to share");
		}
		final Throwable error = failure;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(target);
				if (error != null) {
					listener.onError(target, error);
				} else {
					listener.onCancel(target);
				}
			}
		});
	}
}

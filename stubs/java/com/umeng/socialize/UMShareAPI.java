package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng socialize SDK's UMShareAPI (share and third-party sign-in), which no
 * registry serves. Plain stand-in: sign-in never succeeds. A platform whose client app is not
 * installed (or that the app has not configured) answers onError; one whose client is installed
 * answers onCancel, as there is no platform to authorize against. Callbacks come on the main
 * looper after onStart, as the SDK delivers them.
 */
public class UMShareAPI {

	/** action codes passed to UMAuthListener */
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI sInstance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(activity, platform, ACTION_GET_PROFILE, listener);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(activity, platform, ACTION_DELETE, listener);
	}

	/**
	 * Whether the platform's client app is installed on the device.
	 */
	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		if (activity == null || platform == null) {
			return false;
		}
		try {
			activity.getPackageManager().getPackageInfo(platform.getClientPackage(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Results of sign-in come back through the host activity; since no authorization is ever left
	 * waiting (each is answered at once), there is nothing to finish here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** why a share or sign-in on the platform cannot go on, or null when the client is there */
	Throwable failure(Activity activity, SHARE_MEDIA platform) {
		if (platform == null) {
			return new IllegalArgumentException("no platform");
		}
		if (!PlatformConfig.isConfigured(platform)) {
			return new IllegalStateException(platform + " is not configured");
		}
		if (!isInstall(activity, platform)) {
			return new IllegalStateException(platform + " client is not installed");
		}
		return null;
	}

	private void answer(Activity activity, final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		final Throwable error = failure(activity, platform);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (error != null) {
					listener.onError(platform, action, error);
				} else {
					listener.onCancel(platform, action);
				}
			}
		});
	}
}

/*
 * Wraps MessageHandler.OnHTTPStatusListener so that every 2xx response first stores cookies for
 * the given URL and session through DownloadFactory.syncCookie. Every status, success or not, is
 * then forwarded to the subclass.
 */
package com.obterix.move.download;

import android.content.Context;

import com.obterix.move.net.netengine.MessageHandler;

public abstract class OnGetHTTPStatusListener implements
		MessageHandler.OnHTTPStatusListener {

	private Context mContext;
	private String mUrl;

	public OnGetHTTPStatusListener(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	@Override
	public final void onHTTPStatus(int sessionId, int status) {
		if (status >= 200 && status < 300) { // HTTP 状态码为 2xx 时保存 Cookies
			DownloadFactory.syncCookie(mContext,mUrl,sessionId);  //保存cookie
		}
		onGetHttpStatus(sessionId, status);
	}

	public abstract void onGetHttpStatus(int sessionId, int status);
}

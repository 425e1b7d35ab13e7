/*
 * Callbacks for a posted transfer: its session id with its handler, progress, and the cancel,
 * completion and error outcomes.
 */
package com.obterix.move.download;

import com.obterix.move.net.netengine.MessageHandler;

public interface PostCallback {
	void onGetSessionid(int sessionid, MessageHandler handler);
	void updateProgress(int propress);
	void onCancel();
	void onComplete();
	void onError();
}

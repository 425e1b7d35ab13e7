/*
 * Concrete SuperWebViewClient with no overrides; it only passes the activity to the superclass
 * constructor.
 */
package com.obterix.move.webview;

import com.obterix.move.BaseActivity;

/**
 * SuperWebViewClient的默认实现：页面事件交给setWebClientListener设置的监听，链接交给NdAction分发
 */
public class SimpleWebClient extends SuperWebViewClient {

	public SimpleWebClient(BaseActivity activity) {
		super(activity);
	}
}

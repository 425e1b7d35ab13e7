/*
 * WebView that drops loadUrl, loadData and loadDataWithBaseURL once destroy() has run. Each
 * constructor calls init, which clears hasDestroy, and destroy sets the flag before the platform
 * teardown. Load calls that arrive late, from callbacks or background work, become no-ops instead
 * of reaching a destroyed view.
 */
package com.obterix.move.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SuperWebView extends WebView {

	private boolean hasDestroy;
	
	public SuperWebView(Context context) {
		super(context);

		init();
	}
	
	public SuperWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public SuperWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		initData();
		initView();
	}
	
	private void initData() {
		hasDestroy = false;
	}
	
	private void initView() {

	}
	
	@Override
	public void loadUrl(String url) {
		if(!hasDestroy){
			super.loadUrl(url);
		}
	}
	
	@Override
	public void loadData(String data, String mimeType, String encoding) {
		if(!hasDestroy){
			super.loadData(data, mimeType, encoding);
		}
	}
	
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String failUrl) {
		if(!hasDestroy){
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);
		}
	}
	
	@Override
	public void destroy() {
		// Set before super.destroy, so loads issued during teardown are already dropped.
		hasDestroy = true;
		super.destroy();
	}
	
}

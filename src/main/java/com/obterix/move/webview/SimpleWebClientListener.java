/*
 * No-op web client listener: each callback does nothing and onDispatched returns false.
 * SuperWebViewClient falls back to it when no listener is set.
 */
package com.obterix.move.webview;

public class SimpleWebClientListener implements SuperWebViewClient.OnWebClientListener{
	
	public SimpleWebClientListener(){
	}

	@Override
	public void onSuccess() {
		
	}

	@Override
	public void onFailure() {
		
	}

	@Override
	public void shouldOverrideUrlLoading() {
		
	}

	@Override
	public void onPageStart() {
	}

	@Override
	public boolean onDispatched(String url) {
		return false;
	}

	@Override
	public void onReceivedError() {
		
	}

}

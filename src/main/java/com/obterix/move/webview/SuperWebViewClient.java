/*
 * Base WebViewClient that reports page start, finish and errors to a WebGroup.InnerWebView (when
 * the view is one) and to a listener, and routes link clicks through the app's action dispatcher.
 * The listener is read through getWebClientListener, which substitutes a no-op one when none has
 * been set. Subclasses supply the concrete client; the activity is kept for building the
 * dispatcher.
 */
package com.obterix.move.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obterix.move.BaseActivity;
import com.obterix.move.ndaction.NdAction;
import com.obterix.move.ndaction.NdActionExecutor;
import com.obterix.move.ndaction.NdActionHandler;
import com.obterix.move.util.Log;

@SuppressLint("Override")
public abstract class SuperWebViewClient extends WebViewClient {

	/**
	 * volatile so that the lazy creation in getWebClientListener publishes the new listener to
	 * other threads.
	 */
	private volatile OnWebClientListener webClientListener ;
	private NdActionHandler  ndActionHandler = null;
	private BaseActivity baseActivity;
	
	public SuperWebViewClient(final BaseActivity activity){
		baseActivity = activity;
	}
	
	public void setWebClientListener(
			final OnWebClientListener listener) {
		webClientListener = listener;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if(view!=null && view instanceof WebGroup.InnerWebView){
			((WebGroup.InnerWebView) view).pageStarted();
		}
		getWebClientListener().onPageStart();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(view!=null && view instanceof WebGroup.InnerWebView){
			((WebGroup.InnerWebView) view).pageFinished();
		}
		getWebClientListener().onSuccess();
		view.requestFocus();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		if(webClientListener!=null){
			webClientListener.onReceivedError();
		}
		if(view!=null && view instanceof WebGroup.InnerWebView){
			((WebGroup.InnerWebView) view).receivedError();
		}
		getWebClientListener().onFailure();
		view.requestFocus();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Any SSL error cancels the load and is reported as a failure, the same way as a network
		// error.
		handler.cancel();
		if(view!=null && view instanceof WebGroup.InnerWebView){
			((WebGroup.InnerWebView) view).receivedError();
		}
		getWebClientListener().onFailure();
		view.requestFocus();
	}
	
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d("url="+url);
		
		// URLs with the fixed scheme prefix, and sms: URLs with exactly one "?", are claimed
		// without further handling. Example: "sms:1?body=x" splits into 2 parts and is claimed;
		// "sms:1" gives 1 part and goes on to the dispatcher.
		if(!TextUtils.isEmpty(url) && url.startsWith("alipays://")){
			return true;
		}else if(url!=null && url.startsWith("sms:")){
			String[] smsInfo = url.split("\\?");
			if(smsInfo!=null && smsInfo.length == 2){
				return true;
			}
		}
		
		getWebClientListener().shouldOverrideUrlLoading();
		
		// A dispatcher is built for each call. Its callback defers to the listener's onDispatched,
		// and the returned boolean decides whether the WebView skips loading the URL.
		return NdActionExecutor.createNdActionExecutor(getBaseActivity()).dispatch(view, url, new NdAction.ActionCallBack() {
			@Override
			public boolean onDispatched(WebView view, String url) {
				return getWebClientListener().onDispatched(url);
			}
		}, ndActionHandler,false);
			
	}
	
	protected BaseActivity getBaseActivity(){
		return baseActivity;
	}
	
	/**
	 * Installs a SimpleWebClientListener on first use, so callers never receive null; a listener
	 * set later replaces it.
	 */
	protected OnWebClientListener getWebClientListener(){
		if(webClientListener==null){
			synchronized (SuperWebViewClient.class) {
				if(webClientListener == null){
					webClientListener = new SimpleWebClientListener();
				}
			}
		}
		return webClientListener;
	}

	public void setNdActionHandler(NdActionHandler ndActionHandler) {
		this.ndActionHandler = ndActionHandler;
	}
	
	public interface OnWebClientListener{
		void shouldOverrideUrlLoading();
		boolean onDispatched(String url);
		void onSuccess();
		void onFailure();
		void onPageStart();
		void onReceivedError();
	}
	
}

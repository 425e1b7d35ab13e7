/*
 * Hosts a single web page in a WebView, re-syncs the session when the user comes back, and drives
 * a title-bar right button that either shares the page or jumps between fixed exchange pages.
 * onCreate installs the layout before calling the base class, then configures the WebView and
 * loads the start URL. onPause records the session id, and onResume and onNewIntent compare it
 * against the current one to decide whether to refresh. A refresh runs updateSessionId in the
 * background, then reloads either the current page or the start page. mCurrentFirstUrl marks the
 * root page: back walks WebView history until that page is reached, then calls goBack().
 */
package com.obterix.move.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.kubi.KubiHelper;
import com.obterix.move.ndaction.NdActionHandler;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.share.ShareDialogHelper;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.ShareHelper;
import com.obterix.move.util.Log;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;

public class ShowInfoBrowserActivity extends BaseBrowserActivity {
	/**
	 * Taken from the WebGroup layout in initCenterWebView; the same view that getMainWebView
	 * returns.
	 */
	private WebGroup.InnerWebView mCenterWebView;
	/**
	 * Null until the first onPause, and needReload treats null or empty as "no session change".
	 */
	private String mCurSessionId = null;
	/**
	 * Root page of this screen, compared against the current URL by back, setBtnRight and the
	 * right button. It starts as getUrl() and is replaced by the param-appended URL when
	 * updateSessionId reloads from the root.
	 */
	private String mCurrentFirstUrl = "";
	private TextView btnRight;
	private TextView btnClose;
	/**
	 * Set by onNewIntent when a reload is due but no URL came with the intent, so that the next
	 * onResume still reloads after mCurSessionId has been refreshed; onResume clears it.
	 */
	private boolean newIntent=false;
	
	/**
	 * Fixed once in onCreate from the start URL; when true, the right button shares instead of
	 * navigating.
	 */
	private boolean needShare = false;
	private ShareDialogHelper mShareDialogHelper;
	/**
	 * Built by setBtnRight(false); showShareDialog does nothing while it is null.
	 */
	private ShareHelper.ShareData shareData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_layout);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.shop_titlebar));
		SystemBarHelper.adjustNextTopMargin(findViewById(R.id.shop_content));
		
		super.onCreate(savedInstanceState);

		// Must be set before initCenterWebView, because setBtnRight(true) there reads it to choose
		// the button label.
		needShare = isNeedShareUrl();
		initCenterWebView();
		initViewListener();
		mCurrentFirstUrl = getUrl();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Snapshot taken on leaving; onResume compares it with the live id to detect a session
		// change made elsewhere.
		mCurSessionId = SessionManage.getSessionId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With a page URL, the session is re-pulled first; with none (nothing loaded yet), a plain
		// reload is done.
		if (needReload()) {
			if(mCenterWebView != null){
				newIntent=false;
				String webUrl = mCenterWebView.getUrl();
				if (!TextUtils.isEmpty(webUrl)) {
					updateSessionId(webUrl);
				}else {
					mCenterWebView.reload();
				}
			}
		}
	}

	/**
	 * The only in-flight session refresh; each new request cancels the previous one, and onDestroy
	 * cancels it too.
	 */
	private AsyncTask<String, Integer, Boolean> task;
	/**
	 * Shows loading, pulls a session id for webUrl in the background, then reloads once it
	 * finishes. The result of the pull is not checked: the background step always returns true.
	 */
	private void updateSessionId(final String webUrl){
		if(task!=null&&!task.isCancelled()){
			task.cancel(true);
		}
		task = null;
		task = new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}
			@Override
			protected Boolean doInBackground(String... params) {
				
				if(params!=null&&params.length>0&&!TextUtils.isEmpty(params[0])){
					// Runs off the main thread with the URL after URLEmender.appendParams; an
					// empty or missing URL skips the pull.
					Utils.pullSessionId(URLEmender.appendParams(params[0]));
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				hideLoading();
				if(mCenterWebView != null){
					// Off the root page and with history, only the current page is reloaded;
					// otherwise the root is loaded fresh with params and becomes the new root.
					// Example: root A, user on B with history, so B is reloaded; user on A, so
					// appendParams(A) is loaded and stored.
					if (mCurrentFirstUrl != null&& !mCurrentFirstUrl.equals(webUrl)&&mCenterWebView.canGoBack()){
						mCenterWebView.reload();
					} else{
						mCurrentFirstUrl = URLEmender.appendParams(webUrl);
						mCenterWebView.loadUrl(mCurrentFirstUrl);
					}
				}
			}
		};
		
		task.execute(webUrl);
	}
	/**
	 * True when a snapshot exists and differs from the live id, or when onNewIntent flagged a
	 * reload. Example: snapshot "s1", live "s2" gives true; no snapshot and no flag gives false.
	 */
	private boolean needReload(){
		boolean changed = 	!TextUtils.isEmpty(mCurSessionId) && !mCurSessionId.equals(SessionManage.getSessionId());
		return changed||newIntent;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A URL passed in the intent is loaded straight into the existing WebView. Without one, a
		// pending session change is turned into the newIntent flag: the snapshot is refreshed so
		// the id test turns false, and the flag alone carries the reload to onResume.
		String url = getIntent().getStringExtra("code_visit_url");
		if(!TextUtils.isEmpty(url)){
			if (mCenterWebView != null)
				mCenterWebView.loadUrl(url);
		}else {
			if(needReload()){
				mCurSessionId=SessionManage.getSessionId();
				newIntent=true;
			}
		}
		if(mShareDialogHelper!=null){
			mShareDialogHelper.onNewIntent(intent);
		}
	}

	@Override
	protected void updateBackButton() {
		// On a normal page, the right and close buttons are recomputed for the current URL; on
		// error, the right button is hidden. Any exception is logged and swallowed.
		try {
			if (!isError()) {

				setBtnRight(false);
			} else {
				btnRight.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(e);
		}

	}

	@Override
	protected WebGroup.InnerWebView getMainWebView() {
		WebGroup g = (WebGroup) findViewById(R.id.shop_webview);
		return g.getWebView();
	}

	@Override
	public NdActionHandler getNdActionHandler() {
		return null;
	}

	@Override
	protected ViewGroup getContentViewGroup() {
		return null;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initCenterWebView() {
		
		// Enables JavaScript, window opening, app cache and DOM storage, with the cache under the
		// library path's temp folder. Form data and passwords are not saved, and network images
		// start blocked.
		WebGroup g = (WebGroup) findViewById(R.id.shop_webview);
		mCenterWebView = g.getWebView();
		WebSettings centerSetting = mCenterWebView.getSettings();
		centerSetting.setJavaScriptEnabled(true);
		centerSetting.setSaveFormData(false);
		centerSetting.setSavePassword(false);
		// 支持js调用窗口
		centerSetting.setJavaScriptCanOpenWindowsAutomatically(true);

		// 设置缓存
		WebSettingsCompat.setAppCacheEnabled(centerSetting, true);
		// 设置DOM Cache开启
		WebSettingsCompat.setDomStorageEnabled(centerSetting, true);
		// 设置默认的存放路径
		String appCachePath = StorageUtils.getLocalLibPath() + File.separator + "temp";
		WebSettingsCompat.setAppCachePath(centerSetting, appCachePath);
		centerSetting.setBlockNetworkImage(true);
		SimpleWebClient webClient = new SimpleWebClient(this);
		webClient
				.setWebClientListener(webClientListener);
		mCenterWebView.setWebViewClient(webClient);
		mCenterWebView.setWebChromeClient(new TitleWebChromeClient());

		mCenterWebView.setDownloadListener(mDownloadListener);
		
		// Before each load, the WebView asks this listener; the answer is always the inherited
		// mNeedToAppendSessionId flag.
		mCenterWebView.setOnLoadUrlListener(new WebGroup.OnLoadUrlListener() {
			
			@Override
			public boolean onPrepareLoadUrl(WebGroup.InnerWebView view, String url) {
				return mNeedToAppendSessionId;
			}
		});
		
		// If the first load throws, the WebView is hidden instead of the error propagating.
		try {
			if (getUrl() != null) {
				mCenterWebView.loadUrl(getUrl());
			}
		} catch (Exception e) {
			mCenterWebView.setVisibility(View.GONE);
		}
		
		btnRight = (TextView) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(onClickListener);
		btnClose= (TextView) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(onClickListener);
		// In share mode, init only sets the label and keeps the button hidden until
		// updateBackButton calls setBtnRight(false).
		setBtnRight(true);

		// 75dp horizontal padding on both sides of the title, keeping its top and bottom padding.
		findViewById(R.id.name_label).setPadding(
				Utils.dipDimensionInteger(75),
				findViewById(R.id.name_label).getPaddingTop(),
				Utils.dipDimensionInteger(75),
				findViewById(R.id.name_label).getPaddingBottom());
		findViewById(R.id.back).setVisibility(View.VISIBLE);
	}

	private void initViewListener() {
		findViewById(R.id.back).setOnClickListener(onClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		switch (keyCode) {
		// Hardware back goes through the back button's click so that it follows the same history
		// rules; DEL is consumed and ignored; other keys fall to the default handling.
		case KeyEvent.KEYCODE_BACK:
			findViewById(R.id.back).performClick();
			break;
		case KeyEvent.KEYCODE_DEL:
			break;
		default:
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	@Override
	protected void hideUserState() {
	}

	@Override
	protected void setSelected(int selected) {
	}

	@Override
	protected void showUserState() {
	}

	/**
	 * Created with the activity, so it runs on the main thread; the close button posts to it with
	 * a 200 ms delay after hiding the keyboard.
	 */
	private Handler goBackHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			goBack();
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click hides the loading indicator first; url is the page shown at the moment
			// of the click.
			hideLoading();
			String url = mCenterWebView.getUrl();
			switch (v.getId()) {
			case R.id.back: {
				boolean isAlipayAD = false;
				if(null != url && url.startsWith("http://d.alipay.com/i/index.htm?from=mobileweb")){
					isAlipayAD = true;
				}
				// Back steps within WebView history only when the page is off the root, history
				// exists and the URL does not start with the fixed prefix above. Otherwise the
				// keyboard is hidden and goBack() is called. Example: root A, on B with history,
				// so back goes to B's previous page.
				if (mCurrentFirstUrl != null
						&& !mCurrentFirstUrl.equals(url)
						&& mCenterWebView.canGoBack() && !isAlipayAD ) {
					mCenterWebView.goBack();
				} else {
					Utils.hiddenKeyboard(mCenterWebView);
					goBack();
				}
			}
				break;
			case R.id.btn_right:
				Utils.hiddenKeyboard(mCenterWebView);
				// Outside share mode, the exchange home page opens the detail page and the detail
				// page opens the help page; on any other page the click does nothing.
				if(needShare){
					showShareDialog();
				}else {
					if(KubiHelper.isKuqiExchangeHomeUrl(mCurrentFirstUrl, url)){
						mCenterWebView.loadUrl(URLEmender.appendParams(RequestConst.URL_KUBI_EXCHANGE_DETAIL));
					}else if (KubiHelper.isKuqiExchangeDetailUrl(mCurrentFirstUrl, url)) {
						mCenterWebView.loadUrl(URLEmender.appendParams(RequestConst.URL_KUBI_EXCHANGE_HELP));
					} 
				}
				break;
			case R.id.btn_close:
				Utils.hiddenKeyboard(mCenterWebView);
				if(goBackHandler!=null){
					goBackHandler.sendEmptyMessageDelayed(0, 200);
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		shareData = null;
		// Cancelling with true stops onPostExecute from running, so no reload reaches a WebView
		// that is being torn down.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected boolean isHeaderViewRefresh() {
		WebGroup webGroup = (WebGroup) findViewById(R.id.shop_webview);
		return webGroup != null ? webGroup.isHeaderViewRefresh() : false;
	}

	@Override
	protected void setHeaderViewRefresh(boolean stateRefresh) {
		WebGroup webGroup = (WebGroup) findViewById(R.id.shop_webview);
		if (webGroup != null)
			webGroup.setHeaderViewRefresh(stateRefresh);
	}

	public void setCurrentFirstUrl(String url) {
		mCurrentFirstUrl = url;
	}

	/**
	 * Same refresh as onResume, but without the needReload check.
	 */
	public void reload() {
		if(mCenterWebView != null){
			String webUrl = mCenterWebView.getUrl();
			if (!TextUtils.isEmpty(webUrl)) {
				updateSessionId(webUrl);
			}else {
				mCenterWebView.reload();
			}
		}
	}
	
	private boolean isNeedShareUrl(){
		String url = getUrl();
		// Share mode applies when the start URL contains any of three fixed host substrings; an
		// empty URL never qualifies.
		return !TextUtils.isEmpty(url) && (url.contains("weixin.qq.com") || url.contains("toutiao.com")|| url.contains("obterix.com"));
	}
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		 // The share helper sees the result before the base class, and only once it has been
		 // created.
		 if(mShareDialogHelper!=null){
			mShareDialogHelper.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The helper is created on first use with fixed options and reused for later dialogs.
	 */
	private void showShareDialog(){
		if(shareData == null){
			return ;
		}
		if(mShareDialogHelper == null){
			mShareDialogHelper = new ShareDialogHelper(this);
			mShareDialogHelper.setNoSina(true);
			mShareDialogHelper.setShowCommunity(true);
			mShareDialogHelper.setArticle(true);
		}
		mShareDialogHelper.showDialog(shareData);
	}
	
	/**
	 * Uses the page image URL if there is one, otherwise the app icon. The target URL is the start
	 * URL, not the page currently shown.
	 */
	private void createShareData(){
		shareData = new ShareHelper.ShareData();
		shareData.shareType = ShareHelper.SHARE_TEXT_IMAGE;
		String imgUrl = getImgUrl();
		if(!TextUtils.isEmpty(imgUrl)){
			shareData.shareImageUrl = imgUrl;
		}else {
			shareData.shareImageResId = R.drawable.icon;
		}
		shareData.sharePlatform = ShareHelper.SHARE_PLATFORM_NONE;
		shareData.shareTitle = getTitleStr();
		shareData.shareTargetUrl = getUrl();
	}
	
	/**
	 * init true only prepares share mode. Otherwise the label and visibility depend on where the
	 * current URL sits relative to the root: exchange home, detail or help. The help page and
	 * every other page hide the button. The close button shows only when the WebView has history.
	 */
	private void setBtnRight(boolean init) {
		String curUrl=mCenterWebView.getUrl();
		if (needShare) {
			if (init) {
				btnRight.setText(R.string.share);
				btnRight.setVisibility(View.GONE);
			} else {
				createShareData();
				btnRight.setVisibility(View.VISIBLE);
			}
		} else if (KubiHelper.isKuqiExchangeHomeUrl(mCurrentFirstUrl, curUrl)) {
			btnRight.setText("酷币明细");
			btnRight.setVisibility(View.VISIBLE);
		} else if (KubiHelper.isKuqiExchangeDetailUrl(mCurrentFirstUrl, curUrl)) {
			btnRight.setText("如何获得酷币");
			btnRight.setVisibility(View.VISIBLE);
		} else if (KubiHelper.isKuqiExchangeHelpUrl(mCurrentFirstUrl, curUrl)) {
			btnRight.setVisibility(View.GONE);
		} else {
			btnRight.setVisibility(View.GONE);
		}
		
		btnClose.setVisibility(mCenterWebView.canGoBack() ? View.VISIBLE : View.GONE);
	}
	
	// 处理javascript的提示框
	public class TitleWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(android.webkit.WebView view, String title) {
			super.onReceivedTitle(view, title);
		};

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Toast.makeText(ShowInfoBrowserActivity.this, message,
					Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
			}

		}
}

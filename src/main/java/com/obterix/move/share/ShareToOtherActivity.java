/*
 * Loads the page named by the "params_url" intent extra into a JavaScript-enabled WebView and lets
 * the user share a snapshot of it as an image. The share button starts disabled and is enabled one
 * second after the page reports 100% progress. The "shareType" extra picks the mode and defaults
 * to SUN, and only SUN produces a share.
 */
package com.obterix.move.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.ShareHelper;
import com.obterix.move.util.Utils;

/**
 * 分享太阳王
 */
public class ShareToOtherActivity extends BaseActivity {
	private View share_btn;
	private boolean canShare = false;
/**
 * The intent extra key for the mode. Its values are SUN and WANT_APPRENTICE.
 */
public static final String SHARE_TYPE  = "shareType";
public static final int SUN        = 1; //太阳王
public static final int WANT_APPRENTICE  = 2; //我想带徒弟
private int shareType;

	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share_other);

		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));

		initData();
		initView();
	}

	private void initData() {
		// SUN is kept when the intent is null or lacks the extra.
		shareType = SUN;
		Intent intent = getIntent();
		if (intent != null) {
			shareType = intent.getIntExtra(SHARE_TYPE,SUN);
			shareUrl = intent.getStringExtra("params_url");
		}
	}

	private void initView() {
		findViewById(R.id.common_back).setOnClickListener(itemOnClickListener);
		TextView title = (TextView) findViewById(R.id.name_label);
		// Only SUN sets a title; other modes keep the title from the layout.
		if (shareType == SUN) {
			title.setText(R.string.share_sun);
		}
		share_btn = findViewById(R.id.share_btn);
		share_btn.setOnClickListener(itemOnClickListener);
		canShare = false;

		initWebView();
	}

	private WebView webView;

	private void initWebView() {
		webView = (WebView) findViewById(R.id.web_content);

		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);

		webView.loadUrl(shareUrl);
		webView.setWebViewClient(new WebViewClient() {
			// Every link the user follows is loaded inside this same WebView, and returning true
			// marks the navigation as handled.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 100 can be reported more than once, and each report schedules another
				// delayed enable that sets the same values.
				if (newProgress == 100) {
					setShareEnable();
				}
			}
		});
	}

	private void shareToOther(int shareType) {
		// Taps made before the delayed enable arrives are ignored.
		if (webView == null || !canShare) {
			return;
		}
		ShareHelper.ShareData shareData = new ShareHelper.ShareData();
		switch (shareType) {
		case SUN:
			// The drawing cache holds what the WebView is currently drawing. If no bitmap comes
			// back, nothing is shared.
			webView.buildDrawingCache();
			Bitmap bmp = webView.getDrawingCache();
			if (bmp != null) {
				shareData.shareType = ShareHelper.SHARE_IMAGE;
				shareData.setShareImageByte(bmp);
				// The platform is left as NONE and the data goes to ShareHelper.showSharePlatform.
				shareData.sharePlatform = ShareHelper.SHARE_PLATFORM_NONE;
				ShareHelper.showSharePlatform(this, shareData);
			}
			break;
		default:
			break;
		}
	}

	private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (Utils.isActionEnable(view.hashCode(), 1000)) {
				switch (view.getId()) {
				case R.id.common_back:
					finish();
					break;
				case R.id.share_btn:
					shareToOther(shareType);
					break;
				default:
					break;
				}
			}
		}
	};
	
	private void setShareEnable() {
		if (share_btn == null) {
			return;
		}
		// The Handler is built on the thread that calls this method. After 1000 ms it restyles the
		// button and sets canShare.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (share_btn != null) {
					share_btn.setBackgroundResource(R.drawable.adg_btn_default_selector);
					canShare = true;
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
}

/*
 * Base activity for an in-app browser screen. Subclasses supply the InnerWebView, the header
 * refresh state, the back-button update and the action handler, and this class wires the title,
 * loading, error and back views around them. The URL, title and image URL come from the launching
 * Intent or, after recreation, from the saved Bundle; initView then looks up the views and hides
 * the error layout. webClientListener moves the screen between loading, error and shown states as
 * pages start, fail and finish. onDestroy releases the web view and sets it to null, which is why
 * the class checks it for null throughout.
 */
package com.obterix.move.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.ndaction.NdActionHandler;
import com.obterix.move.util.Log;
import com.obterix.move.util.URLEmender;

public abstract class BaseBrowserActivity extends BaseActivity {

	/**
	 * Duration passed to scrollTo when the title label is tapped to return to the top.
	 */
	private static final int TIME_SCROLLER = 1000;
	/**
	 * Static, so it is shared by every instance: reloadWebview sets it, and the first instance
	 * whose onResume sees it clears it.
	 */
	private static boolean isReload = false;

	// 子类可重写，用于记录最后一次被点击按钮的索引
	protected void setLastButtonClicked(int index) {
	}

	/*
	 * SuperWebViewClient.OnWebClientListener客户端的监听 - begin
	 */

	protected SuperWebViewClient.OnWebClientListener webClientListener = new SuperWebViewClient.OnWebClientListener() {
		@Override
		public void onFailure() {
			// History is cleared at most once per request, because whichever of onFailure or
			// onSuccess runs first resets needToClearHistory.
			if (needToClearHistory) {
				mainWebView.clearHistory();
				needToClearHistory = false;

			}
		}

		@Override
		public void onSuccess() {
			// Null after onDestroy, so a late callback does nothing.
			if (mainWebView != null) {
				hideLoading();
				mainWebView.getSettings().setBlockNetworkImage(false);
				showTitle();
				hideLoading();
				// hideErrorPage acts only when isError is false. After a failure, the error page
				// therefore stays until the reload button clears the flag.
				hideErrorPage();
				if (needToClearHistory) {
					mainWebView.clearHistory();
					needToClearHistory = false;
				}
				updateBackButton();
			}
		}

		@Override
		public void onReceivedError() {
			showErrorPage();
		}

		@Override
		public void shouldOverrideUrlLoading() {

		}

		@Override
		public void onPageStart() {
			// 首次加载时先隐藏webView，加载完成前只显示加载视图
			Log.d("Current Url : " + mainWebView.getUrl());
			showLoading();

			// On the first load the web view stays hidden and only the load view shows; the first
			// success calls hideLoading, which clears isFirstLoad.
			if (isFirstLoad) {
				if (mainWebView != null) {
					mainWebView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public boolean onDispatched(String url) {
			// Returning false leaves every URL to the client's default handling.
			return false;
		}
	};

	/*
	 * SuperWebViewClient.OnWebClientListener客户端的监听 - end
	 */

	/**
	 * 需要用的按钮
	 */

	private View viewBack;
	private View viewForward;
	private View viewMainWebsite;
	private View viewMore;
	/**
	 * When set, history is dropped after the next load finishes or fails, and then the flag is
	 * reset.
	 */
	protected boolean needToClearHistory = false;
	/**
	 * Defaults to true; taken from the Intent or the saved state and written back in
	 * onSaveInstanceState.
	 */
	protected boolean mNeedToAppendSessionId = true;
	protected View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// The back button first steps back through web history and closes the screen only
				// when there is nothing to go back to.
				if (mainWebView != null && mainWebView.canGoBack()) {
					mainWebView.goBack();
				} else {
					goBack();
				}
				break;

			default:
				break;
			}
		}
	};
	private WebGroup.InnerWebView mainWebView;
	private ProgressBar progressBar;
	private View loadView;
	private TextView labelTextView;// 头
	private View viewZoneLoadLayout;
	private ImageView loadBg;
	/**
	 * True until hideLoading first runs; it decides whether showLoading shows the full load view
	 * or only the progress bar.
	 */
	private boolean isFirstLoad = true;

	protected abstract boolean isHeaderViewRefresh();

	protected abstract void setHeaderViewRefresh(boolean stateRefresh);

	protected abstract NdActionHandler getNdActionHandler();

	protected abstract WebGroup.InnerWebView getMainWebView();

	protected abstract void setSelected(int settingIndex);

	protected abstract void showUserState();

	protected abstract void hideUserState();

	protected abstract void updateBackButton();

	protected abstract ViewGroup getContentViewGroup();

	private ViewGroup frame;

	// 以下是错误页面的时候用到的
	private View errorPage;

	/**
	 * Set by showErrorPage and cleared only by the reload button. While it is true, hideErrorPage
	 * does nothing and showTitle shows the error title.
	 */
	private boolean isError = false;

	public static final String SHOW_USER_INFO = "ShowUserInfo";

	/** 需要添加SesonId做参数 bundle */
	public static final String CODE_NEED_TO_APPEND_SESSIONID = "need_to_append_sessionid";

	/** title CODE */
	public static final String CODE_LAST_TITLE = "last_title";

	/** last url CODE */
	public static final String CODE_LAST_URL = "last_url";

	/** 组合imgurl CODE */
	public static final String CODE_VISIT_IMG_URL = "last_visit_img_url";

	/** last button CODE */
	public static final String CODE_LAST_BUTTON = "last_button";

	/** last select index CODE */
	public static final String CODE_LAST_SELECT_INDEX = "last_select_index";

	/** session id */
	public static final String CODE_LAST_SESSION_ID = "last_settion_id";

	/** 组合参数发表 CODE URL */
	public static final String CODE_VISIT_URL = "code_visit_url";

	/** 组合参数发表TITLE CODE */
	public static final String CODE_VISIT_TITLE = "code_visit_title";

	private String url;
	private String imgUrl;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The button index is not saved, so on restore it falls back to -1.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString(CODE_LAST_URL);
			title = savedInstanceState.getString(CODE_LAST_TITLE);
			imgUrl = savedInstanceState.getString(CODE_VISIT_IMG_URL);
			setLastButtonClicked(savedInstanceState.getInt(CODE_LAST_BUTTON, -1));
			// 如果Bundle里有这个对象
			mNeedToAppendSessionId = savedInstanceState.getBoolean(CODE_NEED_TO_APPEND_SESSIONID, true);
		} else {
			// First launch: the URL and title come from the CODE_VISIT_* extras, while restore
			// reads the CODE_LAST_* keys that onSaveInstanceState writes.
			url = this.getIntent().getStringExtra(CODE_VISIT_URL);
			title = this.getIntent().getStringExtra(CODE_VISIT_TITLE);
			imgUrl = this.getIntent().getStringExtra(CODE_VISIT_IMG_URL);
			mNeedToAppendSessionId = this.getIntent().getBooleanExtra(CODE_NEED_TO_APPEND_SESSIONID, true);
		}
		// Runs after the fields are filled, because showTitle inside initView reads title.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first instance resumed after reloadWebview reloads, since the flag is cleared
		// here.
		if (isReload) {
			if (mainWebView != null) {
				mainWebView.reload();
			}
			isReload = false;
		}
		initData();

	}

	@Override
	protected void onSaveInstanceState(Bundle toSave) {
		String url;
		// Saves the page currently shown rather than the launch URL, so a recreated activity
		// reopens that page.
		if (mainWebView != null) {
			url = mainWebView.getUrl();
		} else {
			url = getUrl();
		}
		toSave.putString(CODE_LAST_URL, url);
		toSave.putString(CODE_LAST_TITLE, title);
		toSave.putString(CODE_VISIT_IMG_URL, imgUrl);
		toSave.putBoolean(CODE_NEED_TO_APPEND_SESSIONID, mNeedToAppendSessionId);
		super.onSaveInstanceState(toSave);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = true;
		// The back key goes straight to goBack, which finishes the activity unless a subclass
		// overrides it, without stepping through web history as the back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;

	}

	// 重新加载原始地址并附加公共参数
	protected void updatePage() {
		try {
			if (mainWebView != null) {
				// Reloads the web view's original URL with URLEmender.appendParams applied; any
				// exception is logged and the page is left unchanged.
				mainWebView.loadUrl(URLEmender.appendParams(mainWebView.getOriginalUrl()));
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	protected void goBack() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		if (mainWebView != null) {
			// Detaches the client and stops loading before the group is released. Setting the
			// field to null turns later null-checked calls into no-ops.
			mainWebView.setWebViewClient(null);
			mainWebView.stopLoading();
			mainWebView.getWebGroup().release();
			mainWebView = null;
		}
		super.onDestroy();
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			return false;
		}

	};

	protected String getTitleStr() {
		return title;
	}

	protected String getUrl() {
		return url;
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected String getImgUrl() {
		return imgUrl;
	}

	protected void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void showLoading() {
		// While the subclass reports a header refresh, the load views are left untouched.
		if (!isHeaderViewRefresh()) {
			if (viewZoneLoadLayout != null) {
				viewZoneLoadLayout.setVisibility(View.VISIBLE);
			}
			if (loadView != null) {

				// After the first load only the progress bar shows; during the first load the full
				// load view shows instead.
				if (!isFirstLoad) {
					loadView.setVisibility(View.INVISIBLE);
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
				} else {
					loadView.setVisibility(View.VISIBLE);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}

				}

			}
		}
	}

	public void hideLoading() {
		// Clearing isFirstLoad here means every later page start shows the progress bar only.
		isFirstLoad = false;
		if (viewZoneLoadLayout != null) {
			viewZoneLoadLayout.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isShowLoading() {
		return viewZoneLoadLayout != null && viewZoneLoadLayout.getVisibility() == View.VISIBLE;
	}

	protected DownloadListener mDownloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
									long contentLength) {
			// A download is handed to another activity through ACTION_VIEW on the download URL.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	};

	protected void showBackButton() {
		if (viewBack != null) {
			if (mainWebView != null && mainWebView.canGoBack()) { // 后面有页面
				viewBack.setVisibility(View.VISIBLE);
			} else {
				viewBack.setVisibility(View.GONE);
			}
		}
	}


	protected void showTitle() {
		String titleStr = title;
		// With no title given, the page title is used and cached in title so later calls keep it.
		// On error the error string is shown without being cached. Example: title null and page
		// title "News" makes title "News".
		if (TextUtils.isEmpty(title)) {
			titleStr = mainWebView.getTitle();
			if (isError) {
				titleStr = getString(R.string.error_title);
			} else {
				title = titleStr;
			}
		}
		if (!TextUtils.isEmpty(titleStr) && labelTextView != null) {
			labelTextView.setText(titleStr);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		frame = (ViewGroup) findViewById(R.id.shop_content);
		// The subclass has to return a web view here, because the result is used without a null
		// check.
		mainWebView = getMainWebView();
		mainWebView.setFocusable(true);
		mainWebView.requestFocus();
		mainWebView.setOnTouchListener(onTouchListener);
		mainWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		labelTextView = (TextView) findViewById(R.id.name_label);
		labelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mainWebView != null) {
					mainWebView.scrollTo(0, 0, TIME_SCROLLER);
				}
			}
		});
		showTitle();
		viewZoneLoadLayout = findViewById(R.id.zone_load_layout);

		// The cast expects zone_load_layout to be a LinearLayout; addLoadView ignores null.
		addLoadView((LinearLayout) viewZoneLoadLayout);
		initErrorPage();

		viewBack = findViewById(R.id.back);

		if (viewBack != null) {
			viewBack.setOnClickListener(listener);
		}

		if (viewForward != null) {
			viewForward.setOnClickListener(listener);
		}

		if (viewMainWebsite != null) {
			viewMainWebsite.setOnClickListener(listener);
		}

		if (viewMore != null) {
			viewMore.setOnClickListener(listener);
		}

	}

	/**
	 * 标记页面在下次恢复时刷新
	 */
	public static void reloadWebview() {
		isReload = true;
	}

	private void initData() {

	}

	/***************************
	 * 添加加载视图部分
	 **********************************/
	private void addLoadView(LinearLayout loadLayout) {
		if (loadLayout != null) {

			// The loadBar background is cast to AnimationDrawable, and its animation is started
			// here.
			loadView = loadLayout.findViewById(R.id.loadView);
			loadBg = (ImageView) loadLayout.findViewById(R.id.loadBar);
			((AnimationDrawable) loadBg.getBackground()).start();
			progressBar = (ProgressBar) loadLayout.findViewById(R.id.progressBar);

		}
	}

	private void initErrorPage() {
		errorPage = findViewById(R.id.error_layout);
		// Clickable, so touches on the error layout are consumed by it rather than passed to the
		// views beneath.
		errorPage.setClickable(true);
		Button reloadBtn = (Button) errorPage.findViewById(R.id.reloadbtn);
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainWebView != null) {
					mainWebView.reload();
					// Marks a header refresh so showLoading skips its views, and clears isError so
					// the next success can hide the error page.
					setHeaderViewRefresh(true);
					isError = false;
				}
			}

		});

		errorPage.setVisibility(View.GONE);
	}

	public void showErrorPage() {
		// The getParent check skips hiding a web view that is not attached to a layout.
		if (mainWebView != null && mainWebView.getParent() != null) {
			mainWebView.setVisibility(View.GONE);
		}
		if (errorPage != null) {
			errorPage.setVisibility(View.VISIBLE);
		}
		isError = true;
	}

	public void hideErrorPage() {
		// While an error is flagged, the error page stays and the web view stays hidden.
		if (!isError) {
			if (mainWebView != null && mainWebView.getParent() != null) {
				mainWebView.setVisibility(View.VISIBLE);
			}
			if (errorPage != null) {
				errorPage.setVisibility(View.INVISIBLE);
			}
		}
	}

	public boolean isError() {
		return isError;
	}
}

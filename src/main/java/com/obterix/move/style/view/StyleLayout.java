/*
 * Hosts a pull-to-refresh page that fetches a StyleFormData form for a URL, turns it into a list
 * of style rows, and keeps per-page scroll and state history. loadUrl and reload record the
 * current index and URL, tag the request with a StylePullFlag, and hand it to the DataPullover.
 * The data comes from the network or, right after a state restore, from cache. Both listeners
 * route results into onStylePulled or onStyleError, which apply data only when the flag still
 * matches the current index. History lives in HistoryStateManager, as a stack for a negative index
 * or keyed by index, and also travels through SavedState across instance recreation. A shared
 * Bundle of global values lets style rows keep page-wide state that is stored and restored with
 * each history entry.
 */
package com.obterix.move.style.view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obterix.move.R;
import com.obterix.move.ad.NativeExpressADHelper;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.ndaction.BtyeXAction;
import com.obterix.move.ndaction.NdAction;
import com.obterix.move.ndaction.NdActionExecutor;
import com.obterix.move.netprotocol.StyleFormData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.style.StyleCommentInputHelper;
import com.obterix.move.style.StyleFromMeta;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.style.StyleMoreObserver;
import com.obterix.move.style.StylePagination;
import com.obterix.move.style.StyleViewBuilder;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.style.form.StyleForm6;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.view.RefreshGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class StyleLayout extends RefreshGroup implements LifeCycle {

	public static final int MODEL_CODE_DEFAULT = 0x00;
	public static final int MODEL_CODE_SEARCH = 0x03;

	// 是否支持viewpage的阻尼效果
	public boolean isViewPageDampingSupport = true;

	/**
	 * Index of the page now being loaded. A negative value keeps history as a stack rather than
	 * keyed by index. A pulled result is applied only if its flag equals this value.
	 */
	private int mCIndex;// 原始下标
	/**
	 * Nesting depth: putHistoryState adds one and getHistoryState subtracts one. It feeds
	 * getLayoutTabKey and getBaseStateKey.
	 */
	private int mLayer;// 层数
	/**
	 * Index and URL (mLastUrl) of the page whose data is shown. newHistoryStateInstance snapshots
	 * these, so they must move to the new page only after the old page's state has been stored.
	 */
	private int mLastIndex;
	private String mCUrl;

	/**
	 * Empty until the first accepted PUSH or history load. While empty, no history state is
	 * created.
	 */
	private String mLastUrl;

	public Bundle mArguments; // 页面启动参数

	private ImageView loadBg;
	private ProgressBar progressBar;
	private View loadView;
	private View loadingLayout;

	private View errorPage; // 失败页面

	/**
	 * Last merged form data. Null means nothing has loaded yet, which onStyleError uses to choose
	 * between the full error page and a toast.
	 */
	private StyleFormData mStyleFormData;

	public DataPullover mDataPullover;
	public DrawablePullover mDrawablePullover;
	public StyleMoreObserver mStyleMoreObserver;
	public StyleListView mStyleListView;
	public StyleViewBuilder mStyleViewBuilder;
	public StyleDrawableObserver mStyleDrawableObserver;
	private StyleAdapter mStyleAdapter;
	private StylePagination pageInfo; // 分页信息
	private HistoryStateManager mHistoryStateManager;
	/**
	 * Page-wide key/value store shared by style rows. It is replaced by the bundle of a restored
	 * history entry, so afterwards it is that entry's bundle.
	 */
	private Bundle mGlobalValue;
	private HistoryState mHistoryState;
	private OnPullOnLineDataListener mOnLineDataListener;
	/**
	 * Until the first hideLoadingView, showLoadingView shows the full load view; afterwards it
	 * shows only the progress bar.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Set by reload from isShowLoading. pullData checks it before showing the overlay for a
	 * network pull.
	 */
	private boolean isNeedShowLoad = true;
	/**
	 * Non-null only between a state restore and the next pulled result. While it is set, pullData
	 * reads from cache instead of the network.
	 */
	private SavedState mSavedState;// 状态保存在里边
	private PullDataObserver mPullDataObserver;
	private StyleCommentInputHelper mStyleCommentInputHelper;
	private NativeExpressADHelper mNativeExpressADHelper;
	private View commentInputView;

	/**
	 * Pull-down refresh reloads the current URL without the loading overlay, because the header
	 * shows progress. needToPosition false makes the RESET path swap in a fresh adapter and scroll
	 * to the top.
	 */
	private OnRefreshListener onHeaderRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			setmHistoryState(null);
			reload(false, false);
		}

		@Override
		public void onScrollChanged(int l) {

		}
	};

	public int mModelCode;

	/**
	 * Receives each successful form after merging. It also receives a failure while nothing has
	 * loaded yet, in which case it is passed null.
	 */
	public interface PullDataObserver {
		void onPulled(StyleFormData data);

		void onError(StyleFormData data);
	}

	public StyleLayout(Context context) {
		this(context, null);
	}

	public StyleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StyleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
		initView(context);
	}

	public void setStyleViewBuilder(StyleViewBuilder styleViewBuilder) {
		this.mStyleViewBuilder = styleViewBuilder;
	}

	public void registerPullDataObserver(PullDataObserver l) {
		this.mPullDataObserver = l;
	}

	public void setDataPullover(DataPullover dataPullover) {
		this.mDataPullover = dataPullover;
	}

	public void setDrawablePullover(DrawablePullover drawablePullover) {
		this.mDrawablePullover = drawablePullover;
	}

	public void setStyleDrawableObserver(StyleDrawableObserver observer) {
		this.mStyleDrawableObserver = observer;
	}

	public void setStyleCommentInputHelper(StyleCommentInputHelper helper) {
		this.mStyleCommentInputHelper = helper;
	}

	public StyleCommentInputHelper getStyleCommentInputHelper() {
		return mStyleCommentInputHelper;
	}

	public StyleFormData getStyleFormData() {
		return mStyleFormData;
	}

	public StyleListView getStyleListView() {
		return mStyleListView;
	}

	/**
	 * Fragemnt 设置ModelCode
	 * 
	 * @param modelCode
	 */
	public void setModelCode(int modelCode) {
		this.mModelCode = modelCode;
	}

	public void setViewPageDampingSupport(boolean isEnable) {
		this.isViewPageDampingSupport = isEnable;
	}

	public void setArguments(Bundle args) {

		this.mArguments = args;
	}

	public Bundle getArguments() {

		return mArguments;
	}

	public StylePagination getPageInfo() {
		return pageInfo;
	}

	/**
	 * Load-more is enabled on the list only while the new pagination reports a next page; null
	 * disables it.
	 */
	public void setPageInfo(StylePagination pageInfo) {
		this.pageInfo = pageInfo;
		if (null != mStyleListView) {
			if (null != pageInfo && pageInfo.hasNext()) {
				mStyleListView.needLoadMore = true;
			} else {
				mStyleListView.needLoadMore = false;
			}
		}
	}

	/**
	 * Starts with the default model code, an empty global bundle and an empty history. The native
	 * ad helper is created here and released in destroy.
	 */
	private void initData(Context context) {
		mStyleMoreObserver = StyleMoreObserver.newInstance();
		mHistoryStateManager = new HistoryStateManager();
		mGlobalValue = new Bundle();
		mModelCode = MODEL_CODE_DEFAULT;
		mOnLineDataListener = new OnPullOnLineDataListener();
		mNativeExpressADHelper = new NativeExpressADHelper(context);
	}

	/**
	 * Children are added in this order, so in the FrameLayout the list is at the bottom, then the
	 * comment input, the error page, and the loading layout on top. showErrorPage and
	 * showLoadingView call bringToFront to reorder them. The mode allows only pull-down refresh.
	 */
	private void initView(Context context) {
		super.hideErrorView();
		super.setMode(MODE_DOWN);
		super.setOnHeaderViewRefreshListener(onHeaderRefreshListener);
		addStyleListView(context);
		addCommentInputView();
		addErrorPage();
		addLoadView();
	}

	@Override
	public void resume() {
		// Only rows currently laid out as children of the list are forwarded; rows scrolled off
		// and recycled are not reached.
		if (null != mStyleListView && mStyleListView.getChildCount() > 0) {
			int count = mStyleListView.getChildCount();
			for (int i = 0; i < count; ++i) {
				View v = mStyleListView.getChildAt(i);
				if (null != v && v instanceof StyleView) {
					((StyleView) v).resume();
				}
			}
		}
	}

	@Override
	public void pause() {
		if (null != mStyleListView && mStyleListView.getChildCount() > 0) {
			int count = mStyleListView.getChildCount();
			for (int i = 0; i < count; ++i) {
				View v = mStyleListView.getChildAt(i);
				if (null != v && v instanceof StyleView) {
					((StyleView) v).pause();
				}
			}
		}
	}

	@Override
	public void destroy() {
		// Cancels queued load-more work, then destroys the laid-out StyleView rows and the ad
		// helper.
		if (mStyleMoreObserver != null)
			mStyleMoreObserver.clearQuery();

		if (null != mStyleListView && mStyleListView.getChildCount() > 0) {
			int childCount = mStyleListView.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				View child = mStyleListView.getChildAt(i);
				if (null != child && child instanceof StyleView) {
					((StyleView) child).destroy();
				}
			}
		}
		if (mNativeExpressADHelper != null)
			mNativeExpressADHelper.onDestroy();
	}

	/**
	 * 添加样式表列表
	 */
	private void addStyleListView(Context context) {
		mStyleAdapter = new StyleAdapter(context, this);

		// The layout's root is used when it is a StyleListView; anything else falls back to a
		// StyleListView built in code.
		View view = View.inflate(context, R.layout.layout_stylelistview, null);
		if (null != view && view instanceof StyleListView) {
			this.mStyleListView = (StyleListView) view;
		} else {
			this.mStyleListView = new StyleListView(context);
		}

		addView(mStyleListView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// 以下设置请谨慎操作
		mStyleListView.setSelector(new ColorDrawable(0));
		// With these settings the list draws no selector highlight, cache colour, divider,
		// scrolling cache or fading edge of its own.
		mStyleListView.setCacheColorHint(0);
		mStyleListView.setDivider(null);
		mStyleListView.setAdapter(mStyleAdapter);
		mStyleListView.setScrollingCacheEnabled(false);
		mStyleListView.setFadingEdgeLength(0);

		// The scroll listener supplies loadMore, which is how paging starts.
		mStyleListView.setOnListScrollListener(mOnListScrollListener);
	}

	public StyleListView.OnListScrollListener mOnListScrollListener = new StyleListView.OnListScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		// Does nothing until a pagination has been set and a pullover injected. Results come back
		// through moreListener.
		@Override
		public void loadMore() {
			if (null != mStyleMoreObserver && null != mDataPullover
					&& null != pageInfo)
				mStyleMoreObserver.queryMore(mDataPullover, pageInfo,
						moreListener);
		}
	};

	private void addCommentInputView() {
		// Guarded so the input view is added only once. It stays hidden at the bottom until a
		// comment helper initialises it for a page with Style6 data.
		if (commentInputView == null) {
			commentInputView = View.inflate(getContext(),
					R.layout.layout_comment_input, null);
			commentInputView.setVisibility(View.GONE);
			commentInputView.setFitsSystemWindows(true);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.BOTTOM;
			addView(commentInputView, layoutParams);
		}
	}

	/**
	 * 添加错误页面
	 */
	private void addErrorPage() {
		// Clickable so taps do not reach the list underneath. The reload button reloads the
		// current URL with the loading overlay.
		errorPage = View.inflate(getContext(), R.layout.layout_error, null);
		errorPage.setClickable(true);
		Button reloadBtn = (Button) errorPage.findViewById(R.id.reloadbtn);
		reloadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reload(true, false);
			}
		});
		errorPage.setVisibility(View.GONE);
		addView(errorPage);
	}

	public void showErrorPage() {
		if (errorPage != null) {
			// bringToFront lifts the error page above the loading layout, which was added after
			// it.
			errorPage.bringToFront();
			errorPage.setVisibility(View.VISIBLE);
		}
	}

	public void hideErrorPage() {
		if (errorPage != null) {
			errorPage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 添加loadview
	 */
	private void addLoadView() {
		// The loadBar image's background must be an AnimationDrawable, which is started once here.
		// Pull-down refresh stays disabled until hideLoadingView, so no refresh can begin before
		// the first load ends.
		loadingLayout = View.inflate(getContext(),
				R.layout.layout_page_loading, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		addView(loadingLayout, layoutParams);
		if (loadingLayout != null) {
			loadView = loadingLayout.findViewById(R.id.loadView);
			loadBg = (ImageView) loadingLayout.findViewById(R.id.loadBar);
			AnimationDrawable animationDrawable = (AnimationDrawable) loadBg
					.getBackground();
			animationDrawable.start();
			progressBar = (ProgressBar) loadingLayout
					.findViewById(R.id.progressBar);
		}
		setRefreshEnable(false);
	}

	public void showLoadingView() {
		showLoadingView(false);
	}

	public void showLoadingView(boolean cleanCurrent) {
		// Skipped entirely while a header refresh is running, since that header already shows
		// progress.
		if (!isHeaderViewRefresh()) {
			setRefreshEnable(false);
			if (loadingLayout != null) {
				loadingLayout.bringToFront();
				loadingLayout.setVisibility(View.VISIBLE);
			}
			if (null != loadView) {
				// The first load shows the full load view. Later loads keep the old content
				// visible and show only the small progress bar.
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
			// cleanCurrent hides the list and forces the full load view, even after the first
			// load.
			if (cleanCurrent) {
				if (null != mStyleListView) {
					mStyleListView.setVisibility(View.GONE);
				}
				if (null != loadView) {
					loadView.setVisibility(View.VISIBLE);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	public void hideLoadingView() {
		setRefreshEnable(true);
		// Clearing isFirstLoad here makes every later showLoadingView use the progress-bar style.
		isFirstLoad = false;
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.INVISIBLE);
		}
		if (null != mStyleListView) {
			mStyleListView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isLoadingViewShow() {
		return loadingLayout != null
				&& loadingLayout.getVisibility() == View.VISIBLE;
	}

	public void reload(boolean isShowLoading, boolean needToPosition) {
		reload(isShowLoading, needToPosition, null);
	}

	public void reload(boolean isShowLoading, boolean needToPosition,
			CountDownLatch latch) {
		reload(isShowLoading, needToPosition, false, latch, "");
	}

	/**
	 * 
	 * @param isShowLoading
	 *            是否显示Loading效果
	 * @param needToPosition
	 *            刷新时位置是否保持
	 * @param clearState
	 *            是否清除全局状态
	 * @param latch
	 *            锁
	 * @param removeParams
	 *            从地址中移除的参数
	 */
	public void reload(boolean isShowLoading, boolean needToPosition,
			boolean clearState, final CountDownLatch latch,
			String... removeParams) {
		// Shows the overlay at once. isNeedShowLoad lets pullData show it again with the caller's
		// cleanCurrent for the network pull.
		if (isShowLoading) {
			showLoadingView();
		}
		isNeedShowLoad = isShowLoading;
		String destUrl = mCUrl;
		// Each non-empty name in removeParams is cut from the current URL. For 'a?x=1&y=2',
		// removing 'x=1' matches '?x=1' and deletes 'x=1&', giving 'a?y=2'. Removing 'y=2' matches
		// '&y=2' and deletes it, giving 'a?x=1'. The shorter overloads pass one empty string,
		// which is skipped.
		if (!TextUtils.isEmpty(destUrl) && removeParams != null
				&& removeParams.length > 0) {
			for (String removeParam : removeParams) {
				if (!TextUtils.isEmpty(removeParam)) {
					if (destUrl.indexOf("?" + removeParam) != -1)
						destUrl = destUrl.replace(removeParam + "&", "");
					else if (destUrl.indexOf("&" + removeParam) != -1)
						destUrl = destUrl.replace("&" + removeParam, "");
				}
			}
		}
		// Every reload re-pulls the current index as a forced RESET. When the data arrives, the
		// page's history entry is rebuilt and the adapter cleared.
		loadUrl(mCIndex, destUrl, StylePullFlag.HDOpt.RESET, true, false,
				needToPosition, clearState, latch);
	}

	/**
	 * Index -1 selects stack-style history, so each new URL pushes the previous page's state.
	 */
	public void loadUrl(String url, boolean cleanCurrent) {
		loadUrl(-1, url, cleanCurrent);
	}

	/**
	 * New pages are PUSH loads without forcing a pull.
	 */
	public void loadUrl(int index, String url, boolean cleanCurrent) {
		loadUrl(index, url, StylePullFlag.HDOpt.PUSH, false, cleanCurrent);
	}

	private void loadUrl(int index, String url,
			StylePullFlag.HDOpt optHistoryData, boolean isForcePull,
			boolean cleanCurrent) {
		loadUrl(index, url, optHistoryData, isForcePull, cleanCurrent, true,
				false, null);
	}

	public void loadUrl(String url, boolean isForcePull, boolean cleanCurrent,
			boolean needToPosition, boolean clearState) {
		loadUrl(-1, url, StylePullFlag.HDOpt.PUSH, isForcePull, cleanCurrent,
				needToPosition, clearState, null);

	}

	private void loadUrl(int index, String url,
			StylePullFlag.HDOpt optHistoryData, boolean isForcePull,
			boolean cleanCurrent, boolean needToPosition, boolean clearState,
			CountDownLatch latch) {

		loadUrl(index, url, null, optHistoryData, isForcePull, cleanCurrent,
				needToPosition, clearState, latch);

	}

	/**
	 * mCIndex and mCUrl are set before the request starts. A result of an older request still in
	 * flight therefore carries a different flag and is not applied, unless it used the same index.
	 */
	private void loadUrl(int index, String url, Bundle params,
			final StylePullFlag.HDOpt optHistoryData, final boolean isForcePull,
			final boolean cleanCurrent, boolean needToPosition,
			boolean clearState, final CountDownLatch latch) {

		mCIndex = index;
		mCUrl = url;
		final StylePullFlag stylePullFlag = StylePullFlag.getStylePullFlag(
				mCIndex, params, optHistoryData, null, needToPosition, clearState);

		// executeReadByte gets first chance at the URL. If it returns true it has taken over, and
		// when its callback gets an entity the pull uses that entity's URL and content values. If
		// it returns false, the raw URL is pulled with no content values.
		if (!NdActionExecutor.executeReadByte(mCUrl,
				new BtyeXAction.OnReadByteListener() {

					@Override
					public boolean onByteReading(NdAction.Entity entity) {
						if (null != entity) {
							pullData(entity.getUrl(), stylePullFlag,
									entity.getContentValues(), isForcePull,
									cleanCurrent, latch);

						}
						return true;
					}
				})) {
			pullData(mCUrl, stylePullFlag, null, isForcePull, cleanCurrent,
					latch);

		}
	}

	private void pullData(String url, StylePullFlag stylePullFlag,
			ContentValues cv, boolean isForcePull, boolean cleanCurrent,
			CountDownLatch latch) {
		// Does nothing for an empty URL or when no DataPullover was injected; no listener is then
		// called.
		if (!TextUtils.isEmpty(url) && mDataPullover != null) {

			// The cache file path is derived from the URL and content values, so the cache and
			// network pulls of one request share it.
			String dataFilePath = mDataPullover.getNdDataPath(
					DataPullover.Protocol.ACT, url, null, cv, StyleFormData.class);
			// Right after a state restore the cached copy is read instead of the network.
			// OnPullCacheDataListener then reloads from the network if the cache fails or is
			// overdue.
			if (mSavedState != null) {
				mDataPullover.pullCacheData(DataPullover.Protocol.ACT,
						StyleFormData.class, stylePullFlag,
						dataFilePath, true, new OnPullCacheDataListener(
								latch));
			} else {
				if (isNeedShowLoad) {
					showLoadingView(cleanCurrent);
				}
				// The request URL goes through URLEmender.appendParams, while the cache path above
				// was computed from the URL as given.
				mDataPullover.pullNdData(DataPullover.Protocol.ACT,
						URLEmender.appendParams(url),
						StyleFormData.class, stylePullFlag,
						dataFilePath, mOnLineDataListener, isForcePull, latch);
			}
		}
	}

	/**
	 * Each cache pull gets its own instance, so the caller's latch is carried into the follow-up
	 * network reload.
	 */
	private class OnPullCacheDataListener implements
			OnPullDataListener<StyleFormData> {

		private CountDownLatch latch;

		public OnPullCacheDataListener(CountDownLatch latch) {
			this.latch = latch;
		}

		@Override
		public synchronized void onPulled(StyleFormData ndData, DataPullover.PullFlag flag) {
			// onStylePulled runs before mSavedState is cleared, so it can still take the restored
			// history state from it.
			onStylePulled(ndData, flag);
			mSavedState = null;
			// Overdue cache data is shown and then refreshed from the network with the overlay.
			// mSavedState is already null, so that reload goes online.
			if (flag != null && flag.isOverdue) {
				reload(true, false, this.latch);
			}
		}

		@Override
		public synchronized void onError(int errorCode, DataPullover.PullFlag flag) {
			// Clearing mSavedState first is what sends the following reload to the network instead
			// of back to the cache.
			mSavedState = null;
			reload(true, false, this.latch);
		}

	}

	private class OnPullOnLineDataListener implements
			OnPullDataListener<StyleFormData> {

		@Override
		public synchronized void onPulled(StyleFormData ndData, DataPullover.PullFlag flag) {
			onStylePulled(ndData, flag);

		}

		@Override
		public synchronized void onError(int errorCode, DataPullover.PullFlag flag) {
			onStyleError(errorCode, flag);
		}

	}

	/**
	 * The header refresh and the overlays are finished for every result, but the data is applied
	 * only when the flag's index equals mCIndex. Example: after loadUrl(3, ...) and then
	 * loadUrl(5, ...), a late result tagged 3 only hides the loading and error views.
	 */
	public void onStylePulled(StyleFormData ndData, DataPullover.PullFlag flag) {
		doHeaderViewRefreshComplete();
		if (null != flag && flag.flag == mCIndex) {
			HistoryState historyState = null;
			boolean clearState = false;
			boolean needToPosition = true;
			if (flag instanceof StylePullFlag) {
				clearState = ((StylePullFlag) flag).clearState;
				needToPosition = ((StylePullFlag) flag).needToPosition;
				// A new page. When the previous page had a non-negative index, the stored state
				// for the new index is fetched, or the stack top for a negative index. Then the
				// previous page's scroll state is stored under its own key and the current page
				// becomes the last page.
				if (((StylePullFlag) flag).optHistoryData == StylePullFlag.HDOpt.PUSH) {
					if (mLastIndex >= 0)
						historyState = getHistoryState();
					putHistoryState();
				} else if (((StylePullFlag) flag).optHistoryData == StylePullFlag.HDOpt.RESET) {
					needToPosition = ((StylePullFlag) flag).needToPosition;
					historyState = resetHistoryState();
					clearQueryAndCache(needToPosition);
					if (null != mStyleAdapter)
						mStyleAdapter.clear();
				} else if (null != ((StylePullFlag) flag).historyState) {
					historyState = ((StylePullFlag) flag).historyState;
					mLastIndex = mCIndex;
					mLastUrl = mCUrl;
				} else {
					historyState = getHistoryState();
					mLastIndex = mCIndex;
					mLastUrl = mCUrl;
				}
			}
			// A history state from an instance restore overrides whatever the branches above
			// chose, and it is consumed once.
			if (mSavedState != null && mSavedState.historyState != null) {
				historyState = mSavedState.historyState;
				mSavedState = null;
			}
			setFormData(ndData, historyState, needToPosition, clearState);
		}

		hideLoadingView();
		hideErrorPage();
	}

	/**
	 * With no form shown yet, the full error page appears and the observer gets null. Otherwise
	 * the old content stays and only a toast is shown.
	 */
	public void onStyleError(int errorCode, DataPullover.PullFlag flag) {
		doHeaderViewRefreshComplete();
		hideLoadingView();
		if (null == mStyleFormData) {
			showErrorPage();
			if (mPullDataObserver != null) {
				mPullDataObserver.onError(null);
			}
		} else {
			ToastHelper.shortToastText(R.string.tip_net_process);
		}
	}

	/**
	 * Locally held community data is merged into the form before anything reads it. Global values
	 * and per-row state are then restored from the history entry.
	 */
	private void setFormData(StyleFormData ndData, HistoryState historystate,
			boolean needToPosition, boolean clearState) {
		mStyleFormData = StyleHelper.mergeCommunityTempData(getContext(),
				ndData);
		if (mPullDataObserver != null) {
			mPullDataObserver.onPulled(mStyleFormData);
		}
		SparseArray<Bundle> sa = null;

		if (historystate != null) {
			// The restored bundle replaces the current one by reference, so later global writes go
			// into that history entry's bundle.
			mGlobalValue = historystate.globalValue;
			sa = transferToBundleSparseArray(historystate.styleState);
		}
		// clearState empties the global bundle after the restore; since that may be the history
		// entry's own bundle, the entry loses its values too.
		if (clearState) {
			mGlobalValue.clear();
		}
		// 广告数据
		if (StyleHelper.hasStyle1Data(mStyleFormData)
				&& null != mNativeExpressADHelper) {
			mNativeExpressADHelper.loadAD();
		}
		boolean hasSetSelection = false;
		if (null != mStyleAdapter) {
			// Rows read their saved state from this array; a new empty array is used when the
			// history had none.
			mStyleAdapter.mItemStateArray = (sa == null) ? new SparseArray<Bundle>()
					: sa;

			ArrayList<StyleFromMeta> formList = StyleHelper
					.parseStyleFromData(mStyleFormData);
			mStyleAdapter.setStyleList(formList);
			mStyleAdapter.notifyDataSetChanged();
			hasSetSelection = setSelection(formList);
		}
		// With needToPosition, the list goes to the history entry's position and offset, or to the
		// top when there is no entry. Without it, the list goes to the top.
		if (!hasSetSelection && null != mStyleListView) {
			if (needToPosition) {
				setHistoryState(historystate);
			} else
				mStyleListView.setSelectionFromTop(0, 0);
		}
		// Only forms with Style6 data wire up the comment input, using that style's click action
		// and RDID.
		StyleForm6 style6 = StyleHelper.getStyle6Data(mStyleFormData);
		if (null != mStyleCommentInputHelper && null != style6) {
			mStyleCommentInputHelper.initCommentInputView(commentInputView,
					null);
			mStyleCommentInputHelper.init(this, style6.OnCommentClick,
					style6.RDID, null);
		}

	}

	/**
	 * 定位到目标样式
	 * 
	 * @param formList
	 * @return 是否已定位
	 */
	private boolean setSelection(ArrayList<StyleFromMeta> formList) {
		return false;
	}

	/**
	 * A negative index pops the stack top. Otherwise it reads the entry keyed by
	 * getHistoryStateKey(mCIndex) without removing it. mLayer goes down by one in both cases, even
	 * when nothing is found.
	 */
	public HistoryState getHistoryState() {

		HistoryState lastState = null;
		if (mHistoryStateManager != null) {
			if (mCIndex < 0) {
				lastState = mHistoryStateManager.pop();
			} else {
				lastState = mHistoryStateManager
						.getHistoryState(getHistoryStateKey(mCIndex));
			}
		}
		mLayer--;
		return lastState;
	}

	/**
	 * Snapshots the page being left (mLastIndex, mLastUrl and the list's current scroll) and
	 * stores it: pushed for a negative last index, keyed otherwise. Nothing is stored before a
	 * page has been recorded. The last page then becomes the current one and mLayer goes up by
	 * one.
	 */
	private void putHistoryState() {
		if (mHistoryStateManager != null && !TextUtils.isEmpty(mLastUrl)) {
			HistoryState newState = newHistoryStateInstance();
			if (mLastIndex < 0) {
				mHistoryStateManager.push(newState);
			} else {
				mHistoryStateManager.putHistoryState(
						getHistoryStateKey(mLastIndex), newState);
			}
		}
		mLastIndex = mCIndex;
		mLastUrl = mCUrl;
		mLayer++;
	}

	/**
	 * Replaces the current page's history entry with a fresh snapshot. For a negative index the
	 * stack top is popped and the snapshot pushed; otherwise the keyed entry is overwritten.
	 * Returns the snapshot, or null when the URL is empty or no page has been recorded.
	 */
	private HistoryState resetHistoryState() {
		HistoryState lastState = null;
		if (mHistoryStateManager != null && !TextUtils.isEmpty(mCUrl)) {
			HistoryState newState = newHistoryStateInstance();
			if (mCIndex < 0) {
				mHistoryStateManager.pop();
				mHistoryStateManager.push(newState);
				lastState = newState;
			} else {
				mHistoryStateManager.putHistoryState(
						getHistoryStateKey(mCIndex), newState);
				lastState = newState;
			}
		}
		return lastState;
	}

	/**
	 * Extends the pullover's flag, whose int carries the page index, with the history option and
	 * positioning choices that onStylePulled reads back when the result arrives.
	 */
	protected static class StylePullFlag extends DataPullover.PullFlag {
		public static enum HDOpt {
			/**
			 * PUSH opens a new page and RESET reloads the current one; any other value goes to the
			 * history-state branches of onStylePulled.
			 */
			NONE, PUSH, RESET, GO_BACK
		}

		public HistoryState historyState;
		public HDOpt optHistoryData;
		public boolean needToPosition;
		public Bundle params;
		public boolean clearState;

		public StylePullFlag(int flag) {
			super(flag);
		}

		public String getParams(String key) {

			String value = null;
			if (null != params && !TextUtils.isEmpty(key)) {
				value = params.getString(key);
			}
			return value;
		}

		public static StylePullFlag getStylePullFlag(int flag, Bundle params,
				HDOpt optHistoryData, HistoryState historyState,
				boolean needToPosition, boolean clearState) {
			StylePullFlag stylePullFlag = new StylePullFlag(flag);
			stylePullFlag.params = params;
			stylePullFlag.optHistoryData = optHistoryData;
			stylePullFlag.historyState = historyState;
			stylePullFlag.needToPosition = needToPosition;
			stylePullFlag.clearState = clearState;
			return stylePullFlag;
		}

		@Override
		public String toString() {

			return "";
		}
	}

	/**
	 * Cancels load-more, drops the pagination and the footer's loading state, empties all history
	 * entries and recycles the view builder.
	 */
	public final void clearQueryAndCache(boolean needToPosition) {
		if (mStyleMoreObserver != null) {
			mStyleMoreObserver.clearQuery();
		}
		pageInfo = null;
		if (null != mStyleListView) {

			mStyleListView.doFooterViewRefreshComplete();

		}
		// When position is not kept, a new adapter replaces the old one. This discards the old
		// adapter's row-state array and resets the list.
		if (!needToPosition && null != mStyleListView) {
			mStyleAdapter = new StyleAdapter(getContext(), this);
			mStyleListView.setAdapter(mStyleAdapter);

		}
		if (mHistoryStateManager != null) {
			mHistoryStateManager.clear();
		}

		if (mStyleViewBuilder != null) {
			mStyleViewBuilder.recycle();
		}
	}

	public StyleMoreObserver.Listener moreListener = new StyleMoreObserver.Listener() {

		@Override
		public void onUpdate(StylePagination pagination) {
			if (null != mStyleListView) {
				mStyleListView.doFooterViewRefreshComplete();
			}
			// Compared by reference: an update for a pagination that was replaced or cleared since
			// the query started does not refresh the list.
			if (pagination == pageInfo) {
				notifyDataSetChanged(false);
			}
		};

		@Override
		public void onError(StylePagination pagination) {
			if (null != mStyleListView) {
				mStyleListView.doFooterViewRefreshComplete();
			}
			ToastHelper.shortToastText(R.string.network_error);
		}
	};

	/**
	 * Keys for indexed pages are index + 1, e.g. index 0 uses key 1. They share one SparseArray
	 * with the stack keys from HistoryStateManager.getKey.
	 */
	public int getHistoryStateKey(int index) {
		return index + 1;
	}

	/**
	 * Records the last page with the first visible position and the first child's top offset, e.g.
	 * position 4 and y -120 when row 4 is scrolled 120 pixels up. Returns null until a page has
	 * been recorded. The global bundle is attached by reference.
	 */
	public HistoryState newHistoryStateInstance() {
		HistoryState historyState = null;
		if (!TextUtils.isEmpty(mLastUrl)) {
			int position = 0;
			int y = 0;
			if (null != mStyleListView && mStyleListView.getChildCount() > 0) {
				position = mStyleListView.getFirstVisiblePosition();

				View firstView = mStyleListView.getChildAt(0);
				if (null != firstView
						&& firstView.getVisibility() == View.VISIBLE) {
					y = firstView.getTop();
				}
			}
			historyState = HistoryState.createHistoryState(mLastIndex, mLastUrl,
					position, y);
			historyState.globalValue = mGlobalValue;
		}
		return historyState;
	}

	/**
	 * Parcelable snapshot of one page: which page it is, where it was scrolled, its global values,
	 * and, when saved for instance state, its per-row state.
	 */
	public static class HistoryState implements Parcelable {
		public int index;
		public String url;
		public int position;
		public int y;
		public Bundle globalValue;
		public SparseArray<Object> styleState;

		@Override
		public String toString() {

			return "index: " + index + ", url: " + url + ", position: "
					+ position + ", y: " + y;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public HistoryState() {

		}

		/**
		 * Fields are read in the order writeToParcel writes them, so both must change together.
		 */
		public HistoryState(Parcel in) {
			index = in.readInt();
			url = in.readString();
			position = in.readInt();
			y = in.readInt();
			globalValue = in.readBundle();
			ClassLoader loader = getClass().getClassLoader();
			styleState = in.readSparseArray(loader);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(index);
			dest.writeString(url);
			dest.writeInt(position);
			dest.writeInt(y);
			dest.writeBundle(globalValue);
			dest.writeSparseArray(styleState);
		}

		/**
		 * Returns null for an empty URL. globalValue and styleState are left for the caller to
		 * fill.
		 */
		public static HistoryState createHistoryState(int index, String url,
				int position, int y) {
			HistoryState state = null;
			if (!TextUtils.isEmpty(url)) {
				state = new HistoryState();
				state.url = url;
				state.index = index;
				state.position = position;
				state.y = y;
			}
			return state;
		}

		public static final Creator<HistoryState> CREATOR = new Creator<HistoryState>() {
			@Override
			public HistoryState createFromParcel(Parcel source) {
				return new HistoryState(source);
			}

			@Override
			public HistoryState[] newArray(int size) {
				return new HistoryState[size];
			}
		};

	}

	/**
	 * Holds a cursor-addressed stack and caller-keyed entries in one SparseArray. Stack slot n
	 * lives under key n + 1000, and the cursor starts at -1, so the first push goes to key 1000.
	 */
	protected static class HistoryStateManager {
		private SparseArray<HistoryState> mHistoryStateArray;
		private int mCursor;

		public HistoryStateManager() {
			mHistoryStateArray = new SparseArray<HistoryState>();
			mCursor = -1;
		}

		public void push(HistoryState historyState) {
			if (null != mHistoryStateArray && null != historyState) {
				mHistoryStateArray.put(getKey(++mCursor), historyState);
			}
		}

		/**
		 * Removes and returns the top entry and moves the cursor down. If that slot holds nothing,
		 * it returns null and the cursor stays put.
		 */
		public HistoryState pop() {
			HistoryState historyState = null;
			if (null != mHistoryStateArray && !isEmpty()) {
				historyState = mHistoryStateArray.get(getKey(mCursor));
				if (null != historyState) {
					mHistoryStateArray.delete(getKey(mCursor));
					mCursor--;
				}
			}
			return historyState;
		}

		public void putHistoryState(int key, HistoryState historyState) {
			if (null != mHistoryStateArray && null != historyState) {
				mHistoryStateArray.put(key, historyState);
			}
		}

		public HistoryState getHistoryState(int key) {
			HistoryState historyState = null;
			if (null != mHistoryStateArray) {
				historyState = mHistoryStateArray.get(key);
			}
			return historyState;
		}

		public int getCount() {
			return mCursor + 1;
		}

		public boolean isEmpty() {
			return (mCursor < 0);
		}

		public int getKey(int cursor) {
			return cursor + 1000;
		}

		public int getCursor() {
			return this.mCursor;
		}

		public void clear() {
			if (null != mHistoryStateArray) {
				mHistoryStateArray.clear();
			}
		}
	}

	/**
	 * With reloadStyleList, the rows are rebuilt from the current form data before the adapter is
	 * notified. Otherwise only the existing rows are redrawn, as after load-more.
	 */
	public void notifyDataSetChanged(boolean reloadStyleList) {
		if (null != mStyleAdapter) {
			if (reloadStyleList) {
				ArrayList<StyleFromMeta> listData = StyleHelper
						.parseStyleFromData(mStyleFormData);
				mStyleAdapter.setStyleList(listData);
			}
			mStyleAdapter.notifyDataSetChanged();
		}
	}

	public void setHistoryState(HistoryState historyState) {

		if (null != mStyleListView) {
			if (historyState != null) {
				int position = historyState.position;
				int y = historyState.y;
				mStyleListView.setSelectionFromTop(position, y);
			} else {
				mStyleListView.setSelectionFromTop(0, 0);
			}
		}
	}

	public void setmHistoryState(HistoryState mHistoryState) {
		this.mHistoryState = mHistoryState;
	}

	public HistoryState getmHistoryState() {
		return mHistoryState;
	}

	/**
	 * Carries one HistoryState, possibly null, alongside the superclass state.
	 */
	static public class SavedState extends BaseSavedState {
		HistoryState historyState;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel in) {
			super(in);
			ClassLoader loader = getClass().getClassLoader();
			historyState = in.readParcelable(loader);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeParcelable(historyState, flags);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/**
	 * Lets callers save and restore this layout's state directly through the same overrides.
	 */
	public Parcelable saveState() {
		return onSaveInstanceState();
	}

	public void restoreState(Parcelable p) {
		onRestoreInstanceState(p);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState ss = new SavedState(super.onSaveInstanceState());
		// This snapshot includes the adapter's per-row state, unlike the history entries made
		// during navigation.
		ss.historyState = newHistoryStateWithStyleStateInstance();
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The state must be a SavedState. Restoring only stores it; the next pullData uses it to
		// read from cache and reapply the saved position.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		mSavedState = ss;
	}

	public HistoryState newHistoryStateWithStyleStateInstance() {
		HistoryState historyState = newHistoryStateInstance();
		if (null != historyState && null != mStyleAdapter) {
			historyState.styleState = transferToObjectSparseArray(mStyleAdapter.mItemStateArray);
		}
		return historyState;
	}

	/**
	 * Parcel writes SparseArray<Object>, so row bundles are copied into one by key, skipping null
	 * values. A null or empty input gives null.
	 */
	public SparseArray<Object> transferToObjectSparseArray(
			SparseArray<Bundle> inSparse) {
		SparseArray<Object> outSparse = null;
		if (null != inSparse && inSparse.size() > 0) {
			outSparse = new SparseArray<Object>();
			int size = inSparse.size();
			for (int i = 0; i < size; i++) {
				int key = inSparse.keyAt(i);
				Bundle bundle = inSparse.get(key);
				if (bundle != null) {
					outSparse.put(key, bundle);
				}
			}
		}
		return outSparse;
	}

	/**
	 * The reverse conversion; values that are not Bundles are dropped, and a null or empty input
	 * gives null.
	 */
	private SparseArray<Bundle> transferToBundleSparseArray(
			SparseArray<Object> inSparse) {
		SparseArray<Bundle> outSparse = null;
		if (null != inSparse && inSparse.size() > 0) {
			outSparse = new SparseArray<Bundle>();
			int size = inSparse.size();
			for (int i = 0; i < size; i++) {
				int key = inSparse.keyAt(i);
				Object obj = inSparse.get(key);
				if (obj != null && obj instanceof Bundle) {
					Bundle bundle = (Bundle) obj;
					outSparse.put(key, bundle);
				}
			}
		}
		return outSparse;
	}

	/**
	 * Packs index, layer and position into one int: index 2, layer 1 and position 5 give 2<<16 |
	 * 1<<8 | 5 = 131333. The parts stay separable only while position and layer are below 256.
	 */
	public int getLayoutTabKey(int position) {
		return mCIndex << 16 | mLayer << 8 | position;
	}

	public String getTabIndexKey(int position) {
		return "item_tabindex_" + position;
	}

	public String getBaseStateKey(int position) {
		return "cIndex=" + mCIndex + ", layer=" + mLayer + ", position="
				+ position;
	}

	public final boolean containsGlobalValue(String key) {
		boolean result = false;
		if (null != mGlobalValue) {
			result = mGlobalValue.containsKey(key);
		}
		return result;
	}

	public final void removeGlobalValue(String key) {
		if (null != mGlobalValue)
			mGlobalValue.remove(key);
	}

	public final void removeAllGlobalValue() {
		if (null != mGlobalValue)
			mGlobalValue.clear();
	}

	public final void putGlobalValue(String key, int value) {
		putGlobalValue(key, value, true);
	}

	/**
	 * With override false, an existing key keeps its value and only missing keys are written.
	 */
	public void putGlobalValue(String key, int value, boolean override) {
		if (null != mGlobalValue) {
			if (!mGlobalValue.containsKey(key) || override) {
				mGlobalValue.putInt(key, value);
			}
		}
	}

	public final int getGlobalValue(String key, int defaultValue) {
		int value = defaultValue;
		if (null != mGlobalValue)
			value = mGlobalValue.getInt(key, defaultValue);
		return value;
	}

	public final void putGlobalValue(String key, boolean value) {
		putGlobalValue(key, value, true);
	}

	public void putGlobalValue(String key, boolean value, boolean override) {
		if (null != mGlobalValue) {
			if (!mGlobalValue.containsKey(key) || override) {
				mGlobalValue.putBoolean(key, value);
			}
		}
	}

	public final boolean getGlobalValue(String key, boolean defaultValue) {
		boolean value = defaultValue;
		if (null != mGlobalValue) {
			value = mGlobalValue.getBoolean(key, defaultValue);
		}
		return value;
	}

	public final void putGlobalValue(String key, Serializable value) {
		putGlobalValue(key, value, true);
	}

	public void putGlobalValue(String key, Serializable value, boolean override) {
		if (null != mGlobalValue) {
			if (!mGlobalValue.containsKey(key) || override) {
				mGlobalValue.putSerializable(key, value);
			}
		}
	}

	public final Serializable getGlobalValue(String key) {
		Serializable value = null;
		if (null != mGlobalValue)
			value = mGlobalValue.getSerializable(key);
		return value;
	}

	public int getDynamicDataIndex() {
		return StyleHelper.getDynamicDataIndex(mStyleFormData);
	}

	public void addCommunutyData(StyleForm1.DynamicEntity entity) {
		if (entity != null && null != mStyleAdapter) {
			mStyleAdapter.addCommunutyData(entity);
		}
	}

	public void showAd(View view, int position) {
		if (view != null && mNativeExpressADHelper != null) {
			mNativeExpressADHelper.showAd(view, position);
		}
	}
}

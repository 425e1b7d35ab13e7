/*
 * List view that adds an automatic load-more footer to PinnedHeaderListView. The constructors
 * chain to the three-argument one, which installs an internal scroll listener and attaches a
 * footer whose load panel starts hidden. Each scroll event is forwarded to the registered
 * OnListScrollListener; when the last item is visible, needLoadMore is true and no load is
 * pending, the panel shows, showMoreWait is set, refresh on the RefreshGroup is turned off and
 * loadMore is called. The caller must then call doFooterViewRefreshComplete, which hides the panel
 * and clears the flag and the refresh lock; until then no further load starts.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.obterix.move.R;
import com.obterix.move.view.RefreshGroup;
import com.ssk.libs.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 需要加载更多的ListView
 */
public class StyleListView extends PinnedHeaderListView {

	private OnListScrollListener mOnListScrollListener;
	private RefreshGroup mRefreshGroup;
	private View mFooter;
	/**
	 * True from a load request until doFooterViewRefreshComplete, which stops repeated requests
	 * while the list rests at the bottom.
	 */
	private boolean showMoreWait = false;
	/**
	 * False by default; the caller must set it true for reaching the end to trigger loadMore.
	 */
	public boolean needLoadMore = false;
	
	public StyleListView(Context context) {
		this(context, null);
	}

	public StyleListView(Context context, AttributeSet attrs) {
		// Supplies the platform list style as the default style attribute.
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public StyleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	public void setRefreshGroup(RefreshGroup mRefreshGroup) {
		this.mRefreshGroup = mRefreshGroup;
	}

	public void setOnListScrollListener(OnListScrollListener mOnListScrollListener) {
		this.mOnListScrollListener = mOnListScrollListener;
	}
	
	private void initData() {
		setOnScrollListener(mOnScrollListener);
		addFootLayout();
	}

	/**
	 * 添加底部更多视图
	 */
	private void addFootLayout() {
		// The footer is wrapped in a frame so it gets full-width, wrapped-height layout params
		// before it joins the list.
		FrameLayout mFooterView = new FrameLayout(getContext());
		FrameLayout.LayoutParams mFooterParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mFooter = View.inflate(getContext(), R.layout.meta_footer, null);
		mFooter.findViewById(R.id.load_panel).setVisibility(View.GONE);
		mFooterView.addView(mFooter, mFooterParams);
		addFooterView(mFooterView);
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnListScrollListener != null) {
				mOnListScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mOnListScrollListener != null) {
				mOnListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
			// The end is reached when the visible range stops at the last item, e.g. first 10 plus
			// 5 visible equals a total of 15.
			if (totalItemCount > 0
					&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
				if(!needLoadMore){
					return;
				}
				// 防止重复请求下一页
				if (showMoreWait) {
					return;
				}
				doFooterViewRefresh();
				
				//防止刷新和加载更多同时执行
				showMoreWait = true;
				if(null != mRefreshGroup){
					mRefreshGroup.setRefreshEnable(false);
				}
				// Reached only when needLoadMore is true, so a listener must be registered before
				// that flag is set.
				mOnListScrollListener.loadMore();
			}
		}
	};

	/**
	 * 执行刷新
	 */
	public void doFooterViewRefresh() {
		if (mFooter != null) {
			mFooter.findViewById(R.id.load_panel).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Must follow every loadMore, whether the page loaded or failed, or showMoreWait stays true
	 * and no later page is ever requested.
	 */
	public void doFooterViewRefreshComplete(){
		if (mFooter != null) {
			mFooter.findViewById(R.id.load_panel).setVisibility(View.GONE);
		}
		showMoreWait = false;
		if(null != mRefreshGroup){
			mRefreshGroup.setRefreshEnable(true);
		}
	}

	public static interface OnListScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);
		void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
		void loadMore();
	}
}

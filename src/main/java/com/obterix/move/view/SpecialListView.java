/*
 * Adds a loading footer to a list and asks a listener for more items once the last item scrolls
 * into view. A request needs needLoadMore set and no request already pending. When one is made,
 * the footer's load panel is shown and showMoreWait blocks further requests. Any RefreshGroup also
 * has its refresh turned off before loadMore is called. The caller ends the cycle with
 * doFooterViewRefreshComplete, which hides the panel and re-enables both.
 */
package com.obterix.move.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obterix.move.R;

/**
 * 特制ListView，滑到底增加加载中提示
 * 
 */
public class SpecialListView extends ListView {
    private View mFooter;
    private OnScrollBottomListener mOnScrollBottomListener;
    /**
     * True from a loadMore request until doFooterViewRefreshComplete, so repeated scroll callbacks
     * at the bottom trigger only one request.
     */
    private boolean showMoreWait = false;
    /**
     * Public switch the owner sets to allow load-more requests; it is false by default, so nothing
     * is requested until it is set.
     */
    public boolean needLoadMore = false;
    private RefreshGroup mRefreshGroup;

    public SpecialListView(Context context) {
        this(context, null);
    }

    public SpecialListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SpecialListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }
    
    public void setRefreshGroup(RefreshGroup group) {
    	mRefreshGroup = group;
    }
    
    private void initData() {
        setOnScrollListener(mOnScrollListener);
        addFootLayout();
    }
    
    /**
     * The inflated footer is wrapped in a FrameLayout that stays in the list, and only its load
     * panel is toggled, so the footer is added once and starts hidden.
     */
    private void addFootLayout() {
        FrameLayout mFooterView = new FrameLayout(getContext());
        FrameLayout.LayoutParams mFooterParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mFooter = View.inflate(getContext(), R.layout.meta_footer, null);
        mFooter.findViewById(R.id.load_panel).setVisibility(View.GONE);
        mFooterView.addView(mFooter, mFooterParams);
        addFooterView(mFooterView);
    }
    
    public void doFooterViewRefresh() {
        if (mFooter != null) {
            mFooter.findViewById(R.id.load_panel).setVisibility(View.VISIBLE);
        }
    }

    public void doFooterViewRefreshComplete() {
        if (mFooter != null) {
            mFooter.findViewById(R.id.load_panel).setVisibility(View.GONE);
        }
        showMoreWait = false;
        if (mRefreshGroup != null) {
        	mRefreshGroup.setRefreshEnable(true);
        }
    }

    public void setOnScrollStateListener(OnScrollBottomListener listener) {
        this.mOnScrollBottomListener = listener;
    }

    public interface OnScrollBottomListener {
        void loadMore();

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    /**
     * Scroll state changes are only forwarded; the load-more check lives in onScroll.
     */
    private OnScrollListener mOnScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOnScrollBottomListener != null) {
                mOnScrollBottomListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // The bottom is reached when the visible range ends at the total count, e.g. a first
            // item of 15 plus 5 visible gives 20 of 20. A total of 0 is excluded so an empty list
            // never requests more.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount &&
            		mOnScrollBottomListener != null && needLoadMore && !showMoreWait) {
                doFooterViewRefresh();
                showMoreWait = true;
                if(mRefreshGroup != null){
                	mRefreshGroup.setRefreshEnable(false);
                }
                mOnScrollBottomListener.loadMore();
            }
        }
    };
}

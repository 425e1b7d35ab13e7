/*
 * A ListView wrapper that can either take an existing ListView or create one, and keeps header and
 * footer views in its own lists rather than in the ListView. Exactly one of onCreate or
 * onCreateView may be called per instance; both set up the lists, inflate a load-more footer and
 * configure the list. setAdapter wraps the caller's adapter in FixedWrapperAdapter, which shares
 * the header and footer lists. A scroll listener forwards events to an external listener and asks
 * OnListExpandListener to load more when the end is reached while the load-more footer is
 * attached.
 */
package com.obterix.move.view.listview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obterix.move.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class EnhancedListViewProxy extends SuperListViewProxy {
	private ArrayList<FixedViewInfo> headerViewInfoList;
	private ArrayList<FixedViewInfo> footerViewInfoList;
	private ListView listView;
	private View footer;
	private ListAdapter listAdapter;
	private AbsListView.OnScrollListener onExternalScrollListener;
	/**
	 * Fires onLoadMore on every scroll callback in which the last item is visible, so the listener
	 * can be called several times while the end stays on screen.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onExternalScrollListener != null) {
				onExternalScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (onExternalScrollListener != null) {
				onExternalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// The footer check limits loading to when addFooter has attached the load-more footer;
			// totalItemCount > 0 keeps an empty list from triggering it.
			if (hasFooter() && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (onListExpandListener != null) {
					onListExpandListener.onLoadMore();
				}
			}
		}
	};
	private OnListExpandListener onListExpandListener;
	/**
	 * Guards creation so a second onCreate or onCreateView call throws instead of replacing the
	 * list view.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);

	@Override
	public void onCreate(Context context, ListView view) {
		if (initialized != null && !initialized.compareAndSet(false, true)) {
			throw new IllegalStateException("EnhancedListViewProxy has created!");
		}
		initData(context);
		initView(context, view);
	}

	@Override
	public ListView onCreateView(Context context) {
		if (initialized != null && !initialized.compareAndSet(false, true)) {
			throw new IllegalStateException("EnhancedListViewProxy has created!");
		}
		initData(context);
		initView(context, null);
		return listView;
	}

	private void initData(Context context) {
		this.headerViewInfoList = new ArrayList<FixedViewInfo>();
		this.footerViewInfoList = new ArrayList<FixedViewInfo>();
	}

	private void initView(Context context, ListView view) {
		initFooter(context);
		initListView(context, view);
	}

	private void initFooter(Context context) {
		footer = View.inflate(context, R.layout.meta_footer, null);
	}

	private void initListView(Context context, ListView view) {
		// A given ListView is reused and reconfigured; otherwise a new one is created from the
		// context.
		listView = view == null ? new ListView(context) : view;
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		// A transparent selector and zero cache hint keep the list from drawing its own pressed
		// and scrolling backgrounds.
		listView.setSelector(new ColorDrawable(0));
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		listView.setHeaderDividersEnabled(true);
		listView.setOnScrollListener(onScrollListener);
	}

	/**
	 * Headers and footers are recorded in the lists. They reach the screen through the wrapper,
	 * which is reinstalled after each change once an adapter has been set.
	 */
	@Override
	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	@Override
	public void addHeaderView(View view, Object data, boolean isSelectable) {
		addFixedViewInfo(view, data, isSelectable, headerViewInfoList);
		refreshAdapter();
	}

	@Override
	public void removeHeaderView(View v) {
		removeFixedViewInfo(v, headerViewInfoList);
		refreshAdapter();
	}

	@Override
	public boolean hasHeaderView(View v) {
		return hasFixedViewInfo(v, headerViewInfoList);
	}

	@Override
	public void addFooterView(View v) {
		addFooterView(v, null, true);
	}

	@Override
	public void addFooterView(View view, Object data, boolean isSelectable) {
		addFixedViewInfo(view, data, isSelectable, footerViewInfoList);
		refreshAdapter();
	}

	@Override
	public boolean hasFooterView(View v) {
		return hasFixedViewInfo(v, footerViewInfoList);
	}

	@Override
	public void removeFooterView(View v) {
		removeFixedViewInfo(v, footerViewInfoList);
		refreshAdapter();
	}

	/**
	 * Setting the same wrapper again makes the ListView re-query counts and views; the wrapper
	 * already shares the header and footer lists, so it sees the change.
	 */
	private void refreshAdapter() {
		if (listView != null && listAdapter != null) {
			listView.setAdapter(listAdapter);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		if (listView != null) {
			listView.setVisibility(visibility);
		}
	}

	@Override
	public void setSelection(int position) {
		if (listView != null) {
			listView.setSelection(position);
		}
	}

	@Override
	public void setDivider(Drawable divider) {
		if (listView != null) {
			listView.setDivider(divider);
		}
	}

	@Override
	public void setDividerHeight(int height) {
		if (listView != null) {
			listView.setDividerHeight(height);
		}
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (listView != null) {
			listView.setOnItemClickListener(listener);
		}
	}

	@Override
	public void setOnExternalScrollListener(AbsListView.OnScrollListener onScrollListener) {
		onExternalScrollListener = onScrollListener;
	}

	@Override
	public void setOnListExpandListener(OnListExpandListener onListExpandListener) {
		this.onListExpandListener = onListExpandListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Before creation there is no list view, so the adapter is dropped.
		if (listView != null) {
			if (adapter != null) {
				// The wrapper receives the lists themselves, so later header and footer changes
				// show up after refreshAdapter.
				listAdapter = new FixedWrapperAdapter(adapter, headerViewInfoList, footerViewInfoList);
			} else {
				listAdapter = null;
			}
			listView.setAdapter(listAdapter);
		}
	}

	@Override
	public boolean hasFooter() {
		// Checks the ListView's own footer count, which the load-more footer uses, not
		// footerViewInfoList.
		return listView != null && listView.getFooterViewsCount() != 0 && footer != null;
	}

	@Override
	public void addFooter() {
		// Adds the load-more footer only when the ListView has no footer yet, so repeated calls
		// add it once.
		if (listView != null && listView.getFooterViewsCount() == 0 && footer != null) {
			listView.addFooterView(footer);
		}
	}

	@Override
	public void removeFooter() {
		if (listView != null && listView.getFooterViewsCount() != 0 && footer != null) {
			listView.removeFooterView(footer);
		}
	}
}

/*
 * A list adapter that places fixed header views before the wrapped adapter's items and fixed
 * footer views after them. Positions are resolved in that order: for 2 headers, 5 items and 1
 * footer the count is 8, position 1 is header 1, position 2 is item 0, and position 7 gives
 * adjusted position 5, which equals the item count, so footer 0. The header and footer lists are
 * shared with the caller, and fixed views report the header-or-footer view type so they are kept
 * out of view recycling. Observers and filtering go straight to the wrapped adapter.
 */
package com.obterix.move.view.listview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public class FixedWrapperAdapter implements WrapperListAdapter, Filterable {
	private ArrayList<FixedViewInfo> headerViewInfoList;
	private ArrayList<FixedViewInfo> footerViewInfoList;
	private ListAdapter listAdapter;
	private boolean isFilterable;
	/**
	 * Computed at construction and after removeHeader or removeFooter; entries added to the shared
	 * lists later are not reflected here.
	 */
	private boolean areAllFixedViewsSelectable;

	public FixedWrapperAdapter(ListAdapter adapter, ArrayList<FixedViewInfo> headerViewInfos,
			ArrayList<FixedViewInfo> footerViewInfos) {
		this.listAdapter = adapter;
		this.isFilterable = adapter instanceof Filterable;
		headerViewInfoList = headerViewInfos;
		footerViewInfoList = footerViewInfos;
		areAllFixedViewsSelectable = areAllListInfosSelectable(headerViewInfoList)
				&& areAllListInfosSelectable(footerViewInfoList);
	}

	public int getHeaderCount() {
		return headerViewInfoList == null ? 0 : headerViewInfoList.size();
	}

	public int getFooterCount() {
		return footerViewInfoList == null ? 0 : footerViewInfoList.size();
	}

	@Override
	public boolean isEmpty() {
		// Headers and footers do not count, so a wrapper holding only fixed views still reports
		// empty.
		return listAdapter == null || listAdapter.isEmpty();
	}

	private boolean areAllListInfosSelectable(ArrayList<FixedViewInfo> infos) {
		boolean result = true;
		if (infos != null) {
			for (FixedViewInfo info : infos) {
				// Any single unselectable entry makes the result false; a null list counts as all
				// selectable.
				if (!info.isSelectable) {
					result = false;
				}
			}
		}
		return result;
	}

	public boolean removeHeader(View v) {
		boolean result = false;
		for (int i = 0; i < headerViewInfoList.size(); i++) {
			FixedViewInfo info = headerViewInfoList.get(i);
			// Matches by identity, not equals.
			if (info.view == v) {
				headerViewInfoList.remove(i);
				areAllFixedViewsSelectable = areAllListInfosSelectable(headerViewInfoList)
						&& areAllListInfosSelectable(footerViewInfoList);
				result = true;
			}
		}
		return result;
	}

	public boolean removeFooter(View v) {
		boolean result = false;
		for (int i = 0; i < footerViewInfoList.size(); i++) {
			FixedViewInfo info = footerViewInfoList.get(i);
			if (info.view == v) {
				footerViewInfoList.remove(i);
				areAllFixedViewsSelectable = areAllListInfosSelectable(headerViewInfoList)
						&& areAllListInfosSelectable(footerViewInfoList);
				result = true;
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (listAdapter != null) {
			count = getFooterCount() + getHeaderCount() + listAdapter.getCount();
		} else {
			count = getFooterCount() + getHeaderCount();
		}
		return count;
	}

	@Override
	public boolean areAllItemsEnabled() {
		boolean result = true;
		if (listAdapter != null) {
			// False as soon as any fixed view or any wrapped item is disabled.
			if (areAllFixedViewsSelectable && listAdapter.areAllItemsEnabled()) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public boolean isEnabled(int position) {
		// With no wrapped adapter, positions at or past the headers stay enabled by default.
		boolean result = true;
		int numHeaders = getHeaderCount();
		if (listAdapter != null && position >= numHeaders) {
			int adjPosition = position - numHeaders;
			int adapterCount = listAdapter.getCount();
			if (adjPosition >= adapterCount && footerViewInfoList != null) {
				result = footerViewInfoList.get(adjPosition - adapterCount).isSelectable;
			} else {
				result = listAdapter.isEnabled(adjPosition);
			}
		} else if (position < numHeaders && headerViewInfoList != null) {
			result = headerViewInfoList.get(position).isSelectable;
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		int numHeaders = getHeaderCount();
		if (listAdapter != null && position >= numHeaders) {
			int adjPosition = position - numHeaders;
			int adapterCount = listAdapter.getCount();
			if (adjPosition >= adapterCount && footerViewInfoList != null) {
				object = footerViewInfoList.get(adjPosition - adapterCount).data;
			} else {
				object = listAdapter.getItem(adjPosition);
			}
		} else if (position < numHeaders && headerViewInfoList != null) {
			object = headerViewInfoList.get(position).data;
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// Headers and footers get -1, since only wrapped items have ids.
		long itemId = -1;
		int headerCount = getHeaderCount();
		if (listAdapter != null && position >= headerCount) {
			int adjPosition = position - headerCount;
			int adapterCount = listAdapter.getCount();
			if (adjPosition < adapterCount) {
				itemId = listAdapter.getItemId(adjPosition);
			}
		}
		return itemId;
	}

	@Override
	public boolean hasStableIds() {
		boolean result = false;
		if (listAdapter != null) {
			result = listAdapter.hasStableIds();
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int headerCount = getHeaderCount();
		if (listAdapter != null && position >= headerCount) {
			int adjPosition = position - headerCount;
			int adapterCount = listAdapter.getCount();
			if (adjPosition >= adapterCount) {
				if (footerViewInfoList != null) {
					view = footerViewInfoList.get(adjPosition - adapterCount).view;
				}
			} else {
				view = listAdapter.getView(adjPosition, convertView, parent);
			}
		} else if (position < headerCount) {
			view = headerViewInfoList.get(position).view;
		}
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// Fixed views keep this type, which tells the ListView not to recycle them into wrapped
		// item rows.
		int viewType = AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		int headerCount = getHeaderCount();
		if (listAdapter != null && position >= headerCount) {
			int adjPosition = position - headerCount;
			int adapterCount = listAdapter.getCount();
			if (adjPosition < adapterCount) {
				viewType = listAdapter.getItemViewType(adjPosition);
			}
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Only the wrapped adapter's types are counted; the header-or-footer type is not one of
		// them.
		int viewTypeCount = 1;
		if (listAdapter != null) {
			viewTypeCount = listAdapter.getViewTypeCount();
		}
		return viewTypeCount;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (listAdapter != null) {
			// Observers are attached to the wrapped adapter, so its data change notifications
			// reach the list directly.
			listAdapter.registerDataSetObserver(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (listAdapter != null) {
			listAdapter.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public Filter getFilter() {
		// Null when the wrapped adapter is not Filterable.
		Filter filter = null;
		if (isFilterable) {
			filter = ((Filterable) listAdapter).getFilter();
		}
		return filter;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return listAdapter;
	}
}

/*
 * Operations a list proxy exposes: divider and selection settings, click, scroll and load-more
 * listeners, an adapter, and two kinds of footers, managed header and footer views plus one
 * load-more footer controlled by hasFooter, addFooter and removeFooter.
 */
package com.obterix.move.view.listview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public interface ListViewProxy extends ViewProxy<ListView> {
	void setDivider(Drawable divider);

	void setDividerHeight(int height);

	void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

	void setOnExternalScrollListener(AbsListView.OnScrollListener onScrollListener);

	/**
	 * Called when the list is scrolled to its end while the load-more footer is attached.
	 */
	void setOnListExpandListener(OnListExpandListener listExpandListener);

	void setAdapter(ListAdapter adapter);

	void setSelection(int position);

	void addHeaderView(View v);

	void addHeaderView(View view, Object data, boolean isSelectable);

	void removeHeaderView(View v);

	boolean hasHeaderView(View v);

	void addFooterView(View v);

	void addFooterView(View view, Object data, boolean isSelectable);

	boolean hasFooterView(View v);

	void removeFooterView(View v);

	boolean hasFooter();

	void addFooter();

	void removeFooter();
}

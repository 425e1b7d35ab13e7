/*
 * Callback asking the owner to load the next page.
 */
package com.obterix.move.view.listview;

public interface OnListExpandListener {
	void onLoadMore();
}

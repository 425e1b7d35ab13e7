package com.alibaba.mobileim.kit.common;

import android.widget.BaseAdapter;

/**
 * Stand-in for the OpenIM SDK's YWAsyncBaseAdapter (see com.alibaba.mobileim.YWAPI): an adapter
 * whose rows load something (contact heads) after the list is redrawn.
 */
public abstract class YWAsyncBaseAdapter extends BaseAdapter {

	/** starts the loading for the rows shown */
	public abstract void loadAsyncTask();

	/** redraws the list, then starts the loading */
	public void notifyDataSetChangedWithAsyncLoad() {
		notifyDataSetChanged();
		loadAsyncTask();
	}
}

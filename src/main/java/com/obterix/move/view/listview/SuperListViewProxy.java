/*
 * Helpers for subclasses that keep header or footer views as lists of FixedViewInfo. Adding
 * appends a record, removing drops the first record holding that view, and the check reports
 * whether one exists. Each helper does nothing, or answers false, for a null list.
 */
package com.obterix.move.view.listview;

import android.view.View;

import java.util.ArrayList;

/**
 * Keeps header and footer views in lists of FixedViewInfo for its subclasses.
 */
public abstract class SuperListViewProxy implements ListViewProxy {

	protected void addFixedViewInfo(View view, Object data, boolean isSelectable, ArrayList<FixedViewInfo> infos) {
		if (infos == null) {
			return;
		}
		FixedViewInfo info = new FixedViewInfo();
		info.view = view;
		info.data = data;
		info.isSelectable = isSelectable;
		infos.add(info);
	}

	protected void removeFixedViewInfo(View view, ArrayList<FixedViewInfo> infos) {
		if (infos == null) {
			return;
		}
		for (int i = 0; i < infos.size(); i++) {
			// Views are compared by identity, not with equals.
			if (infos.get(i).view == view) {
				infos.remove(i);
				return;
			}
		}
	}

	protected boolean hasFixedViewInfo(View view, ArrayList<FixedViewInfo> infos) {
		if (infos != null) {
			for (FixedViewInfo info : infos) {
				if (info.view == view) {
					return true;
				}
			}
		}
		return false;
	}
}

package com.obterix.move.view.listview;

import android.view.View;

/**
 * A header or footer view kept by a list proxy, with its item data and whether it can be selected.
 */
public class FixedViewInfo {
	public View view;
	public Object data;
	public boolean isSelectable;
}

package com.obterix.move.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of a multi-column (Pinterest-like) list: its children show the adapter's items from
 * mFirstPosition on.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {
	/** adapter position of the first child */
	protected int mFirstPosition = 0;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	public int getCount() {
		T adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}
}

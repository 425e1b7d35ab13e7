package com.obterix.move.view;

import android.view.View;
import android.view.ViewGroup;

import lexun.android.support.v4.view.PagerAdapter;

/**
 * to make a pager can infinite loop, while yield another pager, but needn't
 * real infinite changed.
 */
public class CirclePagerAdapter extends PagerAdapter {

	private PagerAdapter mInnerAdapter;

	public CirclePagerAdapter(PagerAdapter pagerAdapter) {
		mInnerAdapter = pagerAdapter;
	}

	@Override
	public int getCount() {
		// With more than one inner page, a copy of the last page goes at position 0 and a copy of
		// the first at the end, so n pages become n+2. With 0 or 1 pages the count passes through.
		return mInnerAdapter.getCount() > 1 ? mInnerAdapter.getCount() + 2 : mInnerAdapter.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 inner pages, outer positions 0,1,2,3,4 map to inner 2,0,1,2,0.
		return position == 0 ? 
			   mInnerAdapter.instantiateItem(container, mInnerAdapter.getCount() - 1)
			   : position == (mInnerAdapter.getCount() + 1) ? 
					   mInnerAdapter.instantiateItem(container, 0)
					   :  mInnerAdapter.instantiateItem(container, position - 1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Outer positions are mapped to inner positions the same way as in instantiateItem.
		int count = mInnerAdapter.getCount();
		int innerPosition = position == 0 ? count - 1 : position == (count + 1) ? 0 : position - 1;
		mInnerAdapter.destroyItem(container, innerPosition, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return mInnerAdapter.isViewFromObject(view, object);
	}
	
	@Override
	public void notifyDataSetChanged() {
		mInnerAdapter.notifyDataSetChanged();
		super.notifyDataSetChanged();
	}
}

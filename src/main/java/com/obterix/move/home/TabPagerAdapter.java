/*
 * Backs a tabbed ViewPager with a caller-supplied list of ItemFragment pages, returning the
 * fragment at each position.
 */
package com.obterix.move.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页签 ViewPager 的 Fragment 适配器
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	private List<ItemFragment> mFragmentList;

	public TabPagerAdapter(FragmentManager fm, List<ItemFragment> fragmentList) {
		super(fm);
		mFragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages here rather than failing, while getItem has no such guard.
		return mFragmentList == null ? 0 : mFragmentList.size();
	}
}

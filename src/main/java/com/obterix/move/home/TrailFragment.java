/*
 * Shows three community-list pages in a pager under three tabs. Each page is an ItemFragment built
 * from the same list URL with a different sid. The list order (0 challenge, 1 nearby, 2 follow)
 * ties together the tabs, the pager positions and refreshChallenge, and clicks and swipes both go
 * through updateTopBar. The fragment also forwards refresh and style-update calls to each page's
 * fragment.
 */
package com.obterix.move.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.style.BaseStyleActivity;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class TrailFragment extends BaseFragment implements View.OnClickListener {

	private View topBar;
	private View tabChallenge;
	private View tabNearby;
	private View tabFollow;
	public HomeActivity mActivity;
	private ViewPager viewPager;
	private List<ItemFragment> mFragmentList;
	
	public void setActivity(HomeActivity activity) {
		mActivity = activity;
		PAGE_NAME = "TrailFragment";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_trail, container, false);
		SystemBarHelper.adjustTopHeight(contentView.findViewById(R.id.top_line));
		// The static HomeActivity instance overrides the one from setActivity; onUpdateData and
		// onUpdateView pass it on.
		mActivity = HomeActivity.mHomeActivity;
		initData();
		initView();
		return contentView;
	}
	
	private void initData() {
		mFragmentList = new ArrayList<ItemFragment>();
		// Appending a sid parameter to the shared list URL gives each page its own request: sid
		// 11, 3 and 4 for positions 0, 1 and 2.
		mFragmentList.add(ItemFragment.newInstance(RequestConst.URL_COMMUNITY_LIST + "&sid=11"));
		mFragmentList.add(ItemFragment.newInstance(RequestConst.URL_COMMUNITY_LIST + "&sid=3"));
		mFragmentList.add(ItemFragment.newInstance(RequestConst.URL_COMMUNITY_LIST + "&sid=4"));
	}
	
	private void initView() {
		topBar = contentView.findViewById(R.id.topBar);
		tabChallenge = contentView.findViewById(R.id.tab_challenge);
		tabChallenge.setOnClickListener(this);
		tabNearby = contentView.findViewById(R.id.tab_nearby);
		tabNearby.setOnClickListener(this);
		tabFollow = contentView.findViewById(R.id.tab_follow);
		tabFollow.setOnClickListener(this);
		updateTopBar(0);
		
		initViewPager();
	}
	
	private void initViewPager() {
		viewPager = (ViewPager)contentView.findViewById(R.id.viewpager);
		// The child fragment manager ties the pages' lifecycle to this fragment. mFragmentList
		// must already be filled, which initData does before initView.
		viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), mFragmentList));
		viewPager.setCurrentItem(0);
		// With three pages and a limit of 1, the middle page keeps both neighbours alive, while an
		// end page keeps only one.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					updateTopBar(position);
					
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				@Override
				public void onPageScrollStateChanged(int state) {				
				}
			});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.onPageStart(PAGE_NAME);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsHelper.onPageEnd(PAGE_NAME);		
	}
	
	@Override
	public void onDestroy() {
		// Detaches the pager views, then calls onDestroy on each ItemFragment directly and clears
		// the list. Later refresh and update calls then see null and do nothing.
		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager = null;
		}
		if (mFragmentList != null) {
			for (int i = 0; i < mFragmentList.size(); i++) {
				ItemFragment itemFragment = mFragmentList.get(i);
				itemFragment.onDestroy();
			}
			mFragmentList.clear();
			mFragmentList = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tab_challenge:
			viewPager.setCurrentItem(0);
			updateTopBar(0);
			break;
		case R.id.tab_nearby:
			viewPager.setCurrentItem(1);
			updateTopBar(1);
			break;
		case R.id.tab_follow:
			viewPager.setCurrentItem(2);
			updateTopBar(2);
			break;
		}
	}
	
	/**
	 * Index 0 to 2 selects the matching tab; any other value clears all three.
	 */
	private void updateTopBar(int index) {
		tabChallenge.setSelected(index==0);
		tabNearby.setSelected(index==1);
		tabFollow.setSelected(index==2);
	}
	
	public void refresh() {
		if (mFragmentList != null) {
			for (int i = 0; i < mFragmentList.size(); i++) {
				if (mFragmentList.get(i) != null) {
					mFragmentList.get(i).refreshData();
				}
			}
		}
	}
	
	public void refreshChallenge() {
		// Refreshes only the first page, the challenge tab, when it exists.
		if (mFragmentList != null && !mFragmentList.isEmpty() && mFragmentList.get(0) != null) {
			mFragmentList.get(0).refreshData();
		}
	}
	
	/**
	 * Each page's mStyleLayout gets the same bundle. An exception from any page stops the loop and
	 * reaches the caller, leaving later pages unchanged.
	 */
	public void onUpdateData(Bundle bundle) throws Exception {
		if (mFragmentList != null) {
			for (int i = 0; i < mFragmentList.size(); i++) {
				ItemFragment itemFragment = mFragmentList.get(i);
				BaseStyleActivity.updateData(mActivity, bundle, itemFragment.mStyleLayout);
			}
		}
	}
	
	/**
	 * Runs the same loop as onUpdateData, but applies the bundle to the page views through
	 * updateView.
	 */
	public void onUpdateView(Bundle bundle) throws Exception {
		if (mFragmentList != null) {
			for (int i = 0; i < mFragmentList.size(); i++) {
				ItemFragment itemFragment = mFragmentList.get(i);
				BaseStyleActivity.updateView(mActivity, bundle, itemFragment.mStyleLayout);
			}
		}
	}
	
}

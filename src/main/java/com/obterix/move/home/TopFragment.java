/*
 * Hosts a page pager under a two-tab header inside HomeActivity. The adapter reports one page: the
 * knight view built by TopPageView from the activity's data and drawable pullers. Tab clicks and
 * page swipes both go through updateTopBar, which keeps the tab selection in step with the current
 * page. refresh asks any existing page views to reload.
 */
package com.obterix.move.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterix.move.R;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.AnalyticsHelper;

import lexun.android.support.v4.view.PagerAdapter;
import lexun.android.support.v4.view.ViewPager;

public class TopFragment extends BaseFragment implements View.OnClickListener {

	private View topBar;
	private View topKnight;
	private View topFleet;
	public HomeActivity mActivity;
	private ViewPager viewPager;
	private View pageKnight;
	private View pageFleet;
	private TopPageView knightPageView;
	private TopPageView fleetPageView;
	
	public void setActivity(HomeActivity activity) {
		mActivity = activity;		
		// Sets the analytics page name that onResume and onPause report.
		PAGE_NAME = "TopFragment";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_top, container, false);
		SystemBarHelper.adjustTopHeight(contentView.findViewById(R.id.top_line));
		// The static HomeActivity instance replaces any activity given to setActivity, so it must
		// exist before the view is created. Its mDataPullover and mDrawablePullover are handed to
		// TopPageView in initView.
		mActivity = HomeActivity.mHomeActivity;
		initData();
		initView();
		pullData();
		return contentView;
	}
	
	private void initData() {
		
	}
	
	private void initView() {
		topBar = contentView.findViewById(R.id.topBar);
		// The header bar is hidden, yet its two tabs still get click listeners and selection
		// state.
		topBar.setVisibility(View.GONE);
		topKnight = contentView.findViewById(R.id.top_knight);
		topKnight.setOnClickListener(this);
		topFleet = contentView.findViewById(R.id.top_fleet);
		topFleet.setOnClickListener(this);
		// Page 0 starts selected, matching the pager's first page.
		updateTopBar(0);
		
		viewPager = (ViewPager)contentView.findViewById(R.id.viewpager);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);		
		viewPager.updateOffscreenPageLimit(1);
		viewPager.setDampingSupport(false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTopBar(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {				
			}
		});
		
		knightPageView = new TopPageView(mActivity, TopPageView.PAGE_VIEW_KNIGHT, mActivity.mDataPullover, mActivity.mDrawablePullover);
		pageKnight = knightPageView.getView();
	}
	
	public void pullData() {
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
		// Views are detached and the pager reference dropped before super.onDestroy runs.
		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.top_knight:
			viewPager.setCurrentItem(0);
			updateTopBar(0);
			break;
		case R.id.top_fleet:
			viewPager.setCurrentItem(1);
			updateTopBar(1);
			break;
		}
	}
	
	/**
	 * Index 0 selects the knight tab and 1 the fleet tab; any other value clears both.
	 */
	private void updateTopBar(int index) {
		topKnight.setSelected(index==0);
		topFleet.setSelected(index==1);
	}
	
	public void refresh() {
		if (knightPageView != null) {
			// Each existing page view reloads with the arguments (false, true), and a null view is
			// skipped.
			knightPageView.pullData(false, true);
		}
			
		if (fleetPageView != null) {
			fleetPageView.pullData(false, true);
		}
	}
	
	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a reference comparison
			// is enough.
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever the data set is
			// reported changed.
			return PagerAdapter.POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			// Only the knight page is counted.
			return 1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes a view added by instantiateItem; any other object is ignored.
			if (object != null && object instanceof View) {
				View view = (View)object;
				container.removeView(view);
				
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = null;
			// Position 0 adds pageKnight to the container. Any other position returns null and
			// adds nothing.
			switch (position) {
			case 0:
				container.addView(pageKnight);
				object = pageKnight;
				break;
			}
			return object;
		}
		
	}

}

/*
 * Community tab of the home screen: a ViewPager of two ItemFragment lists, the hot feed at index 0
 * and the dynamic feed at index 1. Two tab views drive the pager, and updateTopBar keeps their
 * selected state in step with the page. onCreateView builds the lists and MsgHelper in initData
 * before initView wires the views, then sets hasInit. gotoFollowTab and addCommunutyData are
 * deferred through a Handler so they still find the pager right after creation. refresh,
 * onUpdateData and onUpdateView fan out to every child list.
 */
package com.obterix.move.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.image.selector.ImageSelectorActivity;
import com.obterix.move.invite.InviteActivity;
import com.obterix.move.msg.MsgHelper;
import com.obterix.move.style.BaseStyleActivity;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.AnalyticsHelper;
import com.obterix.move.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ResourceType")
public class CommunityFragment extends BaseFragment implements View.OnClickListener {
	public HomeActivity mActivity;
	private List<ItemFragment> mFragmentList;// fragment list
	private ViewPager viewPager;
	private View topBar;
	private View btnRelease;
	private View btnReleasePoint;

	private MsgHelper mMsgHelper;
	private boolean hasInit = false;

	private View tabHot;
	private View tabDynamic;

	public void setActivity(HomeActivity mActivity) {
		this.mActivity = mActivity;
		this.PAGE_NAME = "CommunityFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_community, container,
				false);
		SystemBarHelper.adjustTopHeight(contentView.findViewById(R.id.top_line));
		// Taken from the static HomeActivity instance, so MsgHelper and the click targets use it
		// even if setActivity was never called.
		mActivity = HomeActivity.mHomeActivity;
		initData();
		initView();
		hasInit = true;
		return contentView;
	}

	/**
	 * initialization data
	 */
	private void initData() {
		mFragmentList = new ArrayList<ItemFragment>();
		// Both lists use one endpoint and differ only in sid: 14 for the hot tab at index 0, 1 for
		// the dynamic tab at index 1; the indices used elsewhere rely on this order.
		mFragmentList.add(ItemFragment
				.newInstance(RequestConst.URL_COMMUNITY_LIST + "&sid=14"));
		mFragmentList.add(ItemFragment.newInstance(
				RequestConst.URL_COMMUNITY_LIST + "&sid=1"));
		mMsgHelper = new MsgHelper(mActivity);
	}

	/**
	 * interface initialization
	 */
	private void initView() {
		contentView.findViewById(R.id.btn_invite).setOnClickListener(this);
		topBar = contentView.findViewById(R.id.topBar);
		tabHot = contentView.findViewById(R.id.tab_hot);
		tabHot.setOnClickListener(this);
		tabDynamic = contentView.findViewById(R.id.tab_dynamic);
		tabDynamic.setOnClickListener(this);
		mMsgHelper.initView(contentView);
		btnRelease = contentView.findViewById(R.id.btn_release);
		btnRelease.setOnClickListener(this);
		btnReleasePoint = contentView.findViewById(R.id.btn_release_point);
		// The red point stays hidden once the release button has been tapped, because onClick
		// records release_point as shown.
		btnReleasePoint.setVisibility(PreferenceUtils
				.hasShow(PreferenceUtils.ShowType.release_point) ? View.GONE
				: View.VISIBLE);
		initViewPager();
	}

	/** initialize viewpager */
	private void initViewPager() {
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		viewPager.setAdapter(new TabPagerAdapter(this.getChildFragmentManager(),
				mFragmentList));
		// Opens on the dynamic tab; the highlight is set by hand because the page listener is not
		// attached yet.
		viewPager.setCurrentItem(1);
		updateTopBar(1);
		// With a limit of 1 and only two pages, the page not on screen keeps its view.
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
		hasInit = false;
		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager = null;
		}
		if (mFragmentList != null) {
			ItemFragment itemFragment;
			for (int i = 0; i < mFragmentList.size(); i++) {
				itemFragment = mFragmentList.get(i);
				// Children are destroyed by hand before the list is dropped; with viewPager and
				// mFragmentList null, deferred handlers then return early.
				itemFragment.onDestroy();
			}
			mFragmentList.clear();
			mFragmentList = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_hot:
			viewPager.setCurrentItem(0);
			updateTopBar(0);
			break;
		case R.id.tab_dynamic:
			viewPager.setCurrentItem(1);
			updateTopBar(1);
			break;
		case R.id.btn_invite:
			startActivity(new Intent(mActivity, InviteActivity.class));
			break;
		case R.id.btn_release:
			PreferenceUtils.setShowState(PreferenceUtils.ShowType.release_point, true);
			btnReleasePoint.setVisibility(View.GONE);
			ImageSelectorActivity.start(mActivity, null, null, false);
			break;
		}
	}

	/** update title bar */
	private void updateTopBar(int index) {
		// Any index other than 0 or 1 clears both tabs.
		tabHot.setSelected(index == 0);
		tabDynamic.setSelected(index == 1);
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

	/**
	 * 将数据更新到各子项fragment
	 * 
	 * @param bundle
	 */
	public void onUpdateData(Bundle bundle) throws Exception{
		// Each child's mStyleLayout gets the same bundle; an exception from one child stops the
		// loop and reaches the caller.
		if (mFragmentList != null) {
			ItemFragment itemFragment;
			for (int i = 0; i < mFragmentList.size(); i++) {
				itemFragment = mFragmentList.get(i);
				BaseStyleActivity.updateData(mActivity, bundle,
						itemFragment.mStyleLayout);
			}
		}
	}

	/**
	 * 更新各子项fragment的视图
	 * 
	 * @param bundle
	 */
	public void onUpdateView(Bundle bundle) throws Exception {
		if (mFragmentList != null) {
			ItemFragment itemFragment;
			for (int i = 0; i < mFragmentList.size(); i++) {
				itemFragment = mFragmentList.get(i);
				BaseStyleActivity.updateView(mActivity, bundle,
						itemFragment.mStyleLayout);
			}
		}
	}

	/** 切换到关注页 */
	public void gotoFollowTab() {
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one. The delay is 10 ms once the view exists and 1000 ms otherwise, giving onCreateView
		// time to build the pager; e.g. a call made before creation waits a second.
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (viewPager == null)
					return;
				viewPager.setCurrentItem(1);
				updateTopBar(1);
				if (mFragmentList == null || mFragmentList.isEmpty()
						|| mFragmentList.get(1) == null)
					return;
				mFragmentList.get(1).gotoFollowTab();
			};

		}.sendEmptyMessageDelayed(0, hasInit ? 10 : 1000);
	}

	/**
	 * 动态列表添加数据
	 * 
	 * @param mDynamicEntity
	 * @param isArticle
	 */
	public void addCommunutyData(final StyleForm1.DynamicEntity mDynamicEntity,
			final boolean isArticle) {
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Articles go into the dynamic list without moving the pager; other entries switch
				// to the dynamic tab first.
				if (!isArticle) {
					if (viewPager == null)
						return;
					viewPager.setCurrentItem(1);
					updateTopBar(1);
				}
				if (mFragmentList == null || mFragmentList.isEmpty()
						|| mDynamicEntity == null
						|| mFragmentList.get(1) == null)
					return;
				mFragmentList.get(1).addCommunutyData(mDynamicEntity);
			}

		}.sendEmptyMessageDelayed(0, hasInit ? 10 : 1000);
	}

	public void setMsgCount() {
		// mMsgHelper exists only after onCreateView has run initData.
		mMsgHelper.setMsgCount();
	}

	public void clickMsgCount() {
		mMsgHelper.clickMsgCount();
	}
}

/*
 * Account tab of the home screen: it inflates the account layout and hands it to an
 * AccountCenterHelper. The helper is fed with the HomeActivity's pullovers, its style observer and
 * the session user id. Refreshes and activity results are then forwarded to that helper. A static
 * flag on HomeActivity, set through needRefresh, makes the next onResume pull fresh data once.
 */
package com.obterix.move.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterix.move.R;
import com.obterix.move.account.AccountCenterHelper;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.umeng.AnalyticsHelper;

@SuppressWarnings("ResourceType")
public class AccountFragment extends BaseFragment {
	public HomeActivity mActivity;
	private AccountCenterHelper mAccountCenterHelper;

	public void setActivity(HomeActivity mActivity) {
		this.mActivity = mActivity;
		this.PAGE_NAME = "AccountFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_account, container,
				false);
		// The static HomeActivity instance replaces whatever setActivity stored, so
		// HomeActivity.mHomeActivity must be set before this view is created.
		mActivity = HomeActivity.mHomeActivity;
		mAccountCenterHelper = new AccountCenterHelper(mActivity, contentView,
				true);
		mAccountCenterHelper.onCreate(mActivity.mDataPullover,
				mActivity.mDrawablePullover, mActivity.mStyleDrawableObserver,
				SessionManage.getUserId());
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.onPageStart(PAGE_NAME);
		// The flag is cleared after the pull, so several needRefresh calls before one resume cause
		// a single pull.
		if (HomeActivity.needUpdateAccountCenter) {
			mAccountCenterHelper.onResumePull();
			HomeActivity.needUpdateAccountCenter = false;
		}
	}

	public static void needRefresh() {
		HomeActivity.needUpdateAccountCenter = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsHelper.onPageEnd(PAGE_NAME);
	}

	@Override
	public void onDestroy() {
		if (mAccountCenterHelper != null) {
			// Once the helper is null, pullData and onActivityResult do nothing.
			mAccountCenterHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * 刷新数据
	 */
	public void pullData() {
		if (mAccountCenterHelper != null) {
			mAccountCenterHelper.pullData(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mAccountCenterHelper != null) {
			mAccountCenterHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

}

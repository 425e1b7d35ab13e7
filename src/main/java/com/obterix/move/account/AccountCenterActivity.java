/*
 * Hosts the personal center screen for the uid passed in the intent, giving the inflated layout
 * and the pullers it creates to AccountCenterHelper. gotoAccountCenter is the entry point and
 * starts nothing when the context is null or the uid empty. The static needUpdate flag lets other
 * code ask for one re-pull on the next resume, and onDestroy releases the pullers and the
 * observer.
 */
package com.obterix.move.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.systembar.SystemBarHelper;

/**
 * 个人中心
 * 
 */
public class AccountCenterActivity extends BaseActivity {

	public static final String PARAMS_UID =  "uid";
	
	/**
	 * Static, so shared by every instance; onResume clears it after one onResumePull, so each set
	 * triggers at most one refresh.
	 */
	public static boolean needUpdate = false;

	private DataPullover mDataPullover;

	private DrawablePullover mDrawablePullover;
	
	private StyleDrawableObserver mStyleDrawableObserver;
	
	private AccountCenterHelper mAccountCenterHelper;
	
	public static void gotoAccountCenter(Context mContext, 
			String uid) {
		if (mContext != null
				&& !TextUtils.isEmpty(uid)) {
			Intent intent = new Intent(mContext, AccountCenterActivity.class);
			intent.putExtra(PARAMS_UID, uid);
			mContext.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated by hand so the same root view goes both to setContentView and to
		// AccountCenterHelper.
		View view = View.inflate(this, R.layout.fragment_account, null);
		setContentView(view);
		SystemBarHelper.setSystemBarTransparent(this);

		mAccountCenterHelper = new AccountCenterHelper(this, view, false);
		mDataPullover = new DataPullover();
		mDrawablePullover = new DrawablePullover();
		mStyleDrawableObserver = StyleDrawableObserver.newInstance();
		mAccountCenterHelper.onCreate(mDataPullover, mDrawablePullover,
				mStyleDrawableObserver, getIntent().getStringExtra(PARAMS_UID));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needUpdate) {
			mAccountCenterHelper.onResumePull();
			needUpdate = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		} 
		// The drawable puller releases its holder cache and resources before it is destroyed and
		// nulled.
		if (mDrawablePullover != null) {
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}
		if (mStyleDrawableObserver != null) {
			mStyleDrawableObserver.destroy();
			mStyleDrawableObserver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper sees the result before the base class does.
		if (mAccountCenterHelper != null) {
			mAccountCenterHelper.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

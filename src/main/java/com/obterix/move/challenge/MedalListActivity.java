/*
 * Shows one user's medals, either the expired set or the current set, picked by an intent flag
 * that defaults to expired. onCreate reads the extras and builds the data, image and style
 * loaders. It hands them, with a progress-bar listener, to MedalListHelper, which does the paging,
 * requests and grid building inside the medal panel. Pull-down reloads page one and pull-up asks
 * the helper for the next page. onDestroy releases the three loaders that this activity created.
 */
package com.obterix.move.challenge;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.RefreshGroup;

public class MedalListActivity extends BaseActivity implements View.OnClickListener {
	/**标记过期*/
	public static final String PARAMS_IS_OVERDUE = "is_overdue";
	/**用户uid*/
	public static final String PARAMS_USER_ID = "user_id";
	
	/**网络接口数据获取*/
	private DataPullover mDataPullover;
	/**图片获取*/
	private DrawablePullover mDrawablePullover;
	/**样式改变接口*/
	private StyleDrawableObserver mStyleDrawableObserver;
	
	private String uid;//用户uid
	private boolean isOverdue = true;//是否过期
	private int medalType = MedalListHelper.MEDAL_TYPE_OVERDUE;//默认类型-过期
	private ProgressBar progressBar;//顶部进度条
	private MetaRefreshGroup refreshGroup;//列表顶层刷新布局
	private LinearLayout medalPanel;//列表显示布局
	private MedalListHelper mMedalListHelper;//数据页面显示辅助器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal_list);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		// The order matters: initData creates the helper, and initView then gives it the
		// container. pullList returns early while that container is null, so calling pullData
		// first would quietly send no request.
		initData();
		initView();
		pullData();
	}
	
	/**初始化数据*/
	private void initData() {
		// A missing extra reads as true, so callers must pass false explicitly to get the current
		// medals instead of the expired ones.
		isOverdue = getIntent().getBooleanExtra(PARAMS_IS_OVERDUE, true);
		uid = getIntent().getStringExtra(PARAMS_USER_ID);
		
		medalType = isOverdue ? MedalListHelper.MEDAL_TYPE_OVERDUE : MedalListHelper.MEDAL_TYPE_AVAILABLE;
		
		mDataPullover = new DataPullover();
		mDrawablePullover = new DrawablePullover();
		mStyleDrawableObserver = StyleDrawableObserver.newInstance();
		// isOwn is true only when the session user id equals the uid extra. A null uid gives
		// false, because equals is called on the session id and not on uid.
		mMedalListHelper = new MedalListHelper(this, mDataPullover, mDrawablePullover, mStyleDrawableObserver, onMedalLoadListener, SessionManage.getUserId().equals(uid));
	}
	
	/**初始化view*/
	private void initView() {
		findViewById(R.id.common_back).setOnClickListener(this);//返回
		TextView name_label = (TextView) findViewById(R.id.name_label);//页面名字显示
		name_label.setText(isOverdue ? "已过期勋章" : "勋章");
		
		progressBar = (ProgressBar) findViewById(R.id.top_progressBar);//顶部进度条
		
		refreshGroup = (MetaRefreshGroup) findViewById(R.id.refreshGroup);
		refreshGroup.setBackgroundResource(R.color.common_background);
		// Starts in the same mode the helper uses for "no more data", and pullData switches it to
		// MODE_BOTH once the first request is sent.
		refreshGroup.setMode(RefreshGroup.MODE_DOWN);
		refreshGroup.hideErrorPage();//隐藏错误页面
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
		refreshGroup.setOnFooterViewRefreshListener(onFooterViewRefreshListener);
		
		medalPanel = (LinearLayout) findViewById(R.id.medal_panel);//勋章显示布局容器
		
		//mMedalListHelper初始化
		mMedalListHelper.initData(uid, refreshGroup, medalPanel);
	}
	
	/**数据请求*/
	private void pullData() {
		if (mMedalListHelper != null) {
			mMedalListHelper.pullList(false, medalType);
			// MODE_BOTH turns on the pull-up footer. The helper switches back to MODE_DOWN once a
			// page comes back empty or shorter than its page size.
			refreshGroup.setMode(RefreshGroup.MODE_BOTH);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (Utils.isActionEnable(v.hashCode(), 1000)) {
			switch (v.getId()) {
			case R.id.common_back:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The helper holds its own references to these three objects, so nulling the fields here
		// leaves the helper's copies in place.
		if (mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		}		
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

	/**顶层刷新事件监听*/
	private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {
		@Override
		public void onScrollChanged(int top) {}
		@Override
		public void onRefresh() {
			if (mMedalListHelper != null) {
				// A header refresh behaves like the first load: page one, a cleared container, and
				// footer paging turned back on.
				mMedalListHelper.pullList(false, medalType);
				refreshGroup.setMode(RefreshGroup.MODE_BOTH);
			}
		}
	};
	/**底部刷新事件监听*/
	private RefreshGroup.OnRefreshListener onFooterViewRefreshListener = new RefreshGroup.OnRefreshListener() {
		@Override
		public void onScrollChanged(int top) {}
		@Override
		public void onRefresh() {
			if (mMedalListHelper != null) {
				// The helper increments its page index before this request and decrements it if
				// the request fails, so a failed pull-up can be retried on the same page.
				mMedalListHelper.pullList(true, medalType);
			}
		}
	};
	
	/**数据请求回调监听*/
	private OnMedalLoadListener onMedalLoadListener = new OnMedalLoadListener() {
		@Override
		public void update(String data) {
		}
		@Override
		public void showLoading() {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);	
			}
		}
		@Override
		public void hideLoading() {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);	
			}
		}
	};
	
	/**带浮层拖动退出页面事件回调,手动调用onBackPressed()退出并返回false*/
	@Override
	public boolean onFlingExitExcute() {
		// The page is finished here, and false is returned.
		onBackPressed();
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// finish() runs before the superclass back handling.
		finish();
		super.onBackPressed();
	}
	
	/**勋章数据回调接口*/
	public interface OnMedalLoadListener extends BaseActivity.OnLoadListener{
		void update(String json);
	}
}

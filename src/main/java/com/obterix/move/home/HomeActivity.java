/*
 * Main screen that hosts five tab pages in one container, adding each once under a tag and then
 * switching between them with show and hide. It also owns the helpers for riding, retrying failed
 * ride uploads, posting to the community, style broadcasts and GPS. The live instance is kept in
 * the static mHomeActivity, and most static methods below forward to it, doing nothing when it is
 * null. onCreate must set that field before the fragments are added, then builds the helpers,
 * fragments and tabs and shows the home page. Back only sends the task to the background while
 * riding or posting, and onDestroy releases the helpers and clears the field if it still points
 * here.
 */
package com.obterix.move.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.community.ReleaseCommunityHelper;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.dialog.CommentInputPopWin;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.gps.GpsHelper;
import com.obterix.move.netprotocol.HomePageData;
import com.obterix.move.netprotocol.RidingItem;
import com.obterix.move.netprotocol.RidingUploadData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.riding.RidingDB;
import com.obterix.move.riding.RidingHelper;
import com.obterix.move.riding.RidingRecordDetailActivity;
import com.obterix.move.riding.RidingUploadHelper;
import com.obterix.move.style.StyleCommentInputHelper;
import com.obterix.move.style.StyleReceiverHelper;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.AnalyticsHelper;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.Waiting;
import com.obterix.move.util.storage.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 主页：一个容器里放首页、榜单、话题、轨迹、我的五个页面，底部标签切换（add 一次，之后 show/hide）。
 * 骑行、发布说说、样式广播都由这里持有的助手完成，静态方法转给当前实例。
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	/** 页面序号，GoXAction 的车友榜传 0 */
	public static final int INDEX_TOP = 0;
	public static final int INDEX_COMMUNITY = 1;
	public static final int INDEX_HOME = 2;
	public static final int INDEX_TRAIL = 3;
	public static final int INDEX_ACCOUNT = 4;

	/**
	 * The instance behind the static entry points, set first in onCreate and cleared by reset or
	 * by onDestroy.
	 */
	public static HomeActivity mHomeActivity;
	public static HomePageData mHomePageData;
	public static boolean needUpdateAccountCenter = false;
	/** 是否需要检查未上传的骑行数据 */
	public static boolean needCheckUploadData = true;
	/**
	 * Last GPS signal type reported, stored even when no instance exists to show it.
	 */
	public static GpsHelper.GpsSignalType curGpsSignalType;
	/**
	 * Static so isSports() can answer without an instance; written by setSports and cleared by
	 * reset.
	 */
	private static boolean isSports = false;

	public DataPullover mDataPullover;
	public DrawablePullover mDrawablePullover;
	public StyleDrawableObserver mStyleDrawableObserver;
	public CommentInputPopWin popWin;

	private RidingHelper mRidingHelper;
	private RidingUploadHelper mRidingUploadHelper;
	private ReleaseCommunityHelper mReleaseCommunityHelper;
	private StyleReceiverHelper mStyleReceiverHelper;
	private GpsHelper mGpsHelper;
	private Waiting waiting;
	/**
	 * True while the release helper reports a post in progress, which makes the back key
	 * background the app instead of finishing it.
	 */
	private boolean isReleasing = false;

	private HomeFragment homeFragment;
	private TopFragment topFragment;
	private CommunityFragment communityFragment;
	private TrailFragment trailFragment;
	private AccountFragment accountFragment;
	/**
	 * Indexed by the INDEX_ constants; tabs uses the same order, so a tab's position is the page
	 * it shows.
	 */
	private BaseFragment[] fragments;
	private View[] tabs;
	private View accountPoint;
	/**
	 * -1 until the first selectFragment, so no tap counts as a tap on the current tab before any
	 * page is shown.
	 */
	private int curIndex = -1;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 各fragment在onCreateView里读取mHomeActivity，必须在添加fragment之前赋值
		mHomeActivity = this;
		setContentView(R.layout.activity_home);
		SystemBarHelper.setSystemBarTransparent(this);

		mDataPullover = new DataPullover();
		mDrawablePullover = new DrawablePullover();
		mStyleDrawableObserver = StyleDrawableObserver.newInstance();
		popWin = new CommentInputPopWin(this, StyleCommentInputHelper.COMMENT_TYPE_HOME);
		mGpsHelper = new GpsHelper(this, null);
		mRidingHelper = new RidingHelper(this);
		mReleaseCommunityHelper = new ReleaseCommunityHelper(this, mDataPullover,
				new ReleaseCommunityHelper.OnReleaseListener() {
					@Override
					public void isRelease(boolean isRelease) {
						isReleasing = isRelease;
					}

					@Override
					public void onEnd() {
						// 队列已全部排上，顺带清掉两天前的草稿
						ReleaseCommunityHelper.deleteOverdue(HomeActivity.this);
					}
				});
		// Style broadcasts reach only the community and trail pages.
		mStyleReceiverHelper = new StyleReceiverHelper(this, new StyleReceiverHelper.OnStyleUpdateListener() {
			@Override
			public void onUpdateView(Bundle data) throws Exception {
				communityFragment.onUpdateView(data);
				trailFragment.onUpdateView(data);
			}

			@Override
			public void onUpdateData(Bundle data) throws Exception {
				communityFragment.onUpdateData(data);
				trailFragment.onUpdateData(data);
			}
		});
		mStyleReceiverHelper.registerReceiver();

		initFragments();
		initTabs();
		// Goes through the static showFragment, which works because mHomeActivity was assigned
		// above.
		showFragment(INDEX_HOME);
		// 有未完成的骑行时直接回到骑行页
		mRidingHelper.checkOpenActivity();
	}

	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Each page is looked up by tag first, so after the system recreates the activity the
		// restored fragments are reused rather than stacked a second time in the container.
		topFragment = (TopFragment) findOrAdd(fm, ft, INDEX_TOP, new TopFragment());
		communityFragment = (CommunityFragment) findOrAdd(fm, ft, INDEX_COMMUNITY, new CommunityFragment());
		homeFragment = (HomeFragment) findOrAdd(fm, ft, INDEX_HOME, new HomeFragment());
		trailFragment = (TrailFragment) findOrAdd(fm, ft, INDEX_TRAIL, new TrailFragment());
		accountFragment = (AccountFragment) findOrAdd(fm, ft, INDEX_ACCOUNT, new AccountFragment());
		topFragment.setActivity(this);
		communityFragment.setActivity(this);
		homeFragment.setActivity(this);
		trailFragment.setActivity(this);
		accountFragment.setActivity(this);
		fragments = new BaseFragment[] { topFragment, communityFragment, homeFragment, trailFragment,
				accountFragment };
		// commitAllowingStateLoss does not throw if state was already saved, and
		// executePendingTransactions runs the adds now, so the later show and hide act on attached
		// fragments.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	/** 系统重建时沿用已恢复的fragment，否则新加一个 */
	private BaseFragment findOrAdd(FragmentManager fm, FragmentTransaction ft, int index, BaseFragment fragment) {
		// Tags are "home_tab_" plus the index, e.g. "home_tab_2" for the home page.
		BaseFragment f = (BaseFragment) fm.findFragmentByTag("home_tab_" + index);
		if (f == null) {
			f = fragment;
			ft.add(R.id.container, f, "home_tab_" + index);
		}
		return f;
	}

	private void initTabs() {
		tabs = new View[] { findViewById(R.id.toptab), findViewById(R.id.communitytab),
				findViewById(R.id.hometab), findViewById(R.id.trailtab), findViewById(R.id.accounttab) };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}
		accountPoint = findViewById(R.id.account_point);
		accountPoint.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The tapped tab is found by identity; its array position is both the page index and the
		// value compared with curIndex.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				if (i == curIndex) {
					// 再点当前标签：刷新该页
					refreshFragment(i);
				} else {
					showFragment(i);
				}
				break;
			}
		}
	}

	private void refreshFragment(int index) {
		switch (index) {
		case INDEX_TOP:
			topFragment.refresh();
			break;
		case INDEX_COMMUNITY:
			communityFragment.refresh();
			break;
		case INDEX_HOME:
			homeFragment.pullData();
			break;
		case INDEX_TRAIL:
			trailFragment.refresh();
			break;
		case INDEX_ACCOUNT:
			accountFragment.pullData();
			break;
		}
	}

	private void selectFragment(int index) {
		// An out-of-range index is ignored, leaving the current page and curIndex unchanged.
		if (index < 0 || index >= fragments.length) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Every other page is hidden so only one is visible, and each tab's selected state
		// follows.
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
			tabs[i].setSelected(i == index);
		}
		ft.commitAllowingStateLoss();
		curIndex = index;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.onStartSession(this);
		LocalNotification.cancelNotification();
		checkUploadData();
	}

	/** 不在骑行时，把上次上传失败的骑行记录在后台重新上传一次（不弹框） */
	private void checkUploadData() {
		if (!needCheckUploadData || isStartSports()) {
			return;
		}
		// Cleared before the database read, so the retry runs once until the flag is set to true
		// again, even when nothing failed.
		needCheckUploadData = false;
		ArrayList<HashMap<String, Object>> list = new RidingDB().getUploadFailList(this);
		if (list == null || list.isEmpty()) {
			return;
		}
		for (HashMap<String, Object> map : list) {
			// Marks each record so that this background retry shows no dialogs.
			map.put(RidingUploadHelper.KEY_NO_DIALOG, true);
		}
		// Built on the first retry and reused by later ones.
		if (mRidingUploadHelper == null) {
			mRidingUploadHelper = new RidingUploadHelper(this, mDataPullover,
					new RidingUploadHelper.OnUploadBackListener() {
						@Override
						public void onStart(String reason) {
							Log.d(reason);
						}

						@Override
						public void onEnd(boolean isSucc, RidingUploadData data, String reason) {
							// A successful upload refreshes the home data; a failure writes its
							// reason to a log file.
							if (isSucc) {
								pullHomeData();
							} else {
								sendRidingUploadFailMsg(reason);
							}
						}
					});
		}
		mRidingUploadHelper.setUpdateList(list);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.onStopSession(this);
		// 骑行中按onPauseSave保存当前骑行
		if (isStartSports()) {
			mRidingHelper.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		mStyleReceiverHelper.unregisterReceiver();
		mRidingHelper.onDestroy();
		mReleaseCommunityHelper.clear();
		// hideLoading dismisses the waiting dialog so it is not left on a window that is going
		// away.
		hideLoading();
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
		// reset() 之后可能已有新的实例
		if (mHomeActivity == this) {
			mHomeActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 骑行或发布中退到后台，不结束页面，骑行和上传继续
		if (keyCode == KeyEvent.KEYCODE_BACK && (isStartSports() || isReleasing)) {
			// moveTaskToBack(true) sends the whole task behind other apps while keeping this
			// activity and its helpers alive; returning true consumes the key.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// fragment自己发起的请求由support库分发（高16位非0），其余是助手用本页发起的
		if ((requestCode >> 16) == 0) {
			// E.g. request code 5 gives 0 and reaches both pages here, while 0x10005 gives 1 and
			// was already routed to its fragment.
			homeFragment.onActivityResult(requestCode, resultCode, data);
			accountFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void showLoading(String msg) {
		if (waiting == null) {
			waiting = new Waiting(this);
		}
		// Further calls while the dialog is showing are ignored.
		if (!waiting.isWaiting()) {
			// 空提示时不显示文字
			waiting.showWaiting(TextUtils.isEmpty(msg) ? 1 : 0);
		}
	}

	public void hideLoading() {
		if (waiting != null && waiting.isWaiting()) {
			waiting.hideWaiting();
		}
	}

	public void setSports(boolean sports) {
		isSports = sports;
	}

	public void showUpgradePopup(RidingUploadData data) {
		if (data != null && data.LevelToast != null) {
			RidingUploadHelper.showUpgradePopup(this, data.LevelToast);
		}
	}

	/** RidingHelper结束骑行时回调 */
	public void closeRiding() {
		if (homeFragment != null) {
			homeFragment.updateBtnText(false);
		} else {
			setSports(false);
		}
		mRidingHelper.finishRidingActivity();
	}

	private void showUploadResult(RidingUploadData data, RidingRecordDetailActivity.RidingDetailData detail) {
		StringBuilder msg = new StringBuilder("骑行记录上传成功");
		if (detail.jsonData != null) {
			// distance is divided by 1000 for the kilometre label, e.g. 12345 becomes 12.345
			// before formatting.
			msg.append("\n里程：").append(MathUtils.formatDouble(detail.jsonData.distance / 1000, true)).append("公里");
		}
		if (!TextUtils.isEmpty(data.RidingCoin)) {
			msg.append("\n当前骑行币：").append(data.RidingCoin);
		}
		if (!TextUtils.isEmpty(data.RidingExperience)) {
			msg.append("\n当前骑行经验：").append(data.RidingExperience);
		}
		// The server's description is added only when IsProblem is 1.
		if (data.IsProblem == 1 && !TextUtils.isEmpty(data.Description)) {
			msg.append("\n").append(data.Description);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg.toString());
		builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
	}

	// ---------------- 静态入口，转给当前实例 ----------------

	public static boolean isStartSports() {
		// False when no instance exists, so callers treat a missing home screen as not riding.
		return mHomeActivity != null && mHomeActivity.mRidingHelper.isStartSports;
	}

	public static boolean isSports() {
		return isSports;
	}

	public static void startRiding(boolean openActivity) {
		if (mHomeActivity != null) {
			// The flag is set before startRiding runs, so isStartSports is already true while the
			// helper starts.
			mHomeActivity.mRidingHelper.isStartSports = true;
			mHomeActivity.mRidingHelper.startRiding(openActivity);
		}
	}

	public static void upDateHomeFragmentBtnText(boolean start) {
		if (mHomeActivity != null) {
			mHomeActivity.homeFragment.updateBtnText(start);
		}
	}

	public static Intent resetRidingView() {
		return mHomeActivity != null ? mHomeActivity.mRidingHelper.resetRidingView() : null;
	}

	public static boolean checkRidingUnComplete() {
		return mHomeActivity != null && mHomeActivity.mRidingHelper.checkRidingUnComplete();
	}

	public static boolean isRidingUnComplete() {
		return mHomeActivity != null && mHomeActivity.mRidingHelper.isRidingUnComplete;
	}

	public static boolean hasLocationSuccess() {
		return mHomeActivity != null && mHomeActivity.mRidingHelper.hasLocationSuccess;
	}

	public static void startLocation() {
		if (mHomeActivity != null) {
			mHomeActivity.mRidingHelper.startLocation();
		}
	}

	public static void pauseLocation() {
		if (mHomeActivity != null) {
			mHomeActivity.mRidingHelper.pauseLocation();
		}
	}

	public static void continueLocation() {
		if (mHomeActivity != null) {
			mHomeActivity.mRidingHelper.continueLocation();
		}
	}

	public static void completeLocation() {
		if (mHomeActivity != null) {
			mHomeActivity.mRidingHelper.completeLocation();
		}
	}

	public static void onPauseSave(boolean save) {
		if (mHomeActivity != null) {
			mHomeActivity.mRidingHelper.onPauseSave = save;
		}
	}

	public static void giveUpRiding(boolean needSaveData, int state) {
		if (mHomeActivity != null) {
			mHomeActivity.mRidingHelper.giveUpRiding(needSaveData, state);
		}
	}

	/** 骑行记录已上传或已放弃，结束骑行（数据由详情页处理，这里不再保存） */
	public static void completeRiding() {
		if (mHomeActivity != null) {
			mHomeActivity.mRidingHelper.closeRiding();
		}
	}

	public static void updateGpsStatusUI(GpsHelper.GpsSignalType type) {
		curGpsSignalType = type;
		if (mHomeActivity != null) {
			// Both the riding helper and the home page receive the new signal type.
			mHomeActivity.mRidingHelper.updateGpsStatusUI(type);
			mHomeActivity.homeFragment.updateGpsStatusUI(type);
		}
	}

	public static boolean isGpsOpen() {
		// 不弹框，关闭时由调用方转去gotoGpsSetting
		GpsHelper helper = mHomeActivity != null ? mHomeActivity.mGpsHelper
				: new GpsHelper(ApplicationInit.baseContext, null);
		return helper.isGpsOpen(false);
	}

	public static void gotoGpsSetting() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (mHomeActivity != null) {
			mHomeActivity.startActivity(intent);
		} else {
			// FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that may not be
			// an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationInit.baseContext.startActivity(intent);
		}
	}

	public static void uploadSuccessDialog(RidingUploadData data, RidingRecordDetailActivity.RidingDetailData detail) {
		if (mHomeActivity != null && data != null && detail != null) {
			mHomeActivity.showUploadResult(data, detail);
		}
	}

	/** 上传失败原因写入riding日志目录，随“上传日志”一起上报 */
	public static void sendRidingUploadFailMsg(String message) {
		Log.e("riding upload fail: " + message);
		String path = StorageUtils.getAbsolutePath("/riding/", StorageUtils.DEFAULT_FILE_SIZE);
		// The millisecond timestamp in the name keeps each failure in its own file.
		FileUtil.saveStrToFile(message, path, "upload_fail_" + System.currentTimeMillis() + ".txt");
	}

	public static void pullHomeData() {
		if (mHomeActivity != null && mHomeActivity.homeFragment != null) {
			mHomeActivity.homeFragment.pullData();
		}
	}

	public static void setMsgCount() {
		if (mHomeActivity != null) {
			// 视图建好之前MsgHelper还没有初始化
			if (mHomeActivity.homeFragment.contentView != null) {
				mHomeActivity.homeFragment.setMsgCount();
			}
			if (mHomeActivity.communityFragment.contentView != null) {
				mHomeActivity.communityFragment.setMsgCount();
			}
		}
	}

	/** 有新粉丝时在“我的”标签上显示红点 */
	public static void showAccountPoint(String fansNewNum) {
		if (mHomeActivity != null) {
			int num = 0;
			try {
				// A blank or unparsable count is treated as 0, e.g. " 3 " shows the dot, while
				// "abc" is logged and hides it.
				num = TextUtils.isEmpty(fansNewNum) ? 0 : Integer.parseInt(fansNewNum.trim());
			} catch (NumberFormatException e) {
				Log.e(e);
			}
			mHomeActivity.accountPoint.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		}
	}

	public static void hideAccountPoint() {
		if (mHomeActivity != null) {
			mHomeActivity.accountPoint.setVisibility(View.GONE);
		}
	}

	public static void releaseCommunity(ArrayList<String> bitmaps, String title, RidingItem ridingItem,
			boolean isArticle, String articleUrl, String articleImgPath, String articleTitle) {
		if (mHomeActivity != null) {
			mHomeActivity.mReleaseCommunityHelper.startRelease(bitmaps, title, ridingItem, isArticle, articleUrl,
					articleImgPath, articleTitle);
		}
	}

	public static void addCommunutyData(StyleForm1.DynamicEntity entity, boolean isArticle) {
		if (mHomeActivity != null) {
			// 发布说说后切到话题页显示
			if (!isArticle) {
				mHomeActivity.selectFragment(INDEX_COMMUNITY);
			}
			mHomeActivity.communityFragment.addCommunutyData(entity, isArticle);
		}
	}

	public static void refreshChallenge() {
		if (mHomeActivity != null) {
			mHomeActivity.trailFragment.refreshChallenge();
		}
	}

	public static void showFragment(int index) {
		if (mHomeActivity != null) {
			mHomeActivity.selectFragment(index);
		}
	}

	/** 退出登录：结束主页并清掉静态数据 */
	public static void reset() {
		if (mHomeActivity != null) {
			// finish does not destroy at once; because mHomeActivity is nulled here first, the
			// identity check in onDestroy later leaves any newer instance in place.
			mHomeActivity.finish();
			mHomeActivity = null;
		}
		mHomePageData = null;
		needUpdateAccountCenter = false;
		isSports = false;
		curGpsSignalType = null;
	}
}

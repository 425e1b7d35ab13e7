/*
 * Shows a startup screen, runs the zone-config load and auto-login in parallel, optionally shows a
 * splash ad, then routes to the guide, home or login screen. The config listener calls checkAd on
 * success or error. checkAd reaches loadComplete either directly or through the ad's completion
 * callback, and hasComplete makes that navigation run once. loadComplete keeps the screen up at
 * least DURATION_TIME after onCreate, and the activity finishes a second after starting the next
 * screen.
 */
package com.obterix.move.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obterix.move.ApplicationInit;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.ad.SplashADHelper;
import com.obterix.move.login.LoginActivity;
import com.obterix.move.netprotocol.ZoneConfigData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.riding.RidingUtils;
import com.obterix.move.sessionmanage.ActionResult;
import com.obterix.move.sessionmanage.AutoLoginAction;
import com.obterix.move.sessionmanage.AutoLoginCallBack;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.style.StyleViewBuilder;
import com.obterix.move.umeng.AnalyticsHelper;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.PreferenceUtils;
import com.obterix.move.util.storage.StorageUtils;

public class SplashActivity extends BaseActivity {
	private long startTime = 0;
	/**
	 * Minimum time in ms the splash stays visible, counted from startTime.
	 */
	private final long DURATION_TIME = 1000;
	private boolean isRidingUnComplete = false;
	private boolean hasComplete = false;
	private SplashADHelper mSplashADHelper;
	private static final int AUTOHANDLER_WHAT_LOGIN = 10000;
	private DataPullover mDataPullover;
	/**
	 * Auto-login retries used so far. Reaching 3, or a successful login setting it to 3, stops
	 * further retries.
	 */
	private int repeatCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView install the
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		startTime = System.currentTimeMillis();
		PreferenceUtils.setInitialized(this, ApplicationInit.clientVer);
		initData();
		initView();
		pullData();
		AnalyticsHelper.initialize(this);
	}

	private void initData() {
		mDataPullover = new DataPullover();
		isRidingUnComplete = RidingUtils.isRidingUnComplete(getApplicationContext());
	}

	private void initView() {
		View rootView = findViewById(R.id.rootView);
		// During an unfinished ride the splash view is hidden and no ad helper is made, so checkAd
		// goes straight to loadComplete.
		if (isRidingUnComplete) {
			rootView.setVisibility(View.GONE);
		} else {
			rootView.setVisibility(View.VISIBLE);
			mSplashADHelper = new SplashADHelper(this, rootView,
					new SplashADHelper.OnSplashADListener() {
						@Override
						public void complete(boolean success) {
							loadComplete();
						}
					});
		}
	}

	/**
	 * Navigation does not wait for autoLogin. loadComplete reads whatever session state exists
	 * when its delayed message runs.
	 */
	private void pullData() {
		initConfig();
		autoLogin();
	}
	
	@Override
	protected void onDestroy() {
		if (mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		}
		super.onDestroy();
	}

	private void initConfig() {
		// Both the pulled and the error paths call checkAd, so a failed config fetch still lets
		// the splash move on.
		StyleViewBuilder.initZoneConfigCacheData(mDataPullover, ApplicationInit.isNewVersion,
				new OnPullDataListener<ZoneConfigData>() {
					@Override
					public void onPulled(ZoneConfigData ndData, DataPullover.PullFlag flag) {
						checkAd();
					}

					@Override
					public void onError(int errorCode, DataPullover.PullFlag flag) {
						checkAd();
					}
				});
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// A new task is built on each call because an AsyncTask can execute only once. Retries
		// come back through mAutoHandler.
		AsyncTask<String, String, ActionResult> task = new AutoLoginAction(getBaseContext(),
				new AutoLoginCallBack() {
					@Override
					public void onAutoLoginFail(boolean msgHasShowed) {
						autoLoginDelayed();
					}

					@Override
					public void onAutoLoaginSuccess() {
						repeatCount = 3;// 自动登录成功
					}

				}, false, false);
		task.execute();
	}
	
	private void autoLoginDelayed() {
		// Allows up to three retries, 300 ms apart, after the first attempt.
		if (mAutoHandler != null && repeatCount < 3) {
			++repeatCount;
			mAutoHandler.sendEmptyMessageDelayed(AUTOHANDLER_WHAT_LOGIN, 300);
		}
	}

	/**
	 * 自动登录handler
	 */
	private Handler mAutoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTOHANDLER_WHAT_LOGIN:
				autoLogin();
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	private void loadComplete() {
		if (!hasComplete) {
			hasComplete = true;
			// Example: if the config and ad finish 400 ms after onCreate, the move waits another
			// 600 ms. At 1500 ms the delay is 0 and the move happens at once.
			long endTime = System.currentTimeMillis() - startTime;
			if (endTime < DURATION_TIME) {
				endTime = DURATION_TIME - endTime;
			} else {
				endTime = 0;
			}
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A new client version copies the icon to backup storage, ignoring any
					// failure, then opens VersionGuideActivity. Otherwise the login state picks
					// HomeActivity or LoginActivity.
					if (ApplicationInit.isNewVersion) {
						try {
							String filePath = StorageUtils.getAbsolutePathIgnoreExist("/download/backup/icon.jpg");
							FileUtil.saveResourceToFile(SplashActivity.this, filePath,
									R.drawable.icon);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(SplashActivity.this, VersionGuideActivity.class);
						startActivity(intent);
					} else {
						if (SessionManage.isLogined()) {			
							Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
							startActivity(intent);							
						}else {
							Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
							intent.putExtra("is_home_page", true);
							startActivity(intent);							
						}
						
					}

					if (finishHandler != null) {
						finishHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
			}.sendEmptyMessageDelayed(0, endTime);
		}
	}

	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	private void checkAd() {
		// The ad is skipped when there is no helper, when the client version is new, or when
		// SplashADHelper.checkAd rejects it. Otherwise the ad's completion callback calls
		// loadComplete.
		if (mSplashADHelper != null && !ApplicationInit.isNewVersion
				&& SplashADHelper.checkAd(this)) {
				mSplashADHelper.showAd();
		} else {
			loadComplete();
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the user cannot leave during the splash.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}		
	
    @Override  
    protected void onPause() {  
        super.onPause();
        // The ad helper follows the activity's pause and resume.
        if (mSplashADHelper != null) {
        	mSplashADHelper.onPause();
        }
    } 
    
    @Override
	protected void onResume() {
    	super.onResume();
    	if (mSplashADHelper != null) {
        	mSplashADHelper.onResume();
        }
	} 
}

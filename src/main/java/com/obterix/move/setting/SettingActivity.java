/*
 * Builds the settings screen and routes every clickable row through one listener that dispatches
 * on the view id. Local toggles such as auto pause write through the shared SettingContent
 * singleton at once. The push toggle changes only after the server confirms the new state. Logging
 * out follows a fixed chain: a riding check, then UserDoHelper's logined callback, a confirmation
 * dialog, and ThirdLoginHelper.loginOut. If that succeeds, local data is cleared and the login
 * page opens. The cache size shown on the screen is recomputed in onResume, and gotoClearCache
 * relies on that value.
 */
package com.obterix.move.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.AboutActivity;
import com.obterix.move.ActivityManager;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.account.AccountBindActivity;
import com.obterix.move.account.AccountEditActivity;
import com.obterix.move.community.ReleaseCommunityHelper;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.login.LoginActivity;
import com.obterix.move.login.LoginUserInfo;
import com.obterix.move.login.ThirdLoginHelper;
import com.obterix.move.map.baidu.BaiduOfflineActivity;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.ResultData;
import com.obterix.move.openim.BindFollowUtils;
import com.obterix.move.openim.OpenImUtils;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.riding.RidingDB;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserDoHelper;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.tts.TtsSettingActivity;
import com.obterix.move.upload.UploadLogService;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.PreferenceUtils;
import com.obterix.move.util.TelephoneUtil;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;

/**
 * description :  【设置】页面；
 */
public class SettingActivity extends BaseActivity {
	/**
	 * Shared settings singleton; the toggles read their initial state from it and persist changes
	 * back into it.
	 */
	private SettingContent setting;
	private ThirdLoginHelper thirdLoginHelper;
	private TextView checkCacheView;
	private View checkAutoPause;
	private View checkPush;
	private TextView loginStateView;
	/**
	 * Used only for the push-switch request. onDestroy destroys it and sets it to null, after
	 * which updatePushState returns without doing anything.
	 */
	private DataPullover mDataPullover;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(this.findViewById(R.id.topBar));
		// initData must run before initView, because initView reads setting to choose the first
		// selected state of the toggles.
		initData();
		initView();
	}
	

	private void initData() {
		setting = SettingContent.getInstance();
        mDataPullover = new DataPullover();
		thirdLoginHelper = new ThirdLoginHelper(this);
	}

	private void initView() {
		this.findViewById(R.id.common_back).setOnClickListener(onItemClickListener);
		TextView title = ((TextView) findViewById(R.id.name_label));
		title.setText(R.string.setting);
		TextView btnRight = (TextView) findViewById(R.id.right_view);
		btnRight.setText("意见反馈");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(onItemClickListener);
		
		findViewById(R.id.panel_account_edit).setOnClickListener(onItemClickListener);
		findViewById(R.id.panel_tts_edit).setOnClickListener(onItemClickListener);

		findViewById(R.id.panel_auto_pause).setOnClickListener(onItemClickListener);
		checkAutoPause = findViewById(R.id.check_auto_pause);
		// The selected state mirrors the stored value, and the click handler flips it from here
		// on.
		checkAutoPause.setSelected(setting.isAutoPause());
		checkAutoPause.setOnClickListener(onItemClickListener);

		findViewById(R.id.panel_push).setOnClickListener(onItemClickListener);
		checkPush = findViewById(R.id.check_push);
		checkPush.setSelected(setting.isPush());
		checkPush.setOnClickListener(onItemClickListener);

		findViewById(R.id.panel_bind).setOnClickListener(onItemClickListener);
		findViewById(R.id.panel_clear_cache).setOnClickListener(onItemClickListener);
		checkCacheView = (TextView) findViewById(R.id.clear_cache);
		findViewById(R.id.error_explain).setOnClickListener(onItemClickListener);
		findViewById(R.id.panel_upload_log).setOnClickListener(onItemClickListener);
		findViewById(R.id.panel_offline_map).setOnClickListener(onItemClickListener);
		findViewById(R.id.panel_about).setOnClickListener(onItemClickListener);
		findViewById(R.id.panel_login).setOnClickListener(onItemClickListener);
		loginStateView = (TextView) findViewById(R.id.login_out);
		// The label reflects the login state only when the screen is built. Later changes go
		// through updateLoginBtn or the logout success callback.
		if (SessionManage.isLogined()) {
			loginStateView.setText(R.string.setting_loginout);
		} else {
			loginStateView.setText(R.string.setting_loginin);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cache size is recomputed on every resume, so returning from ClearCacheActivity shows
		// the new size. gotoClearCache reads the same static cacheSize.
		if (checkCacheView != null) {
			ClearCacheActivity.initCacheInfo();
			checkCacheView.setText(FileUtil.formatFileSize(ClearCacheActivity.cacheSize));
		}
	}

	@Override
	protected void onDestroy() {
        if (mDataPullover != null) {
            mDataPullover.destroy();
            mDataPullover = null;
        }
        super.onDestroy();
	}

	/**
	 * Each toggle's panel and its check view share one case, so tapping either one toggles the
	 * same setting.
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_back:
					SettingActivity.this.finish();
					break;
				case R.id.panel_account_edit:// 【帐号编辑】
					Intent accountEditIntent = new Intent(SettingActivity.this, AccountEditActivity.class);
					startActivity(accountEditIntent);
					break;
				case R.id.panel_auto_pause:
				case R.id.check_auto_pause:
					// Auto pause flips locally and is persisted immediately, with no network call.
					boolean isPause = !checkAutoPause.isSelected();
					checkAutoPause.setSelected(isPause);
					setting.setAutoPause(isPause);
					break;
				case R.id.panel_clear_cache:
					gotoClearCache();
					break;
                case R.id.panel_offline_map:
                    Intent offlineIntent = new Intent(SettingActivity.this, BaiduOfflineActivity.class);
                    startActivity(offlineIntent);
                    break;
				case R.id.panel_push:
				case R.id.check_push:
					// Unlike auto pause, checkPush is not changed here. Only the requested new
					// state is passed on, and updatePushState applies it when the server reports
					// success.
					boolean isPush = !checkPush.isSelected();
					updatePushState(isPush);
					break;
				case R.id.panel_tts_edit:// 【语音设置】
					Intent ttsIntent = new Intent(SettingActivity.this, TtsSettingActivity.class);
					startActivity(ttsIntent);
					break;
				case R.id.right_view:
					BindFollowUtils.faceback(SettingActivity.this);
					break;

				case R.id.panel_bind:
					// The bind page is opened from UserDoHelper's logined callback rather than
					// directly.
					UserDoHelper.getInstance().userDo(SettingActivity.this,new UserDoHelper.OnUserDoListener() {
						@Override
						public void logined() {
							Intent bindIntent = new Intent(SettingActivity.this, AccountBindActivity.class);
							startActivity(bindIntent);
						}
					});
					break;
				case R.id.error_explain:
                    // The whitelist page's show state is set to true before that page opens.
                    PreferenceUtils.setShowState(PreferenceUtils.ShowType.white_list_setting, true);
					Intent whiteSettingIntent = new Intent(SettingActivity.this, WhitelistSetting.class);
					startActivity(whiteSettingIntent);
					break;
				case R.id.panel_upload_log:
					startService(new Intent(SettingActivity.this, UploadLogService.class));
					break;
				//【关于】
				case R.id.panel_about:
					Intent aboutIntent = new Intent(SettingActivity.this, AboutActivity.class);
					startActivity(aboutIntent);
					break;
				case R.id.panel_login:
					// Logging out is refused with a toast while HomeActivity reports that a ride
					// is in progress.
					if (HomeActivity.isStartSports()) {
						ToastHelper.toastView("您当前正在骑行，请结束骑行后再退出。", Gravity.CENTER, Toast.LENGTH_SHORT);
					} else {
						gotoCheckLoginState();
					}
					break;
				default:
					break;
			}
		}
	};

	private void gotoClearCache() {
		// When the cached size is 0, a toast is shown instead of opening the page. That size comes
		// from the last onResume.
		if (ClearCacheActivity.cacheSize == 0) {
			ToastHelper.shortToastText(R.string.clear_cache_none);
		} else {
			Intent intent = new Intent(this, ClearCacheActivity.class);
			startActivity(intent);
		}
	}

	private void gotoCheckLoginState() {
		// The logout confirmation appears only through the logined callback.
		UserDoHelper.getInstance().userDo(this,new UserDoHelper.OnUserDoListener() {
			@Override
			public void logined() {
				buildLoginOutDialog();
			}
		});
	}

	private void buildLoginOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_check_loginout);
		builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// The waiting indicator stays visible until onSuccess or onFail hides it.
				showWaiting(1);
				doLoginOut();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
	}

	private void doLoginOut() {
		// thirdLoginHelper is created in initData, so it is normally present once onCreate has
		// run.
		if (thirdLoginHelper != null) {
			thirdLoginHelper.loginOut(new ThirdLoginHelper.ThirdLoginListener() {

				@Override
				public void onSuccess(LoginUserInfo userInfo) {
					// The label switches back to the log-in text. Third-party login info is then
					// deleted, IM is logged out, and ride records, pending release data and follow
					// data are all cleared before the waiting indicator is hidden.
					loginStateView.setText(R.string.setting_loginin);

					if (ThirdLoginHelper.isThirdLogin()) {
						ThirdLoginHelper.deleteLoginInfo();
					}
					OpenImUtils.logOut();
					RidingDB db = new RidingDB();
					db.deleteAll(SettingActivity.this);
					ReleaseCommunityHelper.removeReleaseData(SettingActivity.this);
					BindFollowUtils.deleteAll();
					hideWaiting();
					//移除校验登录后执行页面
					ActivityManager.getInstance().removerOtherActivity(SettingActivity.this);
					HomeActivity.reset();
					
					//跳转登录页面
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					intent.putExtra(LoginActivity.PARAMS_IS_HOMEPAE, true);
					startActivity(intent);
					finish();
				}

				@Override
				public void onFail() {
					hideWaiting();
					ToastHelper.shortToastText("退出失败！");
				}
			});
		}
	}

	/**
	 * Sets the logged-in label. It does nothing while loginStateView is still null, that is,
	 * before initView has run.
	 */
	public void updateLoginBtn() {
		if (loginStateView != null) {
			loginStateView.setText(R.string.setting_loginout);
		}
	}

	/** 【修改推送状态】 */
	private void updatePushState(final boolean pushState) {
		if (mDataPullover == null) {
			return;
		}
		showWaiting(0);
		// The query is the push-switch base URL plus the IMEI and status 1 or 0. For example,
		// pushState true appends "&imei=<device IMEI>&status=1" before URLEmender.appendParams
		// adds its parameters.
		StringBuffer url = new StringBuffer(RequestConst.URL_PUSH_SWITCH);
		url.append("&imei=").append(TelephoneUtil.getIMEI());
		url.append("&status=").append(pushState ? 1 : 0);
		mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()), 
				ResultData.class, null, null, new OnPullDataListener<ResultData>() {
            @Override
            public void onPulled(ResultData ndData, DataPullover.PullFlag flag) {
            	hideWaiting();
                if (ndData != null) {
                	// The switch and the stored value change only when stateCode is the success
                	// code and Status equals 1. In every other case the toggle keeps its old
                	// state, but any Description is still shown.
                	if (ndData.stateCode == BaseNdData.RESULT_SUCCSSED && ndData.Status == 1) {
                		checkPush.setSelected(pushState);
                		setting.setPush(pushState);
                	}
                	if (!TextUtils.isEmpty(ndData.Description)) {
                		ToastHelper.toastView(ndData.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
                	}
                }
            }
            @Override
            public void onError(int errorCode, DataPullover.PullFlag flag) {
            	// On an error the waiting indicator is hidden and the toggle and stored value are
            	// left unchanged.
            	hideWaiting();
            }
        }, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to thirdLoginHelper.
		if (thirdLoginHelper != null) {
			thirdLoginHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

}

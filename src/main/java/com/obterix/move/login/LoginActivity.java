/*
 * Login entry screen that loops a bundled login.mp4 behind its buttons; the video is copied from
 * assets to a storage path and played on each resume. Mail buttons open the mail login or register
 * screens, and the three third-party buttons call ThirdLoginHelper with a numeric type. That
 * helper gets results back through onActivityResult, and on success doLoginSuccess refreshes a
 * SettingActivity on the stack. It then may open HomeActivity, then the avatar/name editor or the
 * href from the extras, and finishes. Back exits the whole app.
 */
package com.obterix.move.login;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obterix.move.ActivityManager;
import com.obterix.move.ActivityManager.ActivityFilter;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.account.AccountEditActivity;
import com.obterix.move.account.AvatarNameEditActivity;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.setting.SettingActivity;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.view.CustomVideoView;

public class LoginActivity extends BaseActivity {
	/**
	 * Href opened after a successful login unless the profile editor is shown instead.
	 */
	public static final String PARAMS_LOGINED_DO_HREF = "logined_do_href";
	/**
	 * When true, HomeActivity is started after a successful login.
	 */
	public static final String PARAMS_IS_HOMEPAE = "is_home_page";
	private CustomVideoView videoview;
	private String fileName = "login.mp4";
	private String filePath;
	private ThirdLoginHelper thirdLoginHelper;// 第三方登录操作类
	private boolean isHomePage = false;

	private String loginedHref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		SystemBarHelper.setSystemBarTransparent(this);

		initData();
		initView();
	}

	private void initData() {
		loginedHref = getIntent().getStringExtra(PARAMS_LOGINED_DO_HREF);
		isHomePage = getIntent().getBooleanExtra(PARAMS_IS_HOMEPAE, false);
		// 第三方登录操作类
		thirdLoginHelper = new ThirdLoginHelper(this);
		// The copy target path is resolved even if the file does not exist yet; play() creates it
		// from assets.
		filePath = StorageUtils.getAbsolutePathIgnoreExist("/download/backup/"
				+ fileName);
	}

	private void initView() {
		videoview = (CustomVideoView) findViewById(R.id.videoview);
		// Restarting on completion makes the background video loop.
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				videoview.start();
			}
		});
		
		
		findViewById(R.id.login_weixin).setOnClickListener(onThirdClickListener);
		findViewById(R.id.login_xinlang).setOnClickListener(onThirdClickListener);
		findViewById(R.id.login_qq).setOnClickListener(onThirdClickListener);
		findViewById(R.id.btn_login).setOnClickListener(onClickListener);
		findViewById(R.id.btn_register).setOnClickListener(onClickListener);
	}

	private void play(){
		// The Handler is created on the UI thread in onResume, so the copy and start run later on
		// the main thread, after onResume returns; playback starts only if the file exists after
		// the copy.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(videoview != null){
					FileUtil.copyFromAssets(LoginActivity.this, fileName, filePath, false);
					if(FileUtil.checkFile(filePath)){
						videoview.setVideoURI(Uri.parse(filePath));
						videoview.start();
					}
				}
			}
		}.sendEmptyMessage(0);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, so the video starts again after returning from another screen.
		play();
	}
	
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Utils.isActionEnable(v.hashCode(), 1000)) {
				switch (v.getId()) {
				// 登入
				case R.id.btn_login:
					startActivity(new Intent(LoginActivity.this, MailLoginActivity.class));
					
					break;
				// 注册
				case R.id.btn_register:
					startActivity(new Intent(LoginActivity.this, MailRegisterActivity.class));
					break;
				default:
					break;
				}
			}

		}
	};
	private OnClickListener onThirdClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Utils.isActionEnable(v.hashCode(), 1000)) {
				// Type codes: weixin 2, xinlang 1, qq 3; -1 would reach login only from another
				// view, and only these three use this listener.
				int loginType = -1;
				switch (v.getId()) {
				case R.id.login_weixin:
					loginType = 2;
					break;
				case R.id.login_xinlang:
					loginType = 1;
					break;
				case R.id.login_qq:
					loginType = 3;
					break;
				default:
					break;
				}

				if (thirdLoginHelper != null) {
					// 调用第三方登录实现
					thirdLoginHelper.login(
							loginType,
							new ThirdLoginHelper.ThirdLoginListener() {
								@Override
								public void onSuccess(LoginUserInfo userInfo) {
									doLoginSuccess();
								}

								@Override
								public void onFail() {
									ToastHelper.shortToastText(R.string.login_fail);
								}
							});
				}
			}

		}
	};
	
	public void doLoginSuccess() {
		ToastHelper.shortToastText(R.string.login_success);
		// Runs before any navigation so a SettingActivity further down the stack shows the
		// logged-in state.
		updateSettingActivity();
		if (isHomePage) {
			Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
			startActivity(intent);
		}
		// The profile editor takes precedence: when it is shown, loginedHref is ignored.
		if(SessionManage.needShowEdit()){
			AccountEditActivity.newUser = true;
			AccountEditActivity.setUserInfo(SessionManage.getSessionUserInfo());
			Intent intent2 = new Intent(LoginActivity.this,AvatarNameEditActivity.class);
			startActivity(intent2);
		}else if(!TextUtils.isEmpty(loginedHref)){
			Utils.hrefTurnActivity(LoginActivity.this, loginedHref);
		}
		// Finishes on every success path, after the new screens have been started.
		finish();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 第三方登录-回跳处理
		if (thirdLoginHelper != null) {
			thirdLoginHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	private void updateSettingActivity() {
		// peek returns an activity on the stack that the filter accepts, here a SettingActivity,
		// or null.
		Activity act = ActivityManager.getInstance().peek(new ActivityFilter() {
			
			@Override
			public boolean accept(BaseActivity activity) {
				return activity != null && activity instanceof SettingActivity;
			}
		});
		
		if (act != null && act instanceof SettingActivity) {
			((SettingActivity) act).updateLoginBtn();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		switch (keyCode) {
		// 拦截返回键
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed and exits the whole app through ActivityManager, instead of
			// returning to a previous screen.
			ActivityManager.getInstance().AppExit();
			retValue = true;
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
		return retValue;
	}
}

/*
 * Screen that collects a phone number, password, SMS code and, when registering, a uid code, then
 * submits them through AutoLoginAction as login type 4. The intent's paramsType extra picks
 * registration (0, the default) or password recovery (1), and that choice sets the title, the
 * button text, and whether the uid field and bottom bar are shown. MyTextWatcher keeps the submit
 * and code buttons enabled only while the inputs pass their length checks. On success the screen
 * refreshes any open SettingActivity and closes any open LoginActivity; when registering it also
 * opens AccountEditActivity. Leaving always goes through onBackPressed, which hides the keyboard
 * and schedules finish() 300 ms later.
 */
package com.obterix.move.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.ActivityManager;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.account.AccountEditActivity;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.sessionmanage.AutoLoginAction;
import com.obterix.move.sessionmanage.AutoLoginCallBack;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.setting.SettingActivity;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;

public class RegisterActivity extends BaseActivity {
	
	/**
	 * Intent extra key read in initData; its int value is compared with TYPE_REGISTER and
	 * TYPE_FORGET.
	 */
	public static String PARAMS_TYPE = "paramsType";
	
	public static int TYPE_REGISTER = 0;
	public static int TYPE_FORGET = 1;
	
	private EditText etPhone;
	private EditText etPassword;
	private EditText etCode;
	private EditText etUid;
	private TextView btnCode;
	private TextView btnNext;
	private View btnLogin;
	private int type;
	/**
	 * Read from the "logined_do_href" extra; when non-empty, doSuccess hands it to
	 * Utils.hrefTurnActivity.
	 */
	private String loginedHref;
	
	private MyCountDown mCountDown;
	private DataPullover mDataPullover;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {  
        
        @Override  
        public void onClick(View view) {  
        	// Utils.isActionEnable is keyed by the view's hash with a 1000 ms window, so quick
        	// repeated taps on one view are dropped.
        	if(Utils.isActionEnable(view.hashCode(), 1000)){
	            switch (view.getId()) {   
	            case R.id.btn_next:      
	            	doNext();
	                break;  
	            case R.id.btn_login:      
	            	// Starts LoginActivity only if ActivityManager holds none, then leaves this
	            	// screen.
	            	gotoLoginActivity();
	            	onBackPressed();
	                break;  
	            case R.id.btn_code:      
	            	doCode();
	                break; 
	            case R.id.common_back:      
	            	onBackPressed();
	                break;  
	            default:  
	                break;  
	            }
        	}
        }  
	};  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		SystemBarHelper.setSystemBarTransparent(this);			
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		// initData must run before initView, because initView reads type through isRegister.
		initData();
		initView();
	}
	
	private void initData(){
		// When the extra is missing, the screen falls back to TYPE_REGISTER.
		type = getIntent().getIntExtra(PARAMS_TYPE, TYPE_REGISTER);
		loginedHref = getIntent().getStringExtra("logined_do_href");
		mDataPullover = new DataPullover();
	}
	
	private void initView(){
		findViewById(R.id.common_back).setOnClickListener(onClickListener);
		((TextView)findViewById(R.id.name_label)).setText(isRegister()?R.string.phone_register:R.string.phone_find_password);
		
		ScrollView mScrollView = (ScrollView) findViewById(R.id.panel);
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The keyboard is hidden on each ACTION_DOWN in the panel, but only while a
				// focused view is attached to a window.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (getCurrentFocus() != null
							&& getCurrentFocus().getWindowToken() != null) {
						hiddenKB();
					}
				}
				// Returning false lets the ScrollView still handle the touch, so scrolling keeps
				// working.
				return false;
			}
		});
		
		etPhone = (EditText) findViewById(R.id.input_phone);
		// Only the phone watcher gets true, so only phone edits toggle btnCode; all three watchers
		// recompute btnNext.
		etPhone.addTextChangedListener(new MyTextWatcher(true));
		etPassword = (EditText) findViewById(R.id.input_password);
		etPassword.addTextChangedListener(new MyTextWatcher(false));
		etCode = (EditText) findViewById(R.id.input_code);
		etCode.addTextChangedListener(new MyTextWatcher(false));
		etUid = (EditText) findViewById(R.id.input_uid);
		etUid.setVisibility(isRegister()?View.VISIBLE:View.GONE);
		
		btnCode = (TextView) findViewById(R.id.btn_code);
		// Both buttons stay disabled until MyTextWatcher sees valid input.
		btnCode.setEnabled(false);
		btnCode.setOnClickListener(onClickListener);
		
		btnNext = (TextView) findViewById(R.id.btn_next);
		btnNext.setEnabled(false);
		btnNext.setText(isRegister()?R.string.register:R.string.complete);
		btnNext.setOnClickListener(onClickListener);
		
		btnLogin = findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(onClickListener);
		
		findViewById(R.id.bottom).setVisibility(isRegister()?View.VISIBLE:View.GONE);
	}
	
	private boolean isRegister(){
		return type == TYPE_REGISTER;
	}
	
	private void doCode(){
	}
	
	private void doNext(){
		// The waiting indicator stays up until a callback below or doSuccess calls hideWaiting.
		showWaiting(0);
		String userId = etPhone.getText().toString();
		String password = etPassword.getText().toString();
		String code = etCode.getText().toString();
		// Recovery mode sends an empty uid code because the field is hidden.
		String uidCode = isRegister()?etUid.getText().toString():"";
		
		UserSessionInfo info = new UserSessionInfo();
		info.setLoginType(4);
		info.setUserId(userId);
		info.setPassword(password);
		info.setSmsCode(code);
		info.setUidCode(uidCode);
		
		AutoLoginAction mLoginAction = new AutoLoginAction(this, new AutoLoginCallBack(){
			@Override
			public void onAutoLoginFail(boolean msgHasShowed) {
				// Shows a toast only when AutoLoginAction has not already shown its own message.
				if(!msgHasShowed){
					ToastHelper.toastView(R.string.login_fail, Gravity.CENTER, Toast.LENGTH_SHORT);
				}
				hideWaiting();
			}
			
			@Override
			public void onAutoLoaginSuccess() {
				doSuccess();
			}
		}, info);
		mLoginAction.execute();
	}
	
	/**
	 * Order matters. It shows a toast, makes the optional href jump, refreshes settings and hides
	 * the waiting indicator. It starts AccountEditActivity while this screen is still alive, and
	 * only then closes LoginActivity and this screen.
	 */
	private void doSuccess(){
		ToastHelper.toastView(R.string.login_success, Gravity.CENTER, Toast.LENGTH_SHORT);
		if(!TextUtils.isEmpty(loginedHref)){
			Utils.hrefTurnActivity(this, loginedHref);
		}
		updateSettingActivity();
		hideWaiting();
		if(isRegister()){
			gotoAccountEdit();
		}
		finishLoginActivity();
		onBackPressed();
	}
	
	private void gotoAccountEdit(){
		Intent intent = new Intent(this, AccountEditActivity.class);
		startActivity(intent);
	}
	
	// Finishes the activity shortly after back is pressed
	private Handler handler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {  
	    	finish();
	    }  
	}; 
	
	@Override
	public void onBackPressed() {
		hiddenKB();
		// The delayed message reaches the handler above, which calls finish() 300 ms later.
		handler.sendEmptyMessageDelayed(0, 300);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so that onTick and onFinish no longer touch btnCode after
		// destruction.
		cancelCountdown();
		if(mDataPullover != null){
			mDataPullover.destroy();
			mDataPullover = null;
		}
		super.onDestroy();
	}
	
	private void hiddenKB(){
		Utils.hiddenKeyboard(etPhone);
		Utils.hiddenKeyboard(etPassword);
		Utils.hiddenKeyboard(etCode);
		Utils.hiddenKeyboard(etUid);
	}
	
	private void gotoLoginActivity(){
		// peek with this filter returns a LoginActivity tracked by ActivityManager, or null; a new
		// one is started only when the result is null.
		Activity act = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
			
			@Override
			public boolean accept(BaseActivity activity) {
				if((activity != null) && (activity instanceof LoginActivity)){
					return true;
				}
				
				return false;
			}
		});
		if(act == null || !(act instanceof LoginActivity)){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	private void updateSettingActivity(){
    	Activity act = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
			
			@Override
			public boolean accept(BaseActivity activity) {
				if((activity != null) && (activity instanceof SettingActivity)){
					return true;
				}
				
				return false;
			}
		});
		// The instanceof check also rules out null, so updateLoginBtn runs only on a live
		// SettingActivity.
		if((act != null) && (act instanceof SettingActivity)){
			((SettingActivity)act).updateLoginBtn();
		}
	}
	
	private void finishLoginActivity() {
    	Activity act = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
			
			@Override
			public boolean accept(BaseActivity activity) {
				if((activity != null) && (activity instanceof LoginActivity)){
					return true;
				}
				
				return false;
			}
		});
		if((act != null) && (act instanceof LoginActivity)){
			((LoginActivity)act).finish();
		}
    }
	
	class MyTextWatcher implements TextWatcher{
		
		private boolean isPhoneInput = false;

		public MyTextWatcher(boolean isPhoneInput){
			this.isPhoneInput = isPhoneInput;
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String phoneText = etPhone.getText().toString();
			String passwordText = etPassword.getText().toString();
			String codeText = etCode.getText().toString();
			
			// Submit is enabled only for a phone of exactly 11 characters, a password of 6 to 20
			// characters and a code of exactly 4 characters. For example, an 11-digit phone, the
			// password "abc12" and the code "1234" leave it disabled, because the password length
			// 5 is below 6.
			if(TextUtils.isEmpty(phoneText)|| phoneText.length() != 11 
					|| TextUtils.isEmpty(passwordText) || passwordText.length() < 6 || passwordText.length()> 20	
					|| TextUtils.isEmpty(codeText) || codeText.length() != 4){
				btnNext.setEnabled(false);
			} else {
				btnNext.setEnabled(true);
			}
			
			if(isPhoneInput){
				// The code button depends only on the phone being 11 characters long.
				if(TextUtils.isEmpty(phoneText)|| phoneText.length() != 11 ){
					btnCode.setEnabled(false);
				} else {
					btnCode.setEnabled(true);
				}
			}
			
		}
    	
    }
	
	/**
	 * nextSendTime is in seconds, so 60 becomes 60000 ms with 1000 ms ticks. Any earlier timer is
	 * cancelled first, so only one runs at a time.
	 */
	private void startCountdown(long nextSendTime) {
		cancelCountdown();
		mCountDown = new MyCountDown(nextSendTime * 1000, 1000);
    	mCountDown.start();
	}
	
	private void cancelCountdown() {
		if(mCountDown != null){
			mCountDown.cancel();
		}
	}
	
	class MyCountDown extends CountDownTimer {

		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the timer ends, the code button is enabled again and shows the resend text.
			if(btnCode != null){
				btnCode.setEnabled(true);
				btnCode.setText(R.string.get_verification_code_again);
			}
			cancelCountdown();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(btnCode != null){
				// Shows whole seconds left; for example, 45800 ms shows "45".
				btnCode.setText(getString(R.string.get_verification_code_time, ""+ millisUntilFinished / 1000));
			}
		}
		
	}

}

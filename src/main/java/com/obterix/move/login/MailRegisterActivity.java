/*
 * Runs the email registration screen, which follows the same flow as the mail login screen but
 * with a second, confirming password field. mTextWatcher enables the next button once the address
 * is non-empty and both passwords are 6 to 20 characters long. doNext checks the address format
 * and that the passwords match, then sends the request through AutoLoginAction with mail login
 * type 1. On success, doSuccess closes a MailLoginActivity on the stack, asks a LoginActivity to
 * finish the login and backs out. As in the login screen, onBackPressed hides the keyboards and
 * queues a delayed finish() through handler.
 */
package com.obterix.move.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.ActivityManager;
import com.obterix.move.ActivityManager.ActivityFilter;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.sessionmanage.ActionResult;
import com.obterix.move.sessionmanage.AutoLoginAction;
import com.obterix.move.sessionmanage.AutoLoginCallBack;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;

public class MailRegisterActivity extends BaseActivity {
	
	private TextView btnNext;
	private EditText etMail;
	/**
	 * etCheckPassword must repeat etPassword exactly; doNext compares the two strings with equals
	 * before any request is sent.
	 */
	private EditText etPassword, etCheckPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_register);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		initData();
		initView();
	}
	
	private void initData() {
		
	}
	
	private void initView() {
		findViewById(R.id.topBar).setBackgroundResource(R.color.transparent);
		
		findViewById(R.id.common_back).setOnClickListener(onClickListener);
		((TextView)findViewById(R.id.name_label)).setText(R.string.register);
		
		ScrollView mScrollView = (ScrollView)findViewById(R.id.panel);
		// A touch landing on the panel hides all three keyboards when some view has focus with a
		// window token; returning false still lets the panel scroll.
		mScrollView.setOnTouchListener(new OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		            if (MailRegisterActivity.this.getCurrentFocus() != null
		                        && MailRegisterActivity.this.getCurrentFocus().getWindowToken() != null) {
		            	MailRegisterActivity.this.hiddenKB();
		            }
		        }
		        return false;
		    }
		});
		
		etMail = (EditText) findViewById(R.id.input_mail);
		etMail.addTextChangedListener(mTextWatcher);

		etPassword = (EditText) findViewById(R.id.input_password);
		etPassword.addTextChangedListener(mTextWatcher);
		etCheckPassword = (EditText) findViewById(R.id.input_check_password);
		etCheckPassword.addTextChangedListener(mTextWatcher);
		
		btnNext = (TextView)findViewById(R.id.btn_next);
		// Starts disabled until mTextWatcher sees a non-empty address and two passwords that both
		// pass the 6 to 20 length range.
		btnNext.setEnabled(false);
		btnNext.setOnClickListener(onClickListener);
	}

	/**
	 * Checks run in order: first the address format, then non-empty, equal passwords. Only when
	 * both pass is the waiting indicator shown and the task started.
	 */
	private void doNext() {
		String mailText = etMail.getText().toString();
		if(!TextUtils.isEmpty(mailText) && Utils.isEmail(mailText)){
			String passwordText = etPassword.getText().toString();
			String passwordCheckText = etCheckPassword.getText().toString();
			// The length rule lives only in the watcher, so this check adds equality: "abc123"
			// against "abc124" enables the button, yet ends here with the mismatch toast and no
			// request.
			if(!TextUtils.isEmpty(passwordText) && !TextUtils.isEmpty(passwordCheckText) && passwordText.equals(passwordCheckText)){
				showWaiting(0);
				UserSessionInfo info = new UserSessionInfo();
				info.setLoginType(5);
				info.setMailId(mailText);
				info.setPassword(passwordText);
				// Same request shape as MailLoginActivity except mail login type 1 instead of 0,
				// with the already-checked password text reused.
				info.setMailLoginType(1);
				AsyncTask<String, String, ActionResult> task = new AutoLoginAction(this, new AutoLoginCallBack() {

					@Override
					public void onAutoLoginFail(boolean msgHasShowed) {
						// The generic failure toast appears only when AutoLoginAction has not
						// already shown its own message; the waiting indicator is cleared in both
						// cases.
						if(!msgHasShowed){
							ToastHelper.toastView("注册失败", Gravity.CENTER, Toast.LENGTH_SHORT);
						}
						hideWaiting();
					}

					@Override
					public void onAutoLoaginSuccess() {
						hideWaiting();
						doSuccess();
					}
					
				}, info);
				// Runs in the background; the callback above resumes on success or failure.
				task.execute();
			}else{
				ToastHelper.toastView("密码不一致，请重新输入", Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}else{
			ToastHelper.toastView(R.string.check_mail_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Order matters here: the mail login screen under this one is finished first, so backing out
	 * afterwards cannot land on it. Then LoginActivity completes the login.
	 */
	private void doSuccess(){
		Activity mailLoginAct = ActivityManager.getInstance().peek(new ActivityFilter() {
			
			@Override
			public boolean accept(BaseActivity activity) {
				return activity != null && activity instanceof MailLoginActivity;
			}
		});
		if(mailLoginAct != null && mailLoginAct instanceof MailLoginActivity){
			((MailLoginActivity)mailLoginAct).finish();
		}
		
		Activity loginAct = ActivityManager.getInstance().peek(new ActivityFilter() {
			
			@Override
			public boolean accept(BaseActivity activity) {
				return activity != null && activity instanceof LoginActivity;
			}
		});
		if(loginAct != null && loginAct instanceof LoginActivity){
			((LoginActivity)loginAct).doLoginSuccess();
		}
		// Leaves through the shared back path, so the keyboards are hidden and a delayed finish()
		// is queued.
		onBackPressed();
	}
	
	/**
	 * Ends this activity 300 ms after onBackPressed posts the message, on top of the default back
	 * handling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MailRegisterActivity.this.finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		hiddenKB();
		handler.sendEmptyMessageDelayed(0, 300);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void hiddenKB() {
		Utils.hiddenKeyboard(etMail);
		Utils.hiddenKeyboard(etPassword);
		// All three input fields are covered, so the keyboard closes whichever one holds focus.
		Utils.hiddenKeyboard(etCheckPassword);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are dropped whenever Utils.isActionEnable returns false for this view's hash
			// code and 1000.
			if (!Utils.isActionEnable(v.hashCode(), 1000)) {
				return;
			}
			switch (v.getId()) {
			case R.id.common_back:
				onBackPressed();
				break;
			case R.id.btn_next:
				doNext();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Recomputes the button state from all three fields on every edit in any of them, because the
	 * same watcher is attached to each.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String mailText = etMail.getText().toString();
			String passwordText = etPassword.getText().toString();
			String passwordCheckText = etCheckPassword.getText().toString();
			// The address needs only to be non-empty, and both passwords must be 6 to 20
			// characters long: a 5-character or 21-character password keeps the button off, while
			// 6 to 20 turns it on even if the two differ.
			if(!TextUtils.isEmpty(mailText) && !TextUtils.isEmpty(passwordText) && passwordText.length() >= 6 && passwordText.length() <= 20 && !TextUtils.isEmpty(passwordCheckText) && passwordCheckText.length() >= 6 && passwordCheckText.length() <= 20){
				btnNext.setEnabled(true);
			}else{
				btnNext.setEnabled(false);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}

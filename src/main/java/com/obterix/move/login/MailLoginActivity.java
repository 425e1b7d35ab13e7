/*
 * Runs the email-and-password sign-in screen. mTextWatcher enables the next button only while both
 * fields hold text. doNext then checks the address, builds a UserSessionInfo and runs
 * AutoLoginAction in the background. On success, doSuccess asks a LoginActivity on the activity
 * stack to finish the login, then backs out of this screen. Every exit goes through onBackPressed,
 * which hides the keyboard and also queues a delayed finish() through handler.
 */
package com.obterix.move.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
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

public class MailLoginActivity extends BaseActivity {
	
	/**
	 * Starts disabled and only mTextWatcher turns it on, so it is clickable only while both input
	 * fields are non-empty.
	 */
	private TextView btnNext;
	private EditText etMail;
	private EditText etPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_login);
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
		((TextView)findViewById(R.id.name_label)).setText(R.string.login);
		
		// The top bar's right slot is reused as a 14dp register button that opens
		// MailRegisterActivity through onClickListener.
		TextView registerBtn = (TextView) findViewById(R.id.right_view);
		registerBtn.setText(R.string.register);
		registerBtn.setOnClickListener(onClickListener);
		registerBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		registerBtn.setVisibility(View.VISIBLE);
		
		ScrollView mScrollView = (ScrollView)findViewById(R.id.panel);
		// A finger landing on the scroll panel hides the keyboard, but only when some view has
		// focus and is attached to a window.
		mScrollView.setOnTouchListener(new OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN){
		            if (MailLoginActivity.this.getCurrentFocus() != null
		                        && MailLoginActivity.this.getCurrentFocus().getWindowToken() != null) {
		            	MailLoginActivity.this.hiddenKB();
		            }
		        }
		        // Returning false leaves the event unconsumed, so the ScrollView still scrolls
		        // after the keyboard is hidden.
		        return false;
		    }
		});
		
		etMail = (EditText) findViewById(R.id.input_mail);
		etMail.addTextChangedListener(mTextWatcher);

		etPassword = (EditText) findViewById(R.id.input_password);
		etPassword.addTextChangedListener(mTextWatcher);
		
		btnNext = (TextView)findViewById(R.id.btn_next);
		btnNext.setEnabled(false);
		btnNext.setOnClickListener(onClickListener);

		findViewById(R.id.btn_forget).setOnClickListener(onClickListener);
	}

	/**
	 * Validates the address, then signs in asynchronously; the waiting indicator shown here is
	 * hidden in both callbacks.
	 */
	private void doNext() {
		String mailText = etMail.getText().toString();
		// An empty address, or one Utils.isEmail rejects, sends no request and falls through to
		// the check-mail toast.
		if(!TextUtils.isEmpty(mailText) && Utils.isEmail(mailText)){
			showWaiting(0);
			UserSessionInfo info = new UserSessionInfo();
			// The request uses login type 5 with mail login type 0; MailRegisterActivity sends the
			// same request with mail login type 1, so that field is what separates the two flows.
			info.setLoginType(5);
			info.setMailId(mailText);
			info.setPassword(etPassword.getText().toString());
			info.setMailLoginType(0);
			// The callback runs after the task finishes and drives both the waiting indicator and
			// navigation.
			AsyncTask<String, String, ActionResult> task = new AutoLoginAction(this, new AutoLoginCallBack() {

				@Override
				public void onAutoLoginFail(boolean msgHasShowed) {
					// When msgHasShowed is true an error was already shown to the user, so the
					// generic failure toast is skipped to avoid a second message.
					if(!msgHasShowed){
						ToastHelper.toastView(R.string.login_fail, Gravity.CENTER, Toast.LENGTH_SHORT);
					}
					hideWaiting();
				}

				@Override
				public void onAutoLoaginSuccess() {
					hideWaiting();
					doSuccess();
				}
				
			}, info);
			// Takes no arguments; all input travels in the UserSessionInfo given to the
			// constructor.
			task.execute();
		}else{
			ToastHelper.toastView(R.string.check_mail_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Finds a LoginActivity on the stack through ActivityManager and lets it complete the login;
	 * if none is found, this screen is still closed.
	 */
	private void doSuccess(){
		Activity act = ActivityManager.getInstance().peek(new ActivityFilter() {
			
			@Override
			public boolean accept(BaseActivity activity) {
				return activity != null && activity instanceof LoginActivity;
			}
		});
		if(act != null && act instanceof LoginActivity){
			((LoginActivity)act).doLoginSuccess();
		}
		onBackPressed();
	}
	
	public void doBack() {
		onBackPressed();
	}
	
	/**
	 * Finishes this activity when its message arrives; onBackPressed posts that message with a 300
	 * ms delay.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MailLoginActivity.this.finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		// Keyboards are hidden before the activity starts leaving, while the input fields are
		// still attached.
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
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are dropped whenever Utils.isActionEnable returns false for this view's hash
			// code and 1000, before any branch runs.
			if (!Utils.isActionEnable(v.hashCode(), 1000)) {
				return;
			}
			switch (v.getId()) {
			case R.id.common_back:
				doBack();
				break;
			case R.id.right_view:
				hiddenKB();
				startActivity(new Intent(MailLoginActivity.this, MailRegisterActivity.class));
				break;
			case R.id.btn_forget:
				hiddenKB();
				Intent intent = new Intent(MailLoginActivity.this, ForgetPasswordActivity.class);
				String mail = etMail.getText().toString();
				// A typed address is forwarded under "mailAddress" so the reset screen can reuse
				// it; an empty field adds no extra.
				if(!TextUtils.isEmpty(mail)){
					intent.putExtra("mailAddress", mail);
				}
				startActivity(intent);
				break;
			case R.id.btn_next:
				doNext();
				break;
			default:
				break;
			}
		}
		
	};
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String mailText = etMail.getText().toString();
			String passwordText = etPassword.getText().toString();
			// Only emptiness is checked here, so "abc" plus any password enables the button; the
			// address format is checked later in doNext.
			if(!TextUtils.isEmpty(mailText) && !TextUtils.isEmpty(passwordText)){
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

/*
 * Screen that takes a mail address and sends it to the RequestConst find-password URL through
 * DataPullover. The field may be pre-filled from the mailAddress extra, and Next is enabled only
 * while the field has text. On Next the address is checked, URL-encoded into an upload body and
 * posted. The server's Description then appears either in a dialog that leaves the screen or in a
 * toast. Leaving goes through onBackPressed, which hides the keyboard and also queues a delayed
 * finish. onDestroy releases the pullover.
 */
package com.obterix.move.login;

import android.content.DialogInterface;
import android.os.Bundle;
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

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.download.UploadHelper.UploadEntity;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.ResultData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DataPullover.Protocol;
import com.obterix.move.pullover.DataPullover.PullFlag;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;

import java.net.URLEncoder;

public class ForgetPasswordActivity extends BaseActivity {
	/**
	 * Intent extra read in initData and used to pre-fill the field.
	 */
	public static final String PARAM_MAIL_ADDRESS = "mailAddress";

	private DataPullover mDataPullover;
	private EditText etMail;
	// 下一步
	private TextView btnNext;
	private String mailAddress;

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String mailText = ForgetPasswordActivity.this.etMail.getText().toString();
			// The pre-fill in initView fires this callback before btnNext is assigned, so the null
			// check keeps it from failing.
			if (btnNext != null) {
				if (!TextUtils.isEmpty(mailText)) {
					btnNext.setEnabled(true);
				} else {
					btnNext.setEnabled(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		// initData must come first: initView reads mailAddress for the pre-fill.
		initData();
		initView();
	}

	private void initData() {
		mailAddress = getIntent().getStringExtra(PARAM_MAIL_ADDRESS);
		mDataPullover = new DataPullover();
	}

	private void initView() {
		findViewById(R.id.topBar).setBackgroundResource(R.color.transparent);
		findViewById(R.id.common_back).setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.name_label)).setText(R.string.login);

		ScrollView mScrollView = (ScrollView) findViewById(R.id.panel);
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-down anywhere in the scroll panel hides the keyboard; returning false
				// lets the panel still scroll.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (getCurrentFocus() != null
							&& getCurrentFocus().getWindowToken() != null) {
						hiddenKB();
					}
				}
				return false;
			}
		});
		etMail = (EditText) findViewById(R.id.input_mail);
		etMail.addTextChangedListener(mTextWatcher);
		
		if (!TextUtils.isEmpty(mailAddress)) {
			etMail.setText(mailAddress);
		}
		
		btnNext = (TextView) findViewById(R.id.btn_next);
		btnNext.setEnabled(false);
		btnNext.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Utils.isActionEnable(v.hashCode(), 1000)) {
				switch (v.getId()) {
				case R.id.btn_next:
					doNext();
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

	private void doNext() {
		String mailtext = etMail.getText().toString();
		
		// An empty address and one rejected by Utils.isEmail get the same hint toast, and no
		// request is sent.
		if (TextUtils.isEmpty(mailtext) || !Utils.isEmail(mailtext)) {
			ToastHelper.toastView(R.string.check_mail_hint,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, Toast.LENGTH_SHORT);
		} else {
			// Null after onDestroy, so a Next that arrives after destruction sends nothing.
			if (mDataPullover != null) {
				byte[] uploadData = null;

				try {
					// The body is the single field "mailaddress" with a URL-encoded value; if
					// encoding throws, uploadData stays null and the post below still goes out
					// with it.
					uploadData = UploadHelper.encode(new UploadEntity("mailaddress", URLEncoder.encode(mailtext)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mDataPullover.pullNdData4Post(Protocol.ACT,
						URLEmender.appendParams(RequestConst.URL_FIND_PASSWORD),
						ResultData.class, null, null,
						new OnPullDataListener<ResultData>() {
							@Override
							public void onPulled(ResultData ndData,
									PullFlag flag) {
								hideWaiting();
								if (ndData != null) {
									// Success needs both the transport state RESULT_SUCCSSED and a
									// server Status of 1; a success with an empty Description
									// shows nothing and stays on this screen.
									if (ndData.stateCode == BaseNdData.RESULT_SUCCSSED && ndData.Status == 1) {
										if (!TextUtils
												.isEmpty(ndData.Description)) {
											doSuccess(ndData.Description);
											
										}
									} else {
										// A failure with no Description gives no feedback at all.
										if (!TextUtils.isEmpty(ndData.Description)) {
											ToastHelper.toastView(ndData.Description,
													Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 
													Toast.LENGTH_SHORT);
										}
									}
								}
							}

							@Override
							public void onError(int errorCode, PullFlag flag) {
								hideWaiting();
								ToastHelper.toastView("发送失败", Gravity.CENTER_HORIZONTAL
										| Gravity.CENTER_VERTICAL, Toast.LENGTH_SHORT);
							}
						}, uploadData);
			}
		}
	}

	/**
	 * Confirm and cancel behave alike: both dismiss the dialog and go back, so the screen is left
	 * either way.
	 */
	private void doSuccess(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.common_btn_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						onBackPressed();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.dismiss();
				}
				onBackPressed();
			}
		});
		builder.create().show();
	}

	/**
	 * Runs on the main thread it was created on; any message finishes the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		hiddenKB();

		// The finish is queued 300 ms ahead and runs in addition to the default back handling that
		// follows.
		handler.sendEmptyMessageDelayed(0, 300);

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mDataPullover != null) {
			// Destroyed and set to null so doNext's null check stops new requests.
			mDataPullover.destroy();
			mDataPullover = null;
		}

		super.onDestroy();
	}

	private void hiddenKB() {
		Utils.hiddenKeyboard(etMail);
	}
}

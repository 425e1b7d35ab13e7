/*
 * Edits the personal signature, starting from AccountEditActivity.newSign, with a counter showing
 * how many of 28 characters remain. A text watcher keeps the sign field and the counter in step
 * with the edit box. Done rejects empty or over-long text; if the text differs from newSign, it
 * posts it URL-encoded to the user-edit URL. newSign and the update type are written back only on
 * a successful reply. Back and a successful save both hide the keyboard and finish.
 */
package com.obterix.move.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.netprotocol.AccountEditData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.netprotocol.BaseNdData;

import java.net.URLEncoder;

/**
 * 编辑个人签名
 */
public class SignEditActivity extends BaseActivity implements View.OnClickListener {
	private String sign;
	private TextView num;
	private EditText edit;
	/**
	 * The counter shows maxNum minus the length and can go negative, e.g. 30 characters shows -2;
	 * save refuses in that case.
	 */
	private int maxNum = 28;
	
	private DataPullover mDataPullover;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_edit);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		initData();
		initView();
	}
	
	private void initData() {
		sign = AccountEditActivity.newSign;
		mDataPullover = new DataPullover();
	}
	
	private void initView() {
		findViewById(R.id.common_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.name_label);
		title.setText("编辑个性签名");
		TextView btnRight = (TextView) findViewById(R.id.right_view);
		btnRight.setText(R.string.done);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		num = (TextView) findViewById(R.id.num);
		updateNum();
		
		edit = (EditText) findViewById(R.id.edit);
		if(sign != null) {
			edit.setText(sign);
			// Places the cursor after the existing text so typing continues at the end.
			Selection.setSelection(edit.getText(), sign.length());
		}
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Read on every change, so sign always matches the box; save and checkChange rely
				// on it.
				sign = edit.getText().toString();
				updateNum();
			}
		});
	}
	
	private void updateNum() {
		if(num != null)
			num.setText(TextUtils.isEmpty(sign)?maxNum+"" : (maxNum - sign.length())+"");
	}
	
	private void save() {
		if(TextUtils.isEmpty(sign)) {
			ToastHelper.toastView(R.string.sign_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
		} else if(!TextUtils.isEmpty(sign) && (maxNum - sign.length()) < 0) {
			ToastHelper.toastView("字数超出，请调整！", Gravity.CENTER, Toast.LENGTH_SHORT);
		} else if(checkChange()){
			saveSignData();
		} else {
			onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (!Utils.isActionEnable(v.hashCode(), 1000))
			return;
		switch (v.getId()) {
		case R.id.common_back:
			onBackPressed();
			break;
		case R.id.right_view:
			save();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Utils.hiddenKeyboard(edit);
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		if(mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		}
		super.onDestroy();
	}
	
	private boolean checkChange() {
		// sign starts equal to newSign, so this is true only after the user edits the text; null
		// never counts as a change.
		if(sign != null && !sign.equals(AccountEditActivity.newSign)) {
			return true;
		}
		return false;
	}
	
	private void saveSignData() {
		showWaiting(1);
		byte upDatas[] = null;
		try {
			// URLEncoder.encode(String) encodes with the platform default charset before the text
			// is put into the upload body.
			upDatas = UploadHelper.encode(
					new UploadHelper.UploadEntity("usign", URLEncoder.encode(sign)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT, URLEmender.appendParams(RequestConst.URL_USER_EDIT),
				AccountEditData.class, null, null,
				new OnPullDataListener<AccountEditData>() {
					@Override
					public void onPulled(AccountEditData data,
							DataPullover.PullFlag pullFlag) {
						hideWaiting();
						if (data != null) {
							// newSign is updated only on success, so a failed save leaves the
							// shared state as it was.
							if(data.stateCode == BaseNdData.RESULT_SUCCSSED && data.Status == 1) {
								// 修改签名成功
								AccountEditActivity.newSign = sign;
								// 签名的修改类型
								AccountEditActivity.updateType = AccountEditActivity.UPDATE_TYPE_SIGN;
								AccountEditActivity.updateUserInfo(SignEditActivity.this, data);// 保存用户信息
								AccountCenterActivity.needUpdate = true;
								HomeActivity.needUpdateAccountCenter = true;
								hideWaiting();
								onBackPressed();
							}
							if (!TextUtils.isEmpty(data.Description)) {
								ToastHelper.toastView(data.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
							}
						}
					}
					@Override
					public void onError(int err, DataPullover.PullFlag pullFlag) {// 获取数据错误
						// On error the screen stays open with the text intact, so the user can
						// press done again.
						hideWaiting();
					}
				}, upDatas);
	}
}

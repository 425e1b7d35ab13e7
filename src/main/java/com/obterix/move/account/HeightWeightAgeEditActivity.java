/*
 * Lets the user pick a height (50–200 cm) and a weight (10–200 kg) on two wheel pickers, starting
 * from the static newHeight and newWeight fields of AccountEditActivity. Each wheel's selection
 * listener keeps the height or weight field in step with the wheel, using value = position +
 * minimum. Confirm writes both values back to those statics and sets the update type. For a new
 * user, it then posts gender, height, weight and age to the user-edit URL if they differ from the
 * session's stored profile; otherwise the screen simply closes. While newUser is set, key presses
 * and fling-to-exit do not close the screen.
 */
package com.obterix.move.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.netprotocol.BaseNdData;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

/**
 * 选择身高、体重页面
 */
public class HeightWeightAgeEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each wheel lists every integer from its minimum to its maximum inclusive, giving 151 heights
	 * and 191 weights; wheel position p stands for value p + minimum.
	 */
	private final int min_height = 50;
	private final int max_height = 200;
	private final int min_weight = 10;
	private final int max_weight = 200;
	private int height;
	private int weight;
	private WheelView heightWheelView;
	private WheelView weightWheelView;
	
	private DataPullover mDataPullover;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_height_weight_edit);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.root_panel));
		// initData must run before setData, because setData reads height and weight to place the
		// wheels.
		initData();
		initView();
		setData();
	}
	
	private void initData() {
		// These statics are shared with AccountEditActivity, so values chosen here are seen by the
		// caller and by the other edit screens.
		height = AccountEditActivity.newHeight;
		weight = AccountEditActivity.newWeight;
		mDataPullover = new DataPullover();
	}
	
	private void initView() {
		TextView next = (TextView) findViewById(R.id.btn_next);
		next.setOnClickListener(this);
		next.setText(R.string.common_btn_confirm);
		
		WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
		style.backgroundColor = getResources().getColor(R.color.transparent);
		style.holoBorderColor = getResources().getColor(R.color.common_yellow);
		style.textColor = getResources().getColor(R.color.common_gray);
		style.textSize = 15;
		style.selectedTextColor = getResources().getColor(R.color.common_yellow);
		style.selectedTextSize = 24;
		style.textAlpha = 0.8f;
		
		heightWheelView = (WheelView) findViewById(R.id.height_panel);
		heightWheelView.setWheelAdapter(new ArrayWheelAdapter(this)); 
		heightWheelView.setSkin(WheelView.Skin.Holo);
		heightWheelView.setWheelData(createHeightList());
		heightWheelView.setStyle(style);
		heightWheelView.setExtraText("cm", getResources().getColor(R.color.common_yellow), 40, 100);
		heightWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, Object t) {
				// For example, position 120 gives a height of 170 cm.
				height = position + min_height;
			}
		});

		weightWheelView = (WheelView) findViewById(R.id.weight_panel);
		weightWheelView.setWheelAdapter(new ArrayWheelAdapter(this)); 
		weightWheelView.setSkin(WheelView.Skin.Holo); 
		weightWheelView.setWheelData(createWeightList());
		weightWheelView.setStyle(style);
		weightWheelView.setExtraText("kg", getResources().getColor(R.color.common_yellow), 40, 100);
		weightWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, Object t) {
				weight = position + min_weight;
			}
		});
	}
	
	private void setData() {
		// Converts a stored value back to a wheel position, e.g. height 170 gives index 120; a
		// value below the minimum, such as 0 for an unset profile, is clamped to the first item.
		int index = height - min_height;
		if(index < 0) {
			index = 0;
		}
		heightWheelView.setSelection(index);
		
		index = weight - min_weight;
		if(index < 0) {
			index = 0;
		}
		weightWheelView.setSelection(index);
	}
	
	private ArrayList<String> createHeightList() { 
		ArrayList<String> list = new ArrayList<String>(); 
		for (int i = min_height; i <= max_height; i++) { 
			list.add(i + ""); 
		} 
		return list; 
	}
	
	private ArrayList<String> createWeightList() { 
		ArrayList<String> list = new ArrayList<String>(); 
		for (int i = min_weight; i <= max_weight; i++) { 
			list.add(i + ""); 
		} 
		return list; 
	}
	
	private void save() {
		// The statics are updated before any upload, so saveUserData sends the newly chosen values
		// together with the existing newGender and newAge.
		AccountEditActivity.newHeight = height;
		AccountEditActivity.newWeight = weight;
		// 身高体重的修改类型
		AccountEditActivity.updateType = AccountEditActivity.UPDATE_TYPE_HEIGHT;
		// Only a new user uploads from here; an existing user just returns, and the caller reads
		// the values from the statics.
		if(AccountEditActivity.newUser) {
			saveUserData();
		} else {
			onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Utils.isActionEnable is given the view's hash and 1000; when it returns false, the click
		// is ignored.
		if (!Utils.isActionEnable(v.hashCode(), 1000))
			return;
		switch (v.getId()) {
		case R.id.btn_next:
			save();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For a new user every key event, including back, is consumed, so the only way out is the
		// confirm button.
		if(AccountEditActivity.newUser)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onFlingExitExcute() {
		// Fling-to-exit closes the screen only for an existing user.
		if(!AccountEditActivity.newUser)
			onBackPressed();
		return false;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// The pullover is destroyed and cleared so that no request callback outlives this screen.
		if(mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		}
		super.onDestroy();
	}
	
	private boolean checkChange() {
		UserSessionInfo info = SessionManage.getSessionUserInfo();
		// Returns true only if session info exists and at least one of gender, age, height or
		// weight differs from it; with no session info nothing is uploaded.
		if(info != null && 
				(AccountEditActivity.newGender != info.getGender()
				 || AccountEditActivity.newAge != info.getAge()
				 || AccountEditActivity.newHeight != info.getHeight()
				 || AccountEditActivity.newWeight != info.getWeight())) {
			return true;
		}
		return false;
	}
	
	private void saveUserData() {
		if(checkChange()) {
			showWaiting(1);
			byte upDatas[] = null;
			try {
				upDatas = UploadHelper.encode(
						new UploadHelper.UploadEntity("usex", AccountEditActivity.newGender + ""),
						new UploadHelper.UploadEntity("height", AccountEditActivity.newHeight + ""),
						new UploadHelper.UploadEntity("heavy", AccountEditActivity.newWeight + ""),
						new UploadHelper.UploadEntity("age", AccountEditActivity.newAge + ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The encoded form fields are posted as the request body, and the reply is parsed into
			// AccountEditData.
			mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT, URLEmender.appendParams(RequestConst.URL_USER_EDIT),
					AccountEditData.class, null, null,
					new OnPullDataListener<AccountEditData>() {
						@Override
						public void onPulled(AccountEditData data,
								DataPullover.PullFlag pullFlag) {
							hideWaiting();
							if (data != null) {
								// Success needs both stateCode equal to RESULT_SUCCSSED and Status
								// equal to 1; the returned profile is then stored, and both
								// account-center flags are set so those screens reload.
								if(data.stateCode == BaseNdData.RESULT_SUCCSSED && data.Status == 1) {
									// 修改用户信息成功
									AccountEditActivity.updateUserInfo(HeightWeightAgeEditActivity.this, data);// 保存用户信息
									AccountCenterActivity.needUpdate = true;
									HomeActivity.needUpdateAccountCenter = true;
									hideWaiting();
									onBackPressed();
								}
								// The server's Description is shown whether the update succeeded
								// or not.
								if (!TextUtils.isEmpty(data.Description)) {
									ToastHelper.toastView(data.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
								}
							}
						}
						@Override
						public void onError(int err, DataPullover.PullFlag pullFlag) {// 获取数据错误
							hideWaiting();
							// On a request error, a new user gets AccountEditActivity's hint
							// dialog and stays on this screen.
							if(AccountEditActivity.newUser)
								AccountEditActivity.showHintDialog(HeightWeightAgeEditActivity.this);
						}
					}, upDatas);
		} else {
			hideWaiting();
			onBackPressed();
		}
	}
}

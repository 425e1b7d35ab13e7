/*
 * Lets the user pick a gender and an age from 8 to 100 and writes both back to static fields on
 * AccountEditActivity. onCreate reads the current values from those fields, builds the views, then
 * marks the current choice; setData must come last because it selects a row in the wheel that
 * initView fills. Taps change gender and the wheel listener changes age, while the confirm button
 * calls save. For a new user, save moves on to HeightWeightAgeEditActivity, and the back key and
 * fling exit are blocked.
 */
package com.obterix.move.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.Utils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

/**
 * @description: 选择性别
 */
public class GenderAgeEditActivity extends BaseActivity implements
		View.OnClickListener {
	private View boyView;
	private View girlView;
	/**
	 * 1 selects boy and 2 selects girl; any other value shows neither as selected.
	 */
	private int gender;
	private int age;
	private WheelView ageWheelView;
	private final int min_age = 8;
	private final int max_age = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender_age_edit);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.root_panel));
		initData();
		initView();
		setData();
	}

	private void initData() {
		gender = AccountEditActivity.newGender;
		age = AccountEditActivity.newAge;
	}

	private void initView() {
		TextView next = (TextView) findViewById(R.id.btn_next);
		next.setOnClickListener(this);
		next.setText((AccountEditActivity.newUser ? R.string.next
				: R.string.common_btn_confirm));
		boyView = findViewById(R.id.boy);
		boyView.setOnClickListener(this);
		girlView = findViewById(R.id.girl);
		girlView.setOnClickListener(this);
		ageWheelView = (WheelView) findViewById(R.id.age_panel);
		ageWheelView.setWheelAdapter(new ArrayWheelAdapter(this));
		ageWheelView.setSkin(WheelView.Skin.Holo);
		ageWheelView.setWheelData(createAgeList());

		WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
		style.backgroundColor = getResources().getColor(R.color.transparent);
		style.holoBorderColor = getResources().getColor(R.color.common_yellow);
		style.textColor = getResources().getColor(R.color.common_gray);
		style.textSize = 15;
		style.selectedTextColor = getResources().getColor(
				R.color.common_yellow);
		style.selectedTextSize = 24;
		style.textAlpha = 0.8f;
		ageWheelView.setStyle(style);
		ageWheelView.setExtraText("岁", getResources().getColor(
				R.color.common_yellow), 40, 100);
		ageWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, Object obj) {
				// Wheel positions start at min_age, so position 17 is age 25.
				age = min_age + position;
			}
		});
	}

	private void setData() {
		if (gender == 1) {
			boyView.setSelected(true);
			girlView.setSelected(false);
		} else if (gender == 2) {
			boyView.setSelected(false);
			girlView.setSelected(true);
		} else {
			boyView.setSelected(false);
			girlView.setSelected(false);
		}
		// Maps age back to a wheel index, and any age below 8, such as 0, is clamped to the first
		// entry.
		int index = age - min_age;
		if(index < 0 ) {
			index = 0;
		}
		ageWheelView.setSelection(index);

	}

	private ArrayList<String> createAgeList() {
		ArrayList<String> ageList = new ArrayList<String>();
		// Produces 93 entries as text, 8 through 100 inclusive.
		for (int i = min_age; i <= max_age; i++) {
			ageList.add("" + i);
		}
		return ageList;
	}

	/**
	 * Publishes the choices through AccountEditActivity's static fields; a new user is sent on to
	 * the next step before this screen closes.
	 */
	private void save() {
		AccountEditActivity.newGender = gender;
		AccountEditActivity.newAge = age;
		AccountEditActivity.updateType = AccountEditActivity.UPDATE_TYPE_GENDER;
		if (AccountEditActivity.newUser) {
			Intent intent = new Intent(GenderAgeEditActivity.this,
					HeightWeightAgeEditActivity.class);
			startActivity(intent);
		}
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (Utils.isActionEnable(v.hashCode(),
				1000)) {// 避免连续两次点击同一按钮间隔过短产生点击事件的异常
			switch (v.getId()) {
			case R.id.btn_next:
				save();
				break;
			case R.id.boy:
				gender = 1;
				boyView.setSelected(true);
				girlView.setSelected(false);
				break;
			case R.id.girl:
				gender = 2;
				boyView.setSelected(false);
				girlView.setSelected(true);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For a new user every key is swallowed, so back cannot close this step.
		if (AccountEditActivity.newUser) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onFlingExitExcute() {
		// Fling exit likewise closes the screen only for users who are not new.
		if (!AccountEditActivity.newUser) {
			onBackPressed();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}

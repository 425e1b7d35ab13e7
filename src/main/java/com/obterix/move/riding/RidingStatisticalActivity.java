/*
 * Displays a user's accumulated riding statistics from an AccountCenterData passed as a
 * serializable extra under PARAMS_DATA. initData reads the extra, then initView formats each total
 * into its TextView, dividing distances by 1000, turning times into a time string and multiplying
 * the average rate by 3.6. The back button, the fling exit and the system back key all end in
 * onBackPressed, which finishes the activity.
 */
package com.obterix.move.riding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.netprotocol.AccountCenterData;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.Utils;

/**
 * 个人中心 - 数据统计界面
 */

public class RidingStatisticalActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Extra key under which callers must put the AccountCenterData.
	 */
	public static final String PARAMS_DATA = "data";
	private AccountCenterData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riding_statistical);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));

		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		data = (AccountCenterData) intent.getSerializableExtra(PARAMS_DATA);
		if (data == null) {
			// This only finishes the activity; onCreate still goes on to initView, where the null
			// data throws inside the try and is logged, so no values are filled.
			onBackPressed();
		}
	}

	private void initView() {
		findViewById(R.id.common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.name_label)).setText("数据统计");

		// One try covers every field: the first conversion or access that throws stops the rest,
		// leaving those views with their layout text.
		try {
			((TextView) findViewById(R.id.total_score)).setText(data.TotalExperience
					+ "");
			((TextView) findViewById(R.id.total_mileage)).setText(MathUtils
					.formatDouble(
							Double.valueOf(data.TotalMeters).doubleValue() / 1000,
							true) + " km");
			((TextView) findViewById(R.id.total_time))
					.setText(DateUtils.dateFormat((long) (Double
							.valueOf(data.TotalTime).doubleValue() * 1000)));
			((TextView) findViewById(R.id.total_times))
					.setText(data.RidingHistoryNnm + "");
			((TextView) findViewById(R.id.total_calorie)).setText(MathUtils
					.formatDouble(Double.valueOf(data.TotalCalories).doubleValue()) + " kcal");
			((TextView) findViewById(R.id.total_speed)).setText(MathUtils
					.formatDouble(
							Double.valueOf(data.TotalAverageRate).doubleValue() * 3.6,
							true) + " km/h");
			((TextView) findViewById(R.id.total_climb)).setText(MathUtils
					.formatDouble(Double.valueOf((data.TotalClimb)).doubleValue()) + " m");

			((TextView) findViewById(R.id.max_distance)).setText(MathUtils
					.formatDouble(
							Double.valueOf((data.MostDistant)).doubleValue() / 1000,
							true) + " km");
			((TextView) findViewById(R.id.max_time))
					.setText(DateUtils.dateFormat((long) (Double
							.valueOf(data.MostLongTime).doubleValue() * 1000)));
		} catch (Exception e) {
			Log.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		// The click is dropped when Utils.isActionEnable, keyed by the view's hash code with 1000,
		// returns false.
		if (!Utils.isActionEnable(v.hashCode(), 1000)) {
			return;
		}
		switch (v.getId()) {
		case R.id.common_back:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onFlingExitExcute() {
		// A fling is handled the same way as the back key.
		onBackPressed();
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}

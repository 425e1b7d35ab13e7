/*
 * Shows a live riding dashboard and keeps it current from broadcasts. It displays the current
 * speed on a gauge and as text, plus elapsed time, distance, average speed, a status hint and the
 * GPS signal icon. onCreate registers RidingReceiver, builds the views, then fills them once from
 * the "screen_data" bundle of the launching intent. After that, each matching broadcast calls
 * updateData with the same five values. The back key is swallowed, so leaving means tapping the
 * bottom area, which opens RidingActivity and finishes this screen; onDestroy unregisters the
 * receiver.
 */
package com.obterix.move.riding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.glomadrian.velocimeterlibrary.VelocimeterView;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.gps.GpsHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;

public class RidingScreenActivity extends BaseActivity {
	private TextView page0DashboardRate, page0DashboardTime, page0Distance,
			page0AverageRate, restHint;
	private ImageView gpsSignalTable;
	private VelocimeterView velocimeterView;
	/**
	 * Registered in initData and set back to null after unregistering in onDestroy, so the null
	 * check there prevents a second unregister.
	 */
	private RidingReceiver mReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riding_screen);
		// Passing 0 for both animations opens the screen with no transition; finish likewise
		// suppresses the closing animation.
		overridePendingTransition(0, 0);
		disableFlingExit();

		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.table_top));
		// Order matters: setData writes into the views that initView looks up, so it must run
		// after initView.
		initData();
		initView();
		setData();
	}

	private void initData() {
		mReceiver = new RidingReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RidingService.RECIVER_ACTIVITY_FILTER);
		registerReceiver(mReceiver, intentFilter);
	}

	private void initView() {
		restHint = (TextView) findViewById(R.id.rest_hint);
		gpsSignalTable = (ImageView) findViewById(R.id.gps_signal_table);
		// Shows the GPS signal type last stored on HomeActivity right away; updateData refreshes
		// the icon on every update.
		GpsHelper.updateGpsStatusUI(gpsSignalTable,
				HomeActivity.curGpsSignalType);
		velocimeterView = (VelocimeterView) findViewById(R.id.velocimeter);

		page0DashboardRate = (TextView) findViewById(R.id.page0_dashboard_rate);
		FontsOverride.replaceNumFont(page0DashboardRate);
		page0DashboardTime = (TextView) findViewById(R.id.page0_dashboard_time);
		FontsOverride.replaceNumFont(page0DashboardTime);
		page0AverageRate = (TextView) findViewById(R.id.page0_average_rate);
		FontsOverride.replaceNumFont(page0AverageRate);
		page0Distance = (TextView) findViewById(R.id.page0_distance);
		FontsOverride.replaceNumFont(page0Distance);

		// The cast requires the btn_screen background to be an AnimationDrawable; start begins
		// playing its frames.
		AnimationDrawable drawable = (AnimationDrawable) findViewById(
				R.id.btn_screen).getBackground();
		drawable.start();

		findViewById(R.id.table_bottom).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping anywhere in the bottom bar returns to RidingActivity and
						// finishes this screen, the only exit since back is consumed.
						Intent intent = new Intent(getApplicationContext(),
								RidingActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	private void setData() {
		// Without the bundle the views keep their layout defaults until the first broadcast
		// arrives.
		Bundle bundle = getIntent().getBundleExtra("screen_data");
		if (bundle != null) {
			RidingJsonData ridingJsonData = bundle
					.getParcelable(RidingService.KEY_RIDING_JSON);
			double curSpeed = bundle.getDouble(RidingService.KEY_CURRENT_SPEED,
					0);
			boolean bRest = bundle
					.getBoolean(RidingService.KEY_IS_REST, false);
			boolean bPause = bundle.getBoolean(RidingService.KEY_IS_PAUSE,
					false);
			boolean bIsLocationLoading = bundle.getBoolean(
					RidingService.KEY_IS_LOCATION_LOADING, false);
			updateData(ridingJsonData, curSpeed, bRest, bPause,
					bIsLocationLoading);
		}
	}

	/**
	 * Converts raw riding values for display: durationtime is multiplied by 1000 before
	 * DateUtils.dateFormat, distance is divided by 1000, and speeds are multiplied by 3.6 (e.g. 5
	 * becomes 18). The hint and GPS icon are updated even when ridingJsonData is null.
	 */
	public void updateData(RidingJsonData ridingJsonData, double curSpeed,
			boolean bRest, boolean bPause, boolean bIsLocationLoading) {
		if (ridingJsonData != null) {
			try {
				String spendTime = DateUtils
						.dateFormat((long) (ridingJsonData.durationtime * 1000));
				page0DashboardTime.setText(spendTime);
				String distance = MathUtils.formatDouble(
						ridingJsonData.distance / 1000, true);
				page0Distance.setText(distance);
				String avespeed = MathUtils.formatDouble(
						ridingJsonData.avgspeed * 3.6, true);
				page0AverageRate.setText(avespeed);

				// The gauge gets the same rounded string the text shows, parsed back to a float,
				// so needle and number agree.
				String speedStr = MathUtils.formatDouble(curSpeed * 3.6, true);
				velocimeterView.setValue(Float.parseFloat(speedStr));
				page0DashboardRate.setText(speedStr);
			} catch (Exception e) {
				// An exception here keeps the setText calls already made and skips the rest of the
				// block; the hint and GPS updates below still run.
				Log.e();
			}
		}
		// Priority is pause, then auto rest, then location loading; e.g. with bPause and bRest
		// both true only the pause text is shown.
		if (bPause) {
			restHint.setText("暂停中•••");
			restHint.setVisibility(View.VISIBLE);
		} else if (bRest) {
			restHint.setText("自动暂停中•••");
			restHint.setVisibility(View.VISIBLE);
		} else if (bIsLocationLoading) {
			restHint.setText("正在定位•••");
			restHint.setVisibility(View.VISIBLE);
		} else {
			restHint.setText("");
			// INVISIBLE rather than GONE keeps the hint's space in the layout, so neighbouring
			// views do not shift.
			restHint.setVisibility(View.INVISIBLE);
		}
		GpsHelper.updateGpsStatusUI(gpsSignalTable,
				HomeActivity.curGpsSignalType);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so the screen cannot be dismissed with it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so the closing transition uses the "none" animation for both
		// sides.
		overridePendingTransition(R.anim.none, R.anim.none);
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	public class RidingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the receiver is registered only for this
			// action.
			if (RidingService.RECIVER_ACTIVITY_FILTER.equals(intent
					.getAction())) {
				// Defaults to -1 when the type is absent, which matches neither accepted type, so
				// such a broadcast is ignored.
				int type = intent.getIntExtra(RidingService.KEY_BROADCAST_TYPE,
						-1);
				if (type == RidingService.TYPE_ON_LOCATION_CHANGE
						|| type == RidingService.TYPE_UPDATE_DATA) {
					RidingJsonData ridingJsonData = intent
							.getParcelableExtra(RidingService.KEY_RIDING_JSON);
					double curSpeed = intent.getDoubleExtra(
							RidingService.KEY_CURRENT_SPEED, 0);
					boolean bRest = intent.getBooleanExtra(
							RidingService.KEY_IS_REST, false);
					boolean bPause = intent.getBooleanExtra(
							RidingService.KEY_IS_PAUSE, false);
					boolean bIsLocationLoading = intent.getBooleanExtra(
							RidingService.KEY_IS_LOCATION_LOADING, false);
					updateData(ridingJsonData, curSpeed, bRest, bPause,
							bIsLocationLoading);
				}
			}
		}
	}

}

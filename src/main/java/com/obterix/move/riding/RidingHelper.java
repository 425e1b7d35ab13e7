/*
 * Coordinates a riding session from the home screen. It binds to the riding service through the
 * IRidingService interface and registers a receiver for the service's broadcasts, which it passes
 * on to whichever riding screen is still alive. The constructor registers the receiver and reads
 * whether an unfinished ride is stored. startRiding binds and can open the screen; once bound, an
 * unfinished ride is resumed. A check 30 seconds after binding shows a weak-GPS dialog unless a
 * first fix has arrived, and closeRiding or onDestroy unbind, unregister and reset all cached
 * state.
 */
package com.obterix.move.riding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.baidu.mapapi.model.LatLng;
import com.obterix.move.ActivityManager;
import com.obterix.move.ApplicationInit;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.gps.GpsHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.util.Log;
import com.obterix.move.util.ServiceManager;

import java.util.HashMap;

public class RidingHelper {

	/**
	 * Cached riding screen; it can finish while this helper lives on, so callers refresh it
	 * through getRidingActivity before each use.
	 */
	private RidingActivity mRidingActivity;

	private HomeActivity mActivity;

	/**
	 * True while a stored ride is left unfinished; it triggers the resume in onServiceConnected
	 * and in checkOpenActivity, and is cleared by checkRidingUnComplete and onDestroy.
	 */
	public boolean isRidingUnComplete = false;

	public boolean isStartSports;

	private RidingReceiver mReceiver = null;

	/**
	 * onPause persists data only while this is true; closeRiding clears it, so a pause after
	 * closing saves nothing.
	 */
	public boolean onPauseSave = true;

	/**
	 * Set as soon as a bind is requested, not when the connection arrives, so connectService does
	 * not bind twice and onDestroy still unbinds a pending bind.
	 */
	private boolean isConnect = false;

	/**
	 * Set by the first-location broadcast or by checkRidingUnComplete; read by the timeout handler
	 * and by resetRidingView.
	 */
	public boolean hasLocationSuccess = false;

	public boolean isPause = false;

	/**
	 * Last speed reported by the service; set to 0 on trace redraw and on rest.
	 */
	private double speed;

	private RidingDB db;

	public HashMap<String, Object> lastSaveData;

	private LatLng lastLatLng;

	private AlertDialog checkLocationDialog;

	/**
	 * First fix coordinates, kept so resetRidingView can hand them to a recreated screen.
	 */
	private double firstLat;
	private double firstLng;

	/**
	 * Latest ride snapshot unpacked from service broadcasts; read when saving and when rebuilding
	 * the screen.
	 */
	public RidingJsonData ridingJson;

	private IRidingService mIRidingService;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// When a stored ride is unfinished, the resume runs in this order: query location
			// state, mark the screen's GPS as ready if it is alive, continue location, then
			// doUnComplete. A RemoteException is logged and stops the remaining steps.
			mIRidingService = IRidingService.Stub.asInterface(service);
			if (isRidingUnComplete) {
				try {
					mIRidingService.isLocationStarted();
					mRidingActivity = getRidingActivity();
					if (mRidingActivity != null && !mRidingActivity.isFinishing()) {
						mRidingActivity.setGpsReady();
					}
					mIRidingService.continueLocation();
					mIRidingService.doUnComplete();
				} catch (RemoteException e) {
					Log.e(e);
				}
			}
		}
	};

	/**
	 * The receiver is registered at once, so service broadcasts are caught even before startRiding
	 * runs.
	 */
	public RidingHelper(HomeActivity act) {
		mActivity = act;
		db = new RidingDB();
		registerRidingReceiver();
		isRidingUnComplete = RidingUtils.isRidingUnComplete(mActivity
				.getApplicationContext());
		if (isRidingUnComplete) {
			isStartSports = true;
		}
	}

	private void registerRidingReceiver() {
		if (mReceiver == null) {
			mReceiver = new RidingReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(RidingService.RECIVER_ACTIVITY_FILTER);
			// From API 33 the receiver is registered as not exported, so broadcasts from other
			// apps do not reach it; earlier versions use the two-argument form.
			if (Build.VERSION.SDK_INT >= 33) {
				mActivity.registerReceiver(mReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				mActivity.registerReceiver(mReceiver, filter);
			}
		}
	}

	public void checkOpenActivity() {
		if (isRidingUnComplete) {
			startRiding(true);
		}
	}

	/**
	 * Registers the receiver again in case onDestroy removed it, binds the service and turns
	 * saving on pause back on.
	 */
	public void startRiding(boolean needOpenActivity) {
		registerRidingReceiver();
		connectService();
		onPauseSave = true;
		if (needOpenActivity) {
			Intent intent = new Intent(mActivity, RidingActivity.class);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Saving on pause is turned off first; the service's distroy call runs before onDestroy
	 * unbinds, and its exceptions are only logged.
	 */
	public void closeRiding() {
		onPauseSave = false;
		mActivity.closeRiding();
		try {
			if (mIRidingService != null) {
				mIRidingService.distroy();
			}
		} catch (Exception e) {
			Log.e(e);
		}
		onDestroy();
	}

	public void onPause() {
		if (onPauseSave) {
			if (lastLatLng != null) {
				SharedPreferences sp = ApplicationInit.baseContext
						.getSharedPreferences("last_latlng_name",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// Coordinates are stored as strings built by concatenation, e.g. 39.9 becomes
				// "39.9".
				edit.putString("latitude_key", "" + lastLatLng.latitude);
				edit.putString("longitude_key", "" + lastLatLng.longitude);
				edit.commit();
			}
			saveData(0);
		}
	}

	/**
	 * Dismisses the timeout dialog and drops the pending 30 second message, so the check cannot
	 * fire after teardown.
	 */
	public void onDestroy() {
		dismissCheckLocationDialog();
		checkLocationHandler.removeMessages(0);
		if (mIRidingService != null || isConnect) {
			disConnectService();
			mIRidingService = null;
		}
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		isRidingUnComplete = false;
		isStartSports = false;
		mRidingActivity = null;
		isConnect = false;
		hasLocationSuccess = false;
		isRidingUnComplete = false;
		isPause = false;
		lastLatLng = null;
		ridingJson = null;
		if (lastSaveData != null) {
			lastSaveData.clear();
			lastSaveData = null;
		}
	}

	/**
	 * Binds only when there is no proxy or no bind flag, and each bind schedules the location
	 * check 30000 ms (30 * 1000) later.
	 */
	private void connectService() {
		if (mIRidingService == null || !isConnect) {
			ServiceManager.getInstance().bindService(mActivity,
					RidingService.class, null, connection, Context.BIND_AUTO_CREATE,
					true);
			isConnect = true;
			if(checkLocationHandler != null){
				checkLocationHandler.sendEmptyMessageDelayed(0, 30 * 1000);
			}
		}
	}

	private void disConnectService() {
		if (isConnect) {
			ServiceManager.getInstance().unbindService(mActivity,
					RidingService.class, connection, true);
			isConnect = false;
		}
	}

	/**
	 * Needs the proxy set by onServiceConnected. This method and the next three call the service
	 * directly and mirror the pause state in isPause.
	 */
	public void startLocation() {
		try {
			mIRidingService.startLocation();
			isPause = false;
		} catch (RemoteException e) {
			Log.e(e);
		}
	}

	public void pauseLocation() {
		try {
			mIRidingService.pauseLocation();
			isPause = true;
		} catch (RemoteException e) {
			Log.e(e);
		}
	}

	public void continueLocation() {
		try {
			mIRidingService.continueLocation();
			isPause = false;
		} catch (RemoteException e) {
			Log.e(e);
		}
	}

	/**
	 * Completing also sets isPause, so resetRidingView reports the ride as paused.
	 */
	public void completeLocation() {
		try {
			mIRidingService.completeLocation();
			isPause = true;
		} catch (RemoteException e) {
			Log.e(e);
		}
	}

	/**
	 * Saves the ride with state 2, then closes it.
	 */
	public void close() {
		doback(true, 2);
	}

	/**
	 * Runs on the looper of the thread that created the helper; when the delayed message arrives,
	 * a timeout dialog is shown only if no fix has been reported yet.
	 */
	private Handler checkLocationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!hasLocationSuccess) {
				showLocationTimeoutDialog();
			}
		}
	};

	/**
	 * The dialog is attached to the riding screen when it is alive, otherwise to the home screen;
	 * confirming gives up the ride without saving.
	 */
	private void showLocationTimeoutDialog() {
		Activity act = mActivity;
		mRidingActivity = getRidingActivity();
		if(mRidingActivity != null && !mRidingActivity.isFinishing()){
			act = mRidingActivity;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage("GPS信号太弱，请移动下当前位置，尽量到空旷的位置再重试开始运动。");
		builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				giveUpRiding(false, 0);
			}
		});
		checkLocationDialog = builder.create();
		checkLocationDialog.show();
	}

	/**
	 * Confirm opens the system location settings from the activity that owns the dialog; cancel
	 * only dismisses it.
	 */
	private void showGpsDisableDialog() {
		Activity act = mActivity;
		mRidingActivity = getRidingActivity();
		if(mRidingActivity != null && !mRidingActivity.isFinishing()){
			act = mRidingActivity;
		}
		final Activity activity = act;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(act.getString(R.string.gps_dialog_msg));
		builder.setPositiveButton(R.string.common_btn_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						activity.startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 放弃运动
	 */
	public void giveUpRiding(boolean needSavaData, int state) {
		// The close is delayed by 500 ms; needCheckUploadData is cleared before doback runs.
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				HomeActivity.needCheckUploadData = false;
				doback(needSavaData, state);
			};
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Returns null until a first fix has been seen; after that the intent carries the cached
	 * snapshot, speed, first coordinates and pause flag, so a recreated screen can restore its
	 * view.
	 */
	public Intent resetRidingView() {
		Intent intent = null;
		if (hasLocationSuccess) {
			intent = new Intent();
			intent.putExtra(RidingService.KEY_RIDING_JSON, ridingJson);
			intent.putExtra(RidingService.KEY_CURRENT_SPEED, speed);
			intent.putExtra(RidingService.KEY_LATITUDE, firstLat);
			intent.putExtra(RidingService.KEY_LONGITUDE, firstLng);
			intent.putExtra(RidingService.KEY_IS_PAUSE, isPause);
		}
		return intent;
	}

	/**
	 * Returns true only once per unfinished ride: the flag is consumed, and the fix is treated as
	 * received so the timeout dialog stays away.
	 */
	public boolean checkRidingUnComplete() {
		boolean needOpenActivity = false;
		if (isRidingUnComplete) {
			isRidingUnComplete = false;
			hasLocationSuccess = true;
			dismissCheckLocationDialog();
			needOpenActivity = true;
		}
		return needOpenActivity;
	}

	/**
	 * Without saving, the stored data is deleted through RidingUploadHelper; either way
	 * closeRiding then tears the session down.
	 */
	public void doback(boolean needSavaData, int state) {
		if (needSavaData) {
			saveData(state);
		} else {
			RidingUploadHelper.deleteErrorData(mActivity, true);// 删除错误数据
		}
		closeRiding();
	}

	private void dismissCheckLocationDialog() {
		if (checkLocationDialog != null) {
			checkLocationDialog.dismiss();
			checkLocationDialog = null;
		}
	}

	/**
	 * Uses the cached screen while it is not finishing, otherwise asks ActivityManager for a
	 * RidingActivity; returns null if none is found or it is finishing. The field is not written
	 * here, so callers assign the result.
	 */
	private RidingActivity getRidingActivity() {
		RidingActivity mRidingActivity;
		if (this.mRidingActivity != null && !this.mRidingActivity.isFinishing()) {
			mRidingActivity = this.mRidingActivity;
		} else {
			Activity act = ActivityManager.getInstance().peek(
					new ActivityManager.ActivityFilter() {
						@Override
						public boolean accept(BaseActivity activity) {
							if (activity != null
									&& activity instanceof RidingActivity) {
								return true;
							}
							return false;
						}
					});
			mRidingActivity = null;
			if (act != null && act instanceof RidingActivity
					&& !act.isFinishing()) {
				mRidingActivity = (RidingActivity) act;
			}
		}
		return mRidingActivity;
	}

	public void finishRidingActivity() {
		mRidingActivity = getRidingActivity();
		if (mRidingActivity != null) {
			mRidingActivity.finish();
			mRidingActivity = null;
		}
	}

	public void updateGpsStatusUI(GpsHelper.GpsSignalType gpsSignalType) {
		mRidingActivity = getRidingActivity();
		if (mRidingActivity != null) {
			mRidingActivity.updateGpsStatusUI(gpsSignalType);
		}
	}

	/**
	 * 处理运动数据
	 */
	public void saveData(int state) {
		// Hands the save data, database, state and JSON text to RidingUtils.saveData.
		RidingUtils.saveData(mActivity, lastSaveData, db, state,getJsonDataStr());
	}

	/**
	 * Sets maptype to "1" on the shared snapshot before serialising it; a null snapshot goes to
	 * RidingUtils unchanged.
	 */
	public String getJsonDataStr() {
		if (ridingJson != null) {
			ridingJson.setBaiduMapType();
		}

		return RidingUtils.getJsonDataStr(ridingJson);
	}

	/**
	 * Dispatches on the broadcast type extra, which is -1 when absent; most branches act only
	 * while the riding screen is alive.
	 */
	private class RidingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (RidingService.RECIVER_ACTIVITY_FILTER.equals(intent
					.getAction())) {
				// 运动中状态,判断运动界面是否已经销毁
				mRidingActivity = getRidingActivity();
				int type = intent.getIntExtra(RidingService.KEY_BROADCAST_TYPE,
						-1);
				if (type == RidingService.TYPE_FIRST_LOCATION_SUCCESS) {
					// Handled once per session; coordinates are stored and shown only when a
					// screen is alive, but the success flag is set either way, which stops the
					// timeout dialog.
					if (!hasLocationSuccess) {
						dismissCheckLocationDialog();
						if (mRidingActivity != null
								&& !mRidingActivity.isFinishing()) {
							firstLat = intent.getDoubleExtra(
									RidingService.KEY_LATITUDE, 0.0);
							firstLng = intent.getDoubleExtra(
									RidingService.KEY_LONGITUDE, 0.0);
							mRidingActivity.doFirstLocationSuccess(firstLat,
									firstLng, true);
						}
						hasLocationSuccess = true;
					}

				} else if (type == RidingService.TYPE_ON_LOCATION_CHANGE) {
					// Unlike the draw and update branches, the snapshot and speed are cached here
					// even with no screen open.
					ridingJson = intent
							.getParcelableExtra(RidingService.KEY_RIDING_JSON);
					speed = intent.getDoubleExtra(
							RidingService.KEY_CURRENT_SPEED, 0.0);
					if (mRidingActivity != null
							&& !mRidingActivity.isFinishing()) {
						mRidingActivity.doLocationChange(intent);
					}
				} else if (type == RidingService.TYPE_DRAW_TRACE) {
					if (mRidingActivity != null
							&& !mRidingActivity.isFinishing()) {
						ridingJson = intent
								.getParcelableExtra(RidingService.KEY_RIDING_JSON);
						speed = 0;
						mRidingActivity.doDrawTrace(ridingJson);
					}
				} else if (type == RidingService.TYPE_UPDATE_DATA) {
					if (mRidingActivity != null
							&& !mRidingActivity.isFinishing()) {
						ridingJson = intent
								.getParcelableExtra(RidingService.KEY_RIDING_JSON);
						speed = intent.getDoubleExtra(
								RidingService.KEY_CURRENT_SPEED, 0.0);
						mRidingActivity.doUpdateData(ridingJson, speed);
					}
				} else if (type == RidingService.TYPE_ON_REST) {
					if (mRidingActivity != null
							&& !mRidingActivity.isFinishing()) {
						speed = 0;
						mRidingActivity.doRest();
					}
				} else if (type == RidingService.TYPE_MOVE_CAMERA) {
					if (mRidingActivity != null
							&& !mRidingActivity.isFinishing()) {
						mRidingActivity.doMoveCamera();
					}
				} else if (type == RidingService.TYPE_DO_COMPLETE) {
					// 完成运动
					if (mRidingActivity != null
							&& !mRidingActivity.isFinishing()) {
						mRidingActivity.doComplete(intent);
					}
				} else if (type == RidingService.TYPE_GPS_ERROR) {
					// Opened from the home screen, so the error shows even without a riding
					// screen.
					Intent errorintent = new Intent(mActivity,
							RidingGpsErrorDialogActivity.class);
					mActivity.startActivity(errorintent);
				} else if (type == RidingService.TYPE_GPS_STATUS) {
					// gps信号状态回调，用于更新UI
					GpsHelper.GpsSignalType mGpsSignalType = (GpsHelper.GpsSignalType) intent
							.getSerializableExtra(RidingService.KEY_GPS_STATUS);
					HomeActivity.updateGpsStatusUI(mGpsSignalType);
				} else if (type == RidingService.TYPE_GPS_DISABLE) {
					showGpsDisableDialog();
				} else if (type == RidingService.TYPE_DATA_RECOVERY) {
					if (mRidingActivity != null
							&& !mRidingActivity.isFinishing()) {
						// A missing extra counts as a completed recovery.
						boolean isDataRecoveryComplete = intent
								.getBooleanExtra(
										RidingService.KEY_IS_DATA_RECOVERY_COMPLETE,
										true);
						mRidingActivity
								.doDataRecovery(isDataRecoveryComplete);
					}
				}
			}
		}
	}
}

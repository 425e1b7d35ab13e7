/*
 * Records a ride in a foreground service that holds a partial wake lock. It runs two location
 * sources: the Baidu SDK source, used only until the first accurate fix, and a platform
 * LocationService, whose fixes drive the ride. Each accepted fix goes to RidingComputer, and the
 * results go to the UI as package-scoped broadcasts on RECIVER_ACTIVITY_FILTER, each tagged with a
 * TYPE_ value under KEY_BROADCAST_TYPE. Clients control recording through the IRidingService
 * binder (start, pause, continue, complete). Three handlers manage timing: a 5-second replay of
 * the last fix, a 5-minute restart watchdog and a 15-minute stop after a pause. On creation it
 * restores an interrupted ride from RidingDB, and it writes the collected fixes to a JSON file
 * every ten fixes.
 */
package com.obterix.move.riding;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.obterix.move.R;
import com.obterix.move.SimulationData;
import com.obterix.move.gps.GpsHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.map.baidu.BaiduLocationService;
import com.obterix.move.map.baidu.CoordinateUtils;
import com.obterix.move.map.baidu.LocationService;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.tts.BaiduTtsManager;
import com.obterix.move.tts.TtsSettingHelper;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.watch.RidingWatchAlarm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RidingService extends Service implements BDLocationListener {
	/**
	 * When true, each fix is replaced by RidingUtils.testList.get(count), and init runs
	 * RidingUtils.computerTest.
	 */
	private static boolean TEST_MODE = false; //true为模拟,false为正式
	
	/**
	 * Extra names read by receivers of the activity broadcasts and by callers of getScreenData.
	 */
	public static String KEY_BROADCAST_TYPE = "broadcastType";
	public static String KEY_RIDING_JSON = "ridingjson";
	public static String KEY_LATITUDE = "latitude";
	public static String KEY_LONGITUDE = "longitude";
	public static String KEY_CURRENT_SPEED = "currentSpeed";
	public static String KEY_IS_EFFECTIVE_POINT = "isEffectivePoint";//是否有效的点
	public static String KEY_IS_REST = "isRest";//是否是休息点
	public static String KEY_NEED_RESET_MAP = "needResetMap";//是否需要重新定位地图
	public static String KEY_IS_COMTINUE_POINT = "isContinuePoint";//是否是继续骑行的点
	public static String KEY_UPDATE_COMPLETE = "updateComplete";//是否要更新骑行数据
	public static String KEY_GPS_STATUS = "gpsStatus";
	public static String KEY_IS_PAUSE = "isPause";
	public static String KEY_IS_LOCATION_LOADING = "isLocationLoading";//定位服务是否在加载（sdk定位是否还没有返回定位结果）
	public static String KEY_IS_DATA_RECOVERY_COMPLETE = "isDataRecoveryComplete";//是否加载恢复的骑行数据完毕
	
	/**
	 * Values sent under KEY_BROADCAST_TYPE so a receiver knows which extras the intent carries.
	 */
	public static int TYPE_FIRST_LOCATION_SUCCESS = 0;//第一次定位成功
	public static int TYPE_ON_LOCATION_CHANGE = 1;//点变化
	public static int TYPE_DRAW_TRACE = 2;//画骑行轨迹
	public static int TYPE_UPDATE_DATA = 3;//只更新数据
	public static int TYPE_ON_REST = 4;//休息
	public static int TYPE_MOVE_CAMERA = 5;//移动视角
	public static int TYPE_DO_COMPLETE = 6;//完成骑行数据
	public static int TYPE_GPS_ERROR = 7;//GPS定位错误
	public static int TYPE_GPS_STATUS = 8;//GPS信号
	public static int TYPE_GPS_DISABLE = 9;//GPS不可用
	public static int TYPE_DATA_RECOVERY = 10;//骑行数据恢复完毕
	
	
	/**
	 * Every outgoing broadcast uses the activity action; RecordServiceReceiver is registered for
	 * the service action.
	 */
	public static String RECIVER_ACTIVITY_FILTER = "com.obterix.move.riding.activity";
	public static String RECIVER_SERVICE_FILTER = "com.obterix.move.riding.service";
	
	private RecordServiceReceiver mReceiver = null;
	private BaiduLocationService locationService;
	private LocationService mLocationService;
	private RidingComputer mRidingComputer;
	/**
	 * Set by pauseLocation and cleared by continueLocation; while true, fixes are not computed and
	 * the delayed stop may run.
	 */
	private boolean isPause = false;
	/**
	 * Stays true until a fix that is not low-accuracy arrives; until then, fixes only try to
	 * produce the first-location broadcast.
	 */
	private boolean isFirstLocation = true;
	/**
	 * Set by the binder start/continue calls; fixes are computed only while this is true and
	 * isPause is false.
	 */
	private boolean isRecording = false;
	private PowerManager pm = null;
	private PowerManager.WakeLock wl = null;
	private KeyguardManagerHelper mKeyguardManagerHelper;
	/**
	 * Passed to RidingUtils.saveData on every location-change broadcast; cleared in onDestroy.
	 */
	private HashMap<String, Object> lastSaveData;
	private RidingDB db;
	/**
	 * Makes the GPS error broadcast fire at most once per service instance, because nothing resets
	 * it.
	 */
	private boolean hasShowGpsError = false;
	/**
	 * Collects the recovered track plus every platform fix, and is serialized whole by
	 * saveTestTrack.
	 */
	private SimulationData mSimulationData;
	/**
	 * Counts fixes since the last file save; the tenth triggers saveTestTrack and resets it to 0.
	 */
	private int locationCount = 0;
	/**
	 * Builds file names of the form save_riding_<yyyy-MM-dd-HH-mm-ss>.json from the simulation
	 * data's createtime.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss"); 
	/**
	 * Previous distance and duration seen by checkTtsPlay; both start at 0, so the first call only
	 * records baselines.
	 */
	private double lastDistance;
	private double lastTime;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// init must run first because initData uses db and mRidingComputer; sendNotification then
		// acquires the wake lock and enters the foreground.
		init();
		initData();
		isFirstLocation = true;
		startLocationService();
		sendNotification();
		RidingWatchAlarm.startAlarm(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mIRidingService;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * Binder interface through which the UI drives recording.
	 */
	private IRidingService.Stub mIRidingService = new IRidingService.Stub() {
		@Override
		public void startLocation() throws RemoteException {
			isRecording = true;
		}
		
		@Override
		public void pauseLocation() throws RemoteException {
			stopLocation();
			isPause = true;
			if(mRidingComputer != null){
				mRidingComputer.pauseLocation();
			}
			removeRestartHandler();
			if(timeOutHandler != null){
				timeOutHandler.removeMessages(0);
			}
		}
		
		@Override
		public void continueLocation() throws RemoteException {
			isRecording = true;
			if(mRidingComputer != null){
				mRidingComputer.startLocation(isPause);
			}
			if(mRidingComputer == null || isPause){
				startLocationService();
			}
			isPause = false;
			if(stopLocationHandler != null){
				stopLocationHandler.removeMessages(0);
			}
		}
		
		@Override
		public void completeLocation() throws RemoteException {
			if(mRidingComputer != null){
				MyBDLocation location = mRidingComputer.doComplete();
				sendDoCompleteBroadcast(location);
			}
			saveTestTrack();
		}
		
		
		@Override
		public void distroy() throws RemoteException {
			onDestroy();
		}

		@Override
		public void doUnComplete() throws RemoteException {
			sendUpdateDataBroadcast();
		}
		
		@Override
		public boolean isLocationStarted() throws RemoteException {
			return mLocationService != null && mLocationService.isStarted();
		}
	};
	
	/**
	 * Watchdog posted 300000 ms (5 minutes) after the last fix. If the source still reports
	 * started, a one-time GPS error is broadcast, and then start is called again.
	 */
	private Handler reStartHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mLocationService != null){
				if(mLocationService.isStarted()){
					sendGpsErrorBroadcast();
				}
				mLocationService.start();
			}
		}
	};
	
	private int count = 0;
	
	private boolean isReplayingLastLocation = false;
	
	/**
	 * Posted 5 s after each recorded fix. If no newer fix arrives, it feeds getLastLocation
	 * through doMLocation; that run posts this handler again, so a stalled source repeats its last
	 * fix every 5 s until a real fix arrives or the ride is paused. A null last location ends the
	 * chain.
	 */
	private Handler timeOutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mLocationService != null){
				// The flag keeps replayed fixes from resetting the watchdog, so 5 minutes without
				// real fixes still triggers a restart.
				isReplayingLastLocation = true;
				doMLocation(mLocationService.getLastLocation());
				isReplayingLastLocation = false;
			}
		}
	};
	
	/**
	 * Checks isPause when the message is delivered, so a ride resumed in the meantime keeps its
	 * location updates.
	 */
	private Handler stopLocationHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mLocationService != null && isPause){
				mLocationService.stop();
			}
		}
	};
	
	/**
	 * Platform fixes take the main doMLocation path; the satellite count becomes a signal type
	 * only while GPS is open.
	 */
	private LocationService.OnMyLocationListener mOnMyLocationListener = new LocationService.OnMyLocationListener() {
		@Override
		public void onLocationChanged(Location mLocation) {
			doMLocation(mLocation);
		}
		
		@Override
		public void onGpsStatus(boolean isOpen, int count) {
			if(mLocationService != null && isOpen){
				GpsHelper.GpsSignalType type = mLocationService.getGpsSignalType(count);
				sendGpsStatusBroadcast(type);
			}
		}

		@Override
		public void isGpsEnabled(boolean isGpsEnabled) {
			if(!isGpsEnabled){
				sendGpsDisableBroadcast();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Tears down in order: alarm state, keyguard helper, receiver, both location sources, then
		// the notification and wake lock. Flags and counters are reset before super.onDestroy.
		RidingWatchAlarm.setState(false);
		Log.e("@@@====onDestroy:" + RidingWatchAlarm.getState());
		if(mKeyguardManagerHelper != null){
			mKeyguardManagerHelper.destory();
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if(locationService != null){
			locationService.unRegisterListener(this);
			locationService.stop();
			locationService = null;
		}
		
		if(mLocationService != null){
			mLocationService.stop();
			mLocationService = null;
		}
		cancelNotification();
		if(lastSaveData != null){
			lastSaveData.clear();
			lastSaveData = null;
		}
		db = null;
		isFirstLocation = true;
		isRecording = false;
		mSimulationData = null;
		locationCount = 0;
		super.onDestroy();
	}
	
	/**
	 * The Baidu source is restarted only while no first fix exists; unregistering before
	 * registering keeps a second start from adding this listener twice.
	 */
	private void startLocationService(){
		if(isFirstLocation && locationService != null){
			locationService.stop();
			locationService.unRegisterListener(this);
			locationService.registerListener(this);
			locationService.start();
		}
		if(mLocationService != null){
			mLocationService.start();
		}
	}
	
	/**
	 * Removing any pending message first keeps a single stop in the queue, so each pause restarts
	 * the full 900000 ms window.
	 */
	private void stopLocation(){
		//暂停十五分钟后停止定位
		if(stopLocationHandler != null){
			stopLocationHandler.removeMessages(0);
			stopLocationHandler.sendEmptyMessageDelayed(0, 15*60*1000);//15分钟
		}
	}
	
	/**
	 * The wake lock is created here but acquired in sendNotification. Both location sources are
	 * built with the same 3000 argument.
	 */
	private void init() {
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RecordServiceLock");
		mKeyguardManagerHelper = new KeyguardManagerHelper(this, pm);
		IntentFilter intentFilter = new IntentFilter(RECIVER_SERVICE_FILTER);
		mReceiver = new RecordServiceReceiver();
		registerReceiver(mReceiver, intentFilter);
		
		mRidingComputer = new RidingComputer();
		locationService = new BaiduLocationService(getApplicationContext(), 3000);
		mLocationService = new LocationService(getApplicationContext(), 3000);
		mLocationService.setOnMyLocationListener(mOnMyLocationListener);
		db = new RidingDB();
		if(TEST_MODE){
			RidingUtils.computerTest();
		}
	
		RidingWatchAlarm.setState(true);
		Log.e("@@@====init:" + RidingWatchAlarm.getState());
	}

	/**
	 * If RidingDB holds an unfinished ride, it sends recovery start (false) and converts the
	 * coordinates. It rebuilds the track into mSimulationData, hands the last point to
	 * RidingComputer, draws the trace, pushes data and sends recovery complete (true). If the JSON
	 * fails to parse, nothing is sent. If there is no stored ride, the UI is only told to move the
	 * camera.
	 */
	private void initData(){
		locationCount = 0;
		mSimulationData = new SimulationData();
		mSimulationData.setTestData();
		HashMap<String, Object> lastErrorData = db.getLastErrorData(this);
		if(lastErrorData != null){
			String str = (String) lastErrorData.get("jsonStr");
			RidingJsonData data = RidingUtils.parseData(str);
			if(data != null){
				sendDataRecoveryBroadcast(false);
				CoordinateUtils.changeBaiduLocation(data, true);
				List<MyBDLocation> list = RidingUtils.parseTrack(data.track, data.city, data.citycode);
				int size = list.size();
				// With an empty track this stays null: setLastErrorData receives null and the
				// draw-trace broadcast is skipped by its null check.
				MyBDLocation location = null;
				for (int i = 0; i < size; i++) {
					location = list.get(i);
					mSimulationData.addTestRecord(location);
				}
				mRidingComputer.setLastErrorData(data, location);
				sendDrawTraceBroadcast(location);
				sendUpdateDataBroadcast();
				sendDataRecoveryBroadcast(true);
				saveTestTrack();
			}
		}else{
			sendMoveCameraBroadcast();
		}
	}
	
	/**
	 * Registered in init and unregistered in onDestroy; the action check has an empty body, so
	 * received intents change nothing.
	 */
	public class RecordServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (RECIVER_SERVICE_FILTER.equals(intent.getAction())) {
			}
		}
	}
	
	/**
	 * Carries only the coordinates of the first accurate fix.
	 */
	private void sendFirstLocationSuccessBroadcast(MyBDLocation location){
		if(location != null){
			Intent intent = new Intent();
			intent.putExtra(KEY_BROADCAST_TYPE, TYPE_FIRST_LOCATION_SUCCESS);
			intent.setPackage(getPackageName());
			intent.putExtra(KEY_LATITUDE, location.getLatitude());
			intent.putExtra(KEY_LONGITUDE, location.getLongitude());
			intent.setAction(RECIVER_ACTIVITY_FILTER);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Besides the broadcast, it persists the ride JSON through RidingUtils.saveData with maptype
	 * set to "1" on every computed fix, so an interrupted ride can be found by getLastErrorData.
	 */
	private void sendOnLocationChangedBroadcast(MyBDLocation location, boolean isEffectivePoint, boolean isRest, boolean needResetMap, boolean isContinuePoint){
		if(location != null && mRidingComputer != null){
			Intent intent = new Intent();
			intent.putExtra(KEY_BROADCAST_TYPE, TYPE_ON_LOCATION_CHANGE);
			intent.setPackage(getPackageName());
			intent.putExtra(KEY_RIDING_JSON, mRidingComputer.ridingJson);
			intent.putExtra(KEY_LATITUDE, location.getLatitude());
			intent.putExtra(KEY_LONGITUDE, location.getLongitude());
			intent.putExtra(KEY_CURRENT_SPEED, mRidingComputer.mCurrentSpeed);
			intent.putExtra(KEY_IS_EFFECTIVE_POINT, isEffectivePoint);
			intent.putExtra(KEY_IS_REST, isRest);
			intent.putExtra(KEY_IS_PAUSE, isPause);
			intent.putExtra(KEY_IS_LOCATION_LOADING, mLocationService != null && mLocationService.isLoading());
			intent.putExtra(KEY_NEED_RESET_MAP, needResetMap);
			intent.putExtra(KEY_IS_COMTINUE_POINT, isContinuePoint);
			intent.setAction(RECIVER_ACTIVITY_FILTER);
			sendBroadcast(intent);
			
			mRidingComputer.ridingJson.maptype = "1";
			RidingUtils.saveData(getApplicationContext(), lastSaveData, db, 0, RidingUtils.getJsonDataStr(mRidingComputer.ridingJson));
		}
	}
	private void sendDrawTraceBroadcast(MyBDLocation location){
		if(location != null && mRidingComputer != null){
			Intent intent = new Intent();
			intent.putExtra(KEY_BROADCAST_TYPE, TYPE_DRAW_TRACE);
			intent.setPackage(getPackageName());
			intent.putExtra(KEY_RIDING_JSON, mRidingComputer.ridingJson);
			intent.setAction(RECIVER_ACTIVITY_FILTER);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Full snapshot without coordinates; used after recovery and by doUnComplete.
	 */
	private void sendUpdateDataBroadcast(){
		Intent intent = new Intent();
		intent.putExtra(KEY_BROADCAST_TYPE, TYPE_UPDATE_DATA);
		intent.setPackage(getPackageName());
		intent.putExtra(KEY_RIDING_JSON, mRidingComputer.ridingJson);
		intent.putExtra(KEY_CURRENT_SPEED, mRidingComputer.mCurrentSpeed);
		intent.putExtra(KEY_IS_REST, mRidingComputer.isRest);
		intent.putExtra(KEY_IS_PAUSE, isPause);
		intent.putExtra(KEY_IS_LOCATION_LOADING, mLocationService != null && mLocationService.isLoading());
		intent.setAction(RECIVER_ACTIVITY_FILTER);
		sendBroadcast(intent);
	}
	
	private void sendMoveCameraBroadcast(){
		Intent intent = new Intent();
		intent.putExtra(KEY_BROADCAST_TYPE, TYPE_MOVE_CAMERA);
		intent.setPackage(getPackageName());
		intent.setAction(RECIVER_ACTIVITY_FILTER);
		sendBroadcast(intent);
	}
	
	private void sendRestBroadcast(){
		Intent intent = new Intent();
		intent.putExtra(KEY_BROADCAST_TYPE, TYPE_ON_REST);
		intent.setPackage(getPackageName());
		intent.setAction(RECIVER_ACTIVITY_FILTER);
		sendBroadcast(intent);
	}
	
	/**
	 * Without a final point, only the type is sent and KEY_UPDATE_COMPLETE is absent, so receivers
	 * can tell there is nothing to update.
	 */
	private void sendDoCompleteBroadcast(MyBDLocation location) {
		Intent intent = new Intent();
		intent.putExtra(KEY_BROADCAST_TYPE, TYPE_DO_COMPLETE);
		intent.setPackage(getPackageName());
		if(location != null){
			intent.putExtra(KEY_UPDATE_COMPLETE, true);
			intent.putExtra(KEY_LATITUDE, location.getLatitude());
			intent.putExtra(KEY_LONGITUDE, location.getLongitude());
			intent.putExtra(KEY_RIDING_JSON, mRidingComputer.ridingJson);
			intent.putExtra(KEY_CURRENT_SPEED, mRidingComputer.mCurrentSpeed);
		}
		intent.setAction(RECIVER_ACTIVITY_FILTER);
		sendBroadcast(intent);
	}
	
	/**
	 * One-shot per instance through hasShowGpsError.
	 */
	private void sendGpsErrorBroadcast(){
		if(!hasShowGpsError){
			hasShowGpsError = true;
			Intent intent = new Intent();
			intent.putExtra(KEY_BROADCAST_TYPE, TYPE_GPS_ERROR);
			intent.setPackage(getPackageName());
			intent.setAction(RECIVER_ACTIVITY_FILTER);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * A null signal type sends nothing.
	 */
	private void sendGpsStatusBroadcast(GpsHelper.GpsSignalType type) {
		if(type != null){
			Intent intent = new Intent();
			intent.putExtra(KEY_BROADCAST_TYPE, TYPE_GPS_STATUS);
			intent.setPackage(getPackageName());
			intent.putExtra(KEY_GPS_STATUS, type);
			intent.setAction(RECIVER_ACTIVITY_FILTER);
			sendBroadcast(intent);
		}
	}
	
	private void sendGpsDisableBroadcast(){
		Intent intent = new Intent();
		intent.putExtra(KEY_BROADCAST_TYPE, TYPE_GPS_DISABLE);
		intent.setPackage(getPackageName());
		intent.setAction(RECIVER_ACTIVITY_FILTER);
		sendBroadcast(intent);
	}
	
	private void sendDataRecoveryBroadcast(boolean isDataRecoveryComplete){
		Intent intent = new Intent();
		intent.putExtra(KEY_BROADCAST_TYPE, TYPE_DATA_RECOVERY);
		intent.setPackage(getPackageName());
		intent.putExtra(KEY_IS_DATA_RECOVERY_COMPLETE, isDataRecoveryComplete);
		intent.setAction(RECIVER_ACTIVITY_FILTER);
		sendBroadcast(intent);
	}
	
	/**
	 * The partial wake lock keeps the CPU running with the screen off. The ongoing, no-clear
	 * notification with id 1 keeps the service in the foreground, and tapping it opens
	 * HomeActivity in a new task.
	 */
	private void sendNotification(){
		if(wl != null){
			wl.acquire();
		}
		String name = getString(R.string.app_name);
		Notification mNotification = new Notification(R.drawable.icon, name, System.currentTimeMillis());
		mNotification.defaults = Notification.DEFAULT_LIGHTS;
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mNotification.setLatestEventInfo(this, name, "正在骑行...", PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		startForeground(1, mNotification);
	}
	
	/**
	 * Releases only a held lock and then drops the reference, so a second call skips the release;
	 * stopForeground(true) also removes the notification.
	 */
	public void cancelNotification(){
		if(wl != null && wl.isHeld()){
			wl.release();
			wl = null;
		}
		stopForeground(true);
	}
	
	/**
	 * Serializes the whole mSimulationData with Gson into the riding directory. The name depends
	 * only on createtime, so repeated saves with the same createtime rewrite one file.
	 */
	private void saveTestTrack(){
		if(mSimulationData != null){
			String testTrack = new Gson().toJson(mSimulationData);
			String time = formatter.format(new Date(mSimulationData.createtime));
			String fileName = "save_riding_" + time + ".json";
			String path = StorageUtils.getAbsolutePath("/riding/", StorageUtils.DEFAULT_FILE_SIZE);
			FileUtil.saveStrToFile(testTrack, path, fileName);
		}
	}
	
	/**
	 * Snapshot bundle of the current ride for a caller that reads the same KEY_ names as the
	 * broadcasts.
	 */
	public Bundle getScreenData(){
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_RIDING_JSON, mRidingComputer.ridingJson);
		if(mRidingComputer != null){
			bundle.putBoolean(KEY_IS_REST, mRidingComputer.isRest);
			bundle.putBoolean(KEY_IS_PAUSE, isPause);
			bundle.putBoolean(KEY_IS_LOCATION_LOADING, mLocationService != null && mLocationService.isLoading());
			bundle.putDouble(KEY_CURRENT_SPEED, mRidingComputer.mCurrentSpeed);
		}
		return bundle;
	}
	
	private void removeRestartHandler(){
		if(reStartHandler != null){
			reStartHandler.removeMessages(0);
		}
	}
	
	/**
	 * Callers remove the pending message first, so only one watchdog is queued at a time.
	 */
	private void sendRestartHandler(){
		if(reStartHandler != null){
			reStartHandler.sendEmptyMessageDelayed(0, 300000L);
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		if(bdLocation != null && 
				(
					bdLocation.getLocType() == BDLocation.TypeGpsLocation || 
					bdLocation.getLocType() == BDLocation.TypeNetWorkLocation ||
					bdLocation.getLocType() == BDLocation.TypeOffLineLocation
				)
		){
			Log.e("====LocType:" + bdLocation.getLocType() 
					+ "===accuracy:" + bdLocation.getRadius()
					+ "===lat:" + bdLocation.getLatitude()
					+ "===lng:" + bdLocation.getLongitude()
					+ "===time:" + bdLocation.getTime()
					+ "===sysTime:" + System.currentTimeMillis()
					+ "==isRecording:" + isRecording);
			MyBDLocation location = new MyBDLocation();
			
			if(TEST_MODE){
				if(count < RidingUtils.testList.size()){
					location = RidingUtils.testList.get(count);
				}
				count ++;
			}else{
				// A fix that RidingUtils.copyBDLocation rejects is dropped before the counters or
				// the watchdog change.
				if(!RidingUtils.copyBDLocation(location, bdLocation)){
					return;
				}
				locationCount++;
				if(locationCount >= 10){
					saveTestTrack();
					locationCount = 0;
				}
			}
			
			// Each accepted Baidu fix pushes the 5-minute watchdog back.
			removeRestartHandler();
			sendRestartHandler();
			
			
			if(isFirstLocation){
				if(!RidingUtils.isLowAccuracy(location)){
					sendFirstLocationSuccessBroadcast(location);
					isFirstLocation = false;
				}
				count++;
			}else if(!isFirstLocation && locationService != null){
				locationService.stop();
				locationService.unRegisterListener(this);
			}
		}
	}
	@Override
	public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {

	}
	
	/**
	 * Main path for each platform fix: copy it, log it for the file, reset the stall and watchdog
	 * timers, and then either establish the first fix or compute the ride.
	 */
	private void doMLocation(Location mLocation){
		Log.e("onLocationChanged location:" + mLocation);
		if(mLocation != null){
		Log.e("====lat:" + mLocation.getLatitude()
				+ "====lng:" + mLocation.getLongitude()
				+ "====time:" + mLocation.getTime()
				+ "===sysTime:" + System.currentTimeMillis()
			);
			MyBDLocation location = new MyBDLocation();
			
			if(TEST_MODE){
				if(count < RidingUtils.testList.size()){
					location = RidingUtils.testList.get(count);
					Log.e("====location.getTime:" + location.getTime() + "=====getSysTime:" + location.getSysTime());
				}
				count ++;
			}else{
				if(!RidingUtils.copyBDLocation(location, mLocation)){
					return;
				}
				// Every copied fix is stored, including replayed last fixes.
				mSimulationData.addTestRecord(location);
				locationCount++;
				if(locationCount >= 10){
					saveTestTrack();
					locationCount = 0;
				}
			}
			// Timers run only while recording and not paused, so a paused ride neither replays
			// fixes nor triggers the watchdog.
			if(isRecording && !isPause){
				if(timeOutHandler != null){
					timeOutHandler.removeMessages(0);
					timeOutHandler.sendEmptyMessageDelayed(0, 5000L);
				}
				if(!isReplayingLastLocation){
					removeRestartHandler();
					sendRestartHandler();
				}
			}
			
			
			// The first accurate fix from this source also stops the Baidu source, which is then
			// no longer needed.
			if(isFirstLocation){
				if(!RidingUtils.isLowAccuracy(location)){
					sendFirstLocationSuccessBroadcast(location);
					isFirstLocation = false;

					if(locationService != null){
						locationService.stop();
						locationService.unRegisterListener(this);
					}
				}
				count++;
			}else if(isRecording && !isPause && mRidingComputer != null && location.getAccuracy() < 1000){
				boolean isEffectivePoint = mRidingComputer.computeRecord(location);
				if(mRidingComputer.isRest){
					sendRestBroadcast();
				}
				sendOnLocationChangedBroadcast(location, isEffectivePoint, mRidingComputer.isRest, mRidingComputer.needResetMap, mRidingComputer.isContinuePoint);
				if(isEffectivePoint && mRidingComputer.ridingJson != null){
					checkTtsPlay(mRidingComputer.ridingJson);
				}
			}
		}
	}
	
	/**
	 * Speaks when the ride crosses an interval boundary. With rate type 0, the distance branch
	 * compares (int)(distance/d): with d=1000, going from 1950 to 2030 gives pre=1 and now=2, so
	 * it plays. Otherwise, the time branch does the same with durationtime and t: with t=300,
	 * going from 590 to 605 gives 1 and 2, so it plays. Both branches require mileage speech
	 * enabled and a positive previous distance.
	 */
	private void checkTtsPlay(RidingJsonData ridingJson) {
		boolean canPlay = false;
		TtsSettingHelper ttsSettingHelper = TtsSettingHelper.getInstance();
		if(lastDistance > 0 && ttsSettingHelper.isMileageTts()){
			if(ttsSettingHelper.getRateType() == 0){
				double d = ttsSettingHelper.getRateValue(ttsSettingHelper.getRateType(), ttsSettingHelper.getMileageRate());
				int now = (int)(ridingJson.distance/1000.0/(d/1000.0));
				int pre = (int)(lastDistance/1000.0/(d/1000.0));
				if(now > pre){
					canPlay = true;
				}else{
					canPlay = false;
				}
			}else{
				double t = ttsSettingHelper.getRateValue(ttsSettingHelper.getRateType(), ttsSettingHelper.getTimeRate());
				int now = (int)(ridingJson.durationtime/60.0/(t/60.0));
				int pre = (int)(lastTime/60.0/(t/60.0));
				if(now > pre){
					canPlay = true;
				}else{
					canPlay = false;
				}
			}
		}
		// Baselines update on every call, even when nothing plays, so each boundary is announced
		// once.
		lastDistance = ridingJson.distance;
		lastTime = ridingJson.durationtime;
		if(canPlay){
			BaiduTtsManager.playTts(ttsSettingHelper.getRateType(), ridingJson.distance, ridingJson.durationtime, ridingJson.avgspeed);
		}
	}


}

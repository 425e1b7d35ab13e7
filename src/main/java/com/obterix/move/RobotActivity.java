/*
 * Replays ride records fetched from a server as one batch and reports each outcome back. pullData
 * downloads a JSON array into list, and a Handler then walks the entries by index. For each entry,
 * step2 feeds its usable samples through a fresh RidingComputer (step3), draws the accepted points
 * on the map (step4), and step5 either schedules an upload through RidingUploadHelper or skips the
 * entry. The upload listener posts the result to the status endpoint and advances the index, so
 * entries run strictly one after another. Running past the last index resets all state and
 * re-enables both buttons.
 */
package com.obterix.move;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.download.DownloadHelper;
import com.obterix.move.map.baidu.BaiduMapHelper;
import com.obterix.move.map.baidu.CoordinateUtils;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.netprotocol.RidingUploadData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.riding.RidingComputer;
import com.obterix.move.riding.RidingUploadHelper;
import com.obterix.move.riding.RidingUtils;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.Shape;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class RobotActivity extends BaseActivity{
	public static final boolean TEST_MODE = false;
	public static final boolean ROBOT_MODE = false;
	private MapView mMapView;
	private BaiduMap baiduMap;
	private View startBtn;
	private View listBtn;
	
	private DataPullover mDataPullover;
	
	/**
	 * The response must be a JSON array of SimulationData objects; pullData reads it.
	 */
	private String url = "http://m.app.example/api/data.ashx?domain=hng";
	/**
	 * Base of the status report; submitResult appends the entry's ids, the status and the message
	 * as query parameters.
	 */
	private String submitUrl = "http://m.app.example/api/data.ashx?domain=dsr";
	/**
	 * Opened by the check button through Utils.hrefTurnActivity.
	 */
	private String href = "xaction:byte(http://aa.app.example/Api.ashx?actionid=9101&sid=10)";
	private ArrayList<SimulationData> list = new ArrayList<SimulationData>();
	/**
	 * True while a batch runs; changeState sets it, and onKeyDown reads it to decide whether to
	 * ask before exiting.
	 */
	private boolean isOperation = false;
	/**
	 * Position in list of the entry being replayed; start resets it to 0 and doNextRecord
	 * increments it.
	 */
	private int curIndex = 0;
	/**
	 * Points that the computer accepted for the current entry only; it is cleared before each
	 * entry.
	 */
	private List<MyBDLocation> trackList = new ArrayList<MyBDLocation>();
	/**
	 * Each message carries an entry index in arg1. Posting the step, rather than calling step1
	 * directly, lets each entry begin on a new pass of the message loop instead of nesting inside
	 * the previous entry's call chain.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			step1(msg.arg1);
		}
	};
	/**
	 * A new handler is created for each uploaded entry; onDestroy drops its pending messages.
	 */
	private Handler uploadHandler;
	private RidingUploadHelper mRidingUploadHelper;
	private RidingComputer computer;
	/**
	 * Entry now being processed; submitResult reads its ids, so it must still be set when the
	 * upload callback fires.
	 */
	private SimulationData curData;
	/**
	 * onEnd fires after every upload attempt, whether it succeeded or failed. Once step5 has
	 * scheduled an upload, this callback is what moves the batch on.
	 */
	private RidingUploadHelper.OnUploadBackListener mOnUploadBackListener = new RidingUploadHelper.OnUploadBackListener() {
		
		@Override
		public void onStart(String hint) {}
		
		@Override
		public void onEnd(boolean success, RidingUploadData data, String msg) {
			submitResult(success, msg);
			doNextRecord();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aaaaaa_test);
		mMapView = (MapView) findViewById(R.id.map);
		baiduMap = mMapView.getMap();
		startBtn = findViewById(R.id.start);
		startBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pullData();
			}
		});
		listBtn = findViewById(R.id.check);
		listBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hrefTurnActivity(RobotActivity.this, href);
			}
		});
		
		// The same DataPullover is shared with the upload helper and destroyed in onDestroy.
		mDataPullover = new DataPullover();
		mRidingUploadHelper = new RidingUploadHelper(this, mDataPullover, mOnUploadBackListener);
		mMapView.onCreate(this, savedInstanceState);
	}
	
	/**
	 * Disables the buttons first. An empty response leaves list empty, so start() falls straight
	 * into step1's end branch and re-enables them. Any exception, including a non-object array
	 * element failing the JSONObject cast, clears both lists and re-enables the buttons without
	 * starting.
	 */
	private void pullData(){
		list.clear();
		trackList.clear();
		changeState(false);
		try {
			String content = DownloadHelper.getHttpGetDownloadUtils().getContent(url, -1);
			if(!TextUtils.isEmpty(content)){
				Gson gson = new Gson();
				JSONArray array = new JSONArray(content);
				JSONObject temp;
				for(int i = 0;i < array.length(); i++){
					temp = (JSONObject) array.get(i);
					list.add(gson.fromJson(temp.toString(), SimulationData.class));
				}
			}
			start();
		} catch (Exception e) {
			Log.e(e);
			list.clear();
			trackList.clear();
			changeState(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	  
	@Override
	public void onDestroy() {
		// Handlers are cleared and nulled first so that no queued step or upload can run against
		// the destroyed map; startStep1 skips posting when handler is null.
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(uploadHandler != null){
			uploadHandler.removeCallbacksAndMessages(null);
			uploadHandler = null;
		}
		if(baiduMap != null){
			baiduMap.clear();
		}
		mMapView.onDestroy();
		if(mDataPullover != null){
			mDataPullover.destroy();
			mDataPullover = null;
		}
		list.clear();
		trackList.clear();
		super.onDestroy();
	}



	@Override
	public boolean onFlingExitExcute() {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns true, so the default back handling never runs. A running batch asks
		// for confirmation; otherwise the whole app exits through ActivityManager, not just this
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
	    	if(isOperation){
	    		showExitDialog();
	    	} else {
	    		ActivityManager.getInstance().AppExit();
	    	}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Cancel only dismisses the dialog; exit dismisses it and then exits the whole app.
	 */
	public void showExitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("正在操作中。。。\n是否确定要退出？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog != null){
					dialog.dismiss();
				}
				ActivityManager.getInstance().AppExit();
			}
		});
		builder.create().show();
	}

	private void start(){
		curIndex = 0;
		startStep1(curIndex);
	}
	
	/**
	 * removeMessages(0) drops any step still queued, so at most one entry is pending at a time.
	 * The parameter hides the curIndex field.
	 */
	private void startStep1(int curIndex){
		if(handler != null){
			handler.removeMessages(0);
			Message msg = new Message();
			msg.arg1 = curIndex;
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * An out-of-range index ends the batch. With 3 entries, index 3 clears all state, shows the
	 * no-data toast and re-enables the buttons; an empty list takes the same path at index 0.
	 */
	private void step1(int index){
		if(list != null && index >= 0 && index < list.size()){
			clearBeforeStep2();
			step2(list.get(index));
		} else {
			curIndex = 0;
			list.clear();
			trackList.clear();
			ToastHelper.shortToastText("已无数据！！！");
			changeState(true);
		}
	}
	
	/**
	 * A new RidingComputer for every entry keeps one entry's accumulated ride data from leaking
	 * into the next.
	 */
	private void clearBeforeStep2(){
		if(baiduMap != null){
			baiduMap.clear();
		}
		trackList.clear();
		curData = null;
		computer = null;
		computer = new RidingComputer();
	}
	
	/**
	 * An entry with a null or empty record list is skipped through doNextRecord. The entry's
	 * session id is installed in SessionManage before any sample is processed.
	 */
	private void step2(SimulationData data){
		if(data != null && data.record != null && !data.record.isEmpty()){
			curData = data;
			SessionManage.setSessionId(data.sessionid);
			int size = data.record.size();
			SimulationData.SimulationRecord record = null;
			for(int index = 0; index < size; index++){
				record = data.record.get(index);
				// only records with a usable location type are replayed
				if(record.locType == 0 ||
						record.locType == BDLocation.TypeNetWorkLocation ||
						record.locType == BDLocation.TypeOffLineLocation ||
						record.locType == BDLocation.TypeGpsLocation){
					step3(record, data.city, data.citycode);
				}
			}
			// Drawing happens before step5, which may hand off to the asynchronous upload.
			step4();
			step5(data);
		} else {
			doNextRecord();
		}
	}
	
	private void doNextRecord(){
		curIndex++;
		startStep1(curIndex);
	}
	
	/**
	 * Each sample becomes a GPS-typed location with a fixed accuracy of 30, converted by
	 * CoordinateUtils mode 2. Both time and sysTime come from record.time. Only points that
	 * computeRecord accepts are kept in trackList.
	 */
	private void step3(SimulationData.SimulationRecord record, String city, String cityCode){
		if(computer != null && record != null){
			MyBDLocation location = new MyBDLocation();
			location.setLocType(BDLocation.TypeGpsLocation);
			location.setAccuracy(30);
			double[] latlng = CoordinateUtils.coordinateLatlng(record.lat,record.lng,2);
			location.setLatitude(latlng[0]);
			location.setLongitude(latlng[1]);
			location.setAltitude(record.height);
			location.setTime(record.time);
			location.setSysTime(record.time);
			location.setCity(city);
			location.setNewCityCode(cityCode);
			boolean isEffectivePoint = computer.computeRecord(location);
			if(isEffectivePoint){
				trackList.add(location);
			}
		}
	}
	
	/**
	 * Builds one polyline with a colour per point, taken from the previous point (null for the
	 * first) and that point's isContinue flag. The start marker goes on the first point and the
	 * end marker on the last, so a single-point track gets both markers at the same spot. The
	 * camera then fits the bounds of all points.
	 */
	private void step4(){
		if(trackList != null){
			MyBDLocation location = null;
			MarkerOptions startMarkerOption = null;
			MarkerOptions endMarkerOption = null;
			List<LatLng> listPolyline = new ArrayList<LatLng>();
			List<Integer> colorList = new ArrayList<Integer>();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			LatLng lastLatLng = null;
			int size = trackList.size();
			for(int index = 0 ;index < size;index++){
				location = trackList.get(index);
				LatLng latLng = RidingUtils.getLatLng(location);
				if(builder != null){
					builder.include(latLng);
				}
				if(index == 0){
					startMarkerOption = new MarkerOptions();
					startMarkerOption.position(latLng);
					startMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start));
					startMarkerOption.flat(true);
				} 
				listPolyline.add(latLng);
				colorList.add(getResources().getColor(RidingUtils.getLineColorResId(lastLatLng, latLng, location.isContinue())));
				lastLatLng = latLng;
				if(index == (size -1)){
					endMarkerOption = new MarkerOptions();
					endMarkerOption.position(lastLatLng);
					endMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end));
					endMarkerOption.flat(true);
				} 
			}
			// This local variable hides the field but refers to the same map taken from mMapView.
			BaiduMap baiduMap = mMapView.getMap();
			RidingUtils.cutLinePoint(baiduMap, listPolyline, colorList);
			
			if(startMarkerOption != null){
				baiduMap.addOverlay(startMarkerOption);
			}
			
			if(endMarkerOption != null){
				baiduMap.addOverlay(endMarkerOption);
			}
			
			// w is the screen width; h is computed by Utils.getRealHeight from w and RidingUtils'
			// image dimensions.
			int w = Shape.getShape().width;
			int h = Utils.getRealHeight(w,RidingUtils.IMG_WIDTH,RidingUtils.IMG_HEIGHT);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(),w,h));
		}
	}
	
	/**
	 * Only a computed distance above 200 leads to an upload. The next entry is then started from
	 * the upload listener's onEnd, or at once when the ride is too short to save.
	 */
	private void step5(final SimulationData data){
		// A missing computer or ridingJson skips the entry.
		if(data != null && computer != null && computer.ridingJson != null){
			computer.ridingJson.city = data.city;
			computer.ridingJson.citycode = data.citycode;
			computer.ridingJson.maptype = "1";
			final String trackStr = RidingUtils.getJsonDataStr(computer.ridingJson);
			if(computer.ridingJson.distance > 200){
				// The handler is created per entry, and trackStr and data are captured as finals.
				// After 300 ms it builds the upload map: empty first two fields, the failed-upload
				// status, the entry's createtime and noDialog set to true.
				uploadHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						HashMap<String, Object> map = RidingUploadHelper.createData("", "", trackStr, RidingUploadHelper.STATUS_UPLOAD_FAIL);
						map.put("createtime", data.createtime);
						map.put("noDialog", true);
						mRidingUploadHelper.setUpdateData(map);
					}
				};
				uploadHandler.sendEmptyMessageDelayed(0, 300);
			} else {
				ToastHelper.shortToastText("骑行距离太短不保存！！！");
				doNextRecord();
			}
			
		} else {
			doNextRecord();
		}
	}
	
	/**
	 * Takes a map screenshot at the RidingUtils image size. On success it uploads the same way as
	 * step5 but with the image path; on failure it moves on to the next entry.
	 */
	private void uploadRidingPic(final long createtime, final String trackStr){
		BaiduMapHelper.mapScreenShot(mMapView.getMap(), new BaiduMapHelper.MapScreenShotListener() {
			
			@Override
			public void success(String imagePath, Bitmap bitmap) {
				HashMap<String, Object> map = RidingUploadHelper.createData("", imagePath, trackStr, RidingUploadHelper.STATUS_UPLOAD_FAIL);
				map.put("createtime", createtime);
				map.put("noDialog", true);
				mRidingUploadHelper.setUpdateData(map);
			}

			@Override
			public void fail() {
				doNextRecord();
			}
		}, RidingUtils.IMG_WIDTH, RidingUtils.IMG_HEIGHT);
	}
	
	/**
	 * Success always sends the fixed success text, and an empty failure message becomes the fixed
	 * failure text. The text is Base64-encoded from its platform-default bytes and then
	 * URL-encoded, since Base64 output can contain +, / and =. Status is 1 for success and 2 for
	 * failure. Nothing is sent when curData is null, and exceptions are only logged, so a failed
	 * report never stops the batch.
	 */
	private void submitResult(boolean success, String msg){
		try {
			if(success){
				msg = "成功";
			} else if(TextUtils.isEmpty(msg)){
				msg = "失败";
			}
			msg = new String(Base64.encodeBase64(msg.getBytes()));
			if(curData != null){
				StringBuffer sb = new StringBuffer(submitUrl);
				sb.append("&AuotID=").append(curData.AutoID);
				sb.append("&HeiNiaoID=").append(curData.HeiNiaoID);
				sb.append("&status=").append(success?1:2);
				sb.append("&Msg=").append(URLEncoder.encode(msg,"utf-8"));
				String result = DownloadHelper.getHttpGetDownloadUtils().getContent(sb.toString(), -1);
				Log.e("=====submitResult:" + result + "==url:" + sb.toString());
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	/**
	 * Enabled buttons mean idle, so isOperation is always the inverse of enabled.
	 */
	private void changeState(boolean enabled){
		isOperation = !enabled;
		startBtn.setEnabled(enabled);
		listBtn.setEnabled(enabled);
	}

	/**
	 * Replays a single entry read from riding.json under the simulation storage folder, going
	 * straight to step2 without pullData.
	 */
	private void test(){
		clearBeforeStep2();
		// The file is read as GBK.
		String path = StorageUtils.getAbsolutePath("/simulation/", StorageUtils.DEFAULT_FILE_SIZE);
		File file = new File(path + "riding.json");
		String content = FileUtil.readFile(file.getPath(), "GBK");
		Gson gson = new Gson();
		curData = gson.fromJson(content, SimulationData.class);
		step2(curData);
	}
}

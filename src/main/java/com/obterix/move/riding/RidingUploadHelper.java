/*
 * Uploads queued riding records one at a time. A record with no image path goes straight to the
 * save request. A record with an image first fetches object-storage credentials, then uploads the
 * image, then sends the save request with the uploaded object key. Each step is started by posting
 * a message to the Handler, so network callbacks continue the chain in the order: pull OSS data,
 * upload picture, save data. The steps share the list, the index into it and curData, the record
 * being processed. A failed step stores curData in RidingDB; a successful save deletes its row and
 * temp image and moves to the next record.
 */
package com.obterix.move.riding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.level.LevelUpgradePopup;
import com.obterix.move.map.baidu.CoordinateUtils;
import com.obterix.move.netprotocol.OssData;
import com.obterix.move.netprotocol.RidingUploadData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.road.RoadHelper;
import com.obterix.move.upload.OssHelper;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.netprotocol.BaseNdData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class RidingUploadHelper {
	
	/**
	 * Message codes for the three upload steps, handled in the Handler's switch.
	 */
	private static final int MSG_PULL_OSS_DATA = 0;

	private static final int MSG_UPLOAD_PICTURE = 1;

	private static final int MSG_SAVE_DATA = 2;

	public static final String KEY_IMG_PATH = "imgPath";
	public static final String KEY_ID = "id";
	public static final String KEY_CREATE_TIME = "createtime";
	public static final String KEY_JSON_STR = "jsonStr";
	public static final String KEY_STATUS = "status";
	/**
	 * When this key holds true, failures report straight to the listener without a dialog, and
	 * success passes null instead of the server response.
	 */
	public static final String KEY_NO_DIALOG = "noDialog";
	
	/**
	 * Records waiting to upload; setUpdateList keeps the caller's list object itself rather than a
	 * copy.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Record whose steps are running; doFail writes this map to the database.
	 */
	private HashMap<String, Object> curData = new HashMap<String, Object>();
	private Activity mActivity = null;
	private DataPullover mDataPullover = null;
	private OssData mOssData;
	private OssHelper mOssHelper;
	private RidingDB db;
	/**
	 * Position in list of the record being uploaded; only a successful save moves it forward, and
	 * clear resets it to 0.
	 */
	private int index;

	/**
	 * 上传失败，结束上传都会调用此接口
	 */
	public interface OnUploadBackListener {
		/**
		 * 
		 * @param data 本地保存文件发送成功才有值
		 */
		void onEnd(boolean isSucc,RidingUploadData data,String reason);
		
		void onStart(String reason);
	}

	private OnUploadBackListener listener;
	
	public static final int STATUS_ERROR = 0;
	public static final int STATUS_UPLOAD_FAIL = 1;
	public static final int STATUS_UN_COMPLETE = 2;

	public RidingUploadHelper(Activity act,DataPullover dp,OnUploadBackListener l) {
		mActivity = act;
		mDataPullover = dp;
		listener = l;
		init();
	}

	private void init() {
		mOssHelper = new OssHelper(mActivity);
		db = new RidingDB();
	}
	
	/**
	 * A null or empty id is replaced by a random UUID, so every record has a key for
	 * updateOrInsert and delete. The create time is not set here, so uploadRidingData sends 0
	 * unless a caller adds it.
	 */
	public static HashMap<String, Object> createData(String id,String path,String jsonDataStr,int status) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_ID, TextUtils.isEmpty(id)?UUID.randomUUID().toString():id);
		map.put(KEY_IMG_PATH, path);
		map.put(KEY_JSON_STR, jsonDataStr);
		map.put(KEY_STATUS, status);
		return map;
	}
	
	/**
	 * 保存失败数据
	 * @param db 若为null 则会 new
	 */
	public static void saveData(RidingDB db,HashMap<String, Object> data ,Context ctx) {
		// Exceptions are logged and swallowed, so a failed save does not stop doFail from
		// reporting.
		try {
			if(db==null){
				db = new RidingDB();
			}
			db.updateOrInsert(data, ctx);
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	/**
	 * Removes the stored error records and, on request, the road data in use; errors are only
	 * logged.
	 */
	public static void deleteErrorData(Context ctx,boolean needDeleteRoad) {
		try {
			RidingDB db = new RidingDB();
			db.deleteError(ctx);
			if(needDeleteRoad){
				RoadHelper.deleteUseRoad();
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	/**
	 * 设置需要上传的数据
	 */
	public void setUpdateList(ArrayList<HashMap<String, Object>> l) {
		// clear resets the index and drops pending step messages before the new list is started
		// from its first record.
		clear();
		list = l;
		startUpload();
	}
	
	public void setUpdateData(HashMap<String, Object> map) {
		clear();
		// A null map leaves the list empty, so startUpload only resets state.
		if(map!=null && list!=null ){
			list.add(map);
		}
		startUpload();
	}
	/**
	 *  从当前索引开始上传
	 */
	public void startUpload() {
		if(list==null || list.isEmpty()){
			clear();
		}else{
			int size = list.size();
			// When index has run past the list, state is reset instead of starting a record.
			if(index<size){
				startUpload(list.get(index));
			}else{
				clear();
			}
		}
	}
	
	private void clear() {
		curData.clear();
		list.clear();
		index  = 0;
		// Removing queued messages keeps a step that was already posted from running against the
		// emptied curData.
		romoveHandler();
	}
	
	private void romoveHandler() {
		if(handler !=null){
			handler.removeMessages(MSG_PULL_OSS_DATA);
			handler.removeMessages(MSG_UPLOAD_PICTURE);
			handler.removeMessages(MSG_SAVE_DATA);
		}
	}
	
	/**
	 * 是否是最后一个需要上传的数据
	 * @return
	 */
	private boolean isLast() {
		// With three records this is true only at index 2; it decides whether a success finishes
		// the run or advances.
		return index==list.size()-1;
	}
	
	/**
	 * 开始上传骑行数据
	 * @param data 待上传的数据
	 */
	public void startUpload(HashMap<String, Object> data) {
		try {
			// curData must be set before the message is sent, because every step reads its record
			// from this field.
			curData = data;
			Message msg = new Message();
			String imgPath = data!=null?(String) data.get(KEY_IMG_PATH):null;
			// An empty image path skips the credential and picture steps; msg.obj stays null, so
			// no imgurl is sent.
			msg.what = TextUtils.isEmpty(imgPath)?MSG_SAVE_DATA:MSG_PULL_OSS_DATA;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	private OSS oss;
	
	private OSS getOSSClient() {
		// The client is built from the current OssData and rebuilt after new OssData is pulled.
		if(oss==null && mOssHelper!=null && mOssData!=null){
			oss = mOssHelper.createOSSClient(mOssData.EndPoint, mOssData.AccessKeyId, mOssData.AccessKeySecret, mOssData.SecurityToken);
		}
		return oss;
	}
	
	/**
	 * The index and list are left alone, so retry calls startUpload and resumes at the same record
	 * that failed.
	 */
	public void doFail(final String msg) {
		Log.e("======doFail:"+msg);
		saveData(null, curData, mActivity);
		romoveHandler();
		if(curData!=null&& curData.containsKey(KEY_NO_DIALOG)&& (Boolean)curData.get(KEY_NO_DIALOG)){
			if(listener!=null){
				listener.onEnd(false,null,msg);
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(mActivity.getString(R.string.upload_track_fail_msg));
			builder.setPositiveButton(R.string.label_retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null)
						dialog.dismiss();
					startUpload();
				}
			});
			// This button ends the run and reports the failure; the record stays in the database.
			builder.setNegativeButton("下次上传", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null)
						dialog.dismiss();
					if(listener!=null){
						listener.onEnd(false,null,msg);
					}
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * 获取oss参数
	 */
	private void pullOssData() {
		if(mDataPullover!=null){
			// The query parameters are appended before URLEmender adds its shared parameters.
			StringBuffer sb = new StringBuffer(RequestConst.URL_OSS_UPLOAD);
			sb.append("&gettype=").append(2);
			sb.append("&getnum=").append(1);
			final String url = URLEmender.appendParams(sb.toString());
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, url, OssData.class, null, null, new OnPullDataListener<OssData>() {
				@Override
				public void onPulled(OssData ndData, DataPullover.PullFlag flag) {
					if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
						mOssData = ndData;
						// Dropping the cached client makes getOSSClient build a new one with the
						// fresh credentials.
						oss = null;
						if(handler !=null){
							Message msg = new Message();
							msg.what = MSG_UPLOAD_PICTURE;
							handler.sendMessage(msg );
						}
					} else {
						doFail("pullOssData onPulled失败:"+url);
					}
				}
				@Override
				public void onError(int errorCode, DataPullover.PullFlag flag) {
					doFail("pullOssData onError失败:"+url+"===errorCode:"+errorCode);
				}
			}, true);
		}
	}
	
	private void uploadPic(final String path) {
		if(mOssHelper!=null 
				&& mOssData!=null
				&&mOssData.ResRows!=null && !mOssData.ResRows.isEmpty()
				&&!TextUtils.isEmpty(path)){
			// The first returned row is used as the object key and later becomes the imgurl of the
			// save request.
			final String imgUrl = mOssData.ResRows.get(0);
			mOssHelper.upLoad(getOSSClient(), mOssData.BucketName, imgUrl, path, new OssHelper.OnOssUploadListener() {
				@Override
				public void onSuccess() {
					if(handler !=null){
						Message msg = new Message();
						msg.what = MSG_SAVE_DATA;
						msg.obj = imgUrl;
						handler.sendMessage(msg);
					}
				}
				@Override
				public void onProgress(int progress) {
				}
				@Override
				public void onFailure() {
					doFail("uploadPic onFailure失败:"+path);
				}
			});
		}else{
			// Missing credentials, an empty row list or an empty path all count as a failed
			// upload.
			doFail("uploadPic失败:"+path);
		}
	}
	
	private void uploadRidingData(String json,String path) {
		if(mDataPullover==null){
			mDataPullover = new DataPullover();
		}
		byte[] uploadData = null;
		try {
			// The create time defaults to 0; a value stored under this key must be a Long, or the
			// cast throws and the encode step fails.
			long createTime = 0l;
			if(curData!=null && curData.containsKey(KEY_CREATE_TIME)){
				createTime =(Long)curData.get(KEY_CREATE_TIME) ;
			}
			// The JSON is URL-encoded and then packed with the create time into the POST body.
			uploadData = UploadHelper.encode(
					new UploadHelper.UploadEntity("sportrecordjson", URLEncoder.encode(json)),
					new UploadHelper.UploadEntity(KEY_CREATE_TIME, ""+createTime));
		} catch (Exception e) {
			e.printStackTrace();
			doFail("uploadRidingData encode失败");
			return;
		}
		StringBuffer sb = new StringBuffer(RequestConst.URL_SAVE_RIDING_RECORD);
		if(!TextUtils.isEmpty(path)){
			sb.append("&imgurl=").append(path);
		}
		final String url = URLEmender.appendParams(sb.toString());
		mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT, url, RidingUploadData.class, null, null, new OnPullDataListener<RidingUploadData>() {
			@Override
			public void onPulled(RidingUploadData ndData, DataPullover.PullFlag flag) {
				if(ndData!=null ){
					String strMsg = ndData.Description;
					// Success needs both a successful state code and Status 1; any other reply
					// shows its Description and fails the record.
					if(ndData.stateCode==BaseNdData.RESULT_SUCCSSED && ndData.Status==1){
						// The row and temp image are deleted before moving on, so a saved record
						// is not sent again from the database.
						db.delete((String) curData.get(KEY_ID), mActivity);
						deleteTempImg();
						if(isLast()){
							if(!TextUtils.isEmpty(strMsg)){
								ToastHelper.toastView(strMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
							}
							if(listener!=null){
								if(curData!=null&& curData.containsKey(KEY_NO_DIALOG)&& (Boolean)curData.get(KEY_NO_DIALOG)){
									listener.onEnd(true,null,"uploadRidingData onPulled成功:"+url);
								}else{
									listener.onEnd(true,ndData,"uploadRidingData onPulled成功:"+url);
								}
							}
							clear();
						}else{
							// Moving on re-enters startUpload, which starts the record at the new
							// index.
							index ++;
							startUpload();
						}
					}else{
						if(!TextUtils.isEmpty(strMsg)){
							ToastHelper.toastView(strMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
						}
						doFail("uploadRidingData onPulled失败:"+url);
					}
				}else{
					doFail("uploadRidingData onPulled失败:"+url);
				}
			}
			@Override
			public void onError(int errorCode, DataPullover.PullFlag flag) {
				doFail("uploadRidingData onError失败:"+url+"===errorCode:"+errorCode);
			}
		}, uploadData);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case MSG_PULL_OSS_DATA:
					pullOssData();
					break;
				case MSG_UPLOAD_PICTURE:
					String path = (String) curData.get(KEY_IMG_PATH);
					uploadPic(path);
					break;
				case MSG_SAVE_DATA:
					String jsonDataStr = (String) curData.get(KEY_JSON_STR);
					RidingJsonData json = RidingUtils.parseData(jsonDataStr);
					// Coordinates are converted before maptype is set to "1", and the record is
					// then serialized back to JSON.
					CoordinateUtils.changeGCJ02Location(json);
					if(json!=null)
					   json.maptype = "1";
				    String jsonStr = RidingUtils.parseJson(json);
					// obj holds the uploaded image key when uploadPic sent this step, else null.
					uploadRidingData(jsonStr,(String) msg.obj);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} catch (Exception e) {
				// Any exception in a step is logged and sent to doFail with the message code, so
				// the record is saved for retry.
				Log.e(e);
				doFail("handler失败:"+msg.what);
			}
			
		};
	};
	
	private void deleteTempImg() {
		// Deletes whatever is at the record's image path once its save has succeeded.
		String path = (String) curData.get(KEY_IMG_PATH);
		FileUtil.deleteDir(path);
	}
	
	public static void showUpgradePopup(Activity act,RidingUploadData.LevelToastData data) {
		if(act!=null){
			LevelUpgradePopup popup = new LevelUpgradePopup(act, data.alert,data.LevelID );
			View decorView;
			// A child activity anchors the popup on its parent's decor view; data must be
			// non-null, because its fields are read.
			if(act.isChild()){
				decorView = act.getParent().getWindow().getDecorView();
			}else{
				decorView = act.getWindow().getDecorView();
			}
			popup.show(decorView);
		}
	}
}

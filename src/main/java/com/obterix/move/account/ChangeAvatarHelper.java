/*
 * Runs the avatar change flow: a bottom dialog offers camera, album or cancel, and each choice
 * starts an activity for a result. The host activity must pass its onActivityResult calls here. A
 * camera shot or album pick is then sent to a crop activity, which returns a square bitmap. That
 * bitmap goes to the listener and the avatar view, then to UploadPicHelper. When the upload
 * succeeds, saveData posts a "uimg" field to the user-edit URL and reports the outcome through
 * OnSetPicListener. The flow therefore runs showDialog, FROM_ALBUM or START_CAMERA, SET_PIC,
 * upload, then saveData, with imageUri and tempBitmap carrying state between these steps.
 */
package com.obterix.move.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.netprotocol.AccountEditData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.upload.UploadPicHelper;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.view.StyleAvatarView;
import com.obterix.move.netprotocol.BaseNdData;

import java.io.File;

/**
 * 设置头像
 */
public class ChangeAvatarHelper {
	/**
	 * Request codes passed to startActivityForResult; the host must not use 11 to 13 for other
	 * results or this helper will treat them as its own.
	 */
	public static final int FROM_ALBUM = 11;
	public static final int START_CAMERA = 12;
	public static final int SET_PIC = 13;
	private StyleAvatarView avatarView ;
	private OnSetPicListener listener;
	// 拉取器
	private DataPullover mDataPullover;
	private Activity activity;
	/**
	 * Set again each time the dialog is built and read when the camera result arrives, so the
	 * camera must be launched from the latest dialog.
	 */
	private Uri imageUri;// 相机临时图片
	protected Object itemEntity;
	private AlertDialog mAlertDialog;
	/**
	 * Resolved once per helper instance; each capture file name is appended to this directory
	 * path.
	 */
	private final String tempPath = StorageUtils.getAbsolutePath("/temp/", StorageUtils.DEFAULT_FILE_SIZE);
	/**
	 * Holds the cropped bitmap from SET_PIC until the upload succeeds, and needUploadAvatar
	 * reports on it.
	 */
	private Bitmap tempBitmap;
	private UploadPicHelper mUploadPicHelper;
	private UploadPicHelper.OnUploadPicListener mOnUploadPicListener  = new UploadPicHelper.OnUploadPicListener(){
		@Override
		public void onSuccess(String picBitmap) {
			// Cleared before saveData runs, so needUploadAvatar returns false once the picture is
			// on the server.
			tempBitmap = null;
			saveData();
		}
		@Override
		public void onFail() {
			if(listener != null){
				listener.onUpdateFail();
			}
			// Shown in addition to the listener's onUpdateFail, so hosts need not show their own
			// failure toast.
			ToastHelper.toastView(R.string.avater_edit_fail, Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	};
	
	public ChangeAvatarHelper(Activity activity, DataPullover pullover, OnSetPicListener listener, StyleAvatarView _avatarView) {
		super();
		this.activity = activity;
		this.listener = listener;
		mDataPullover = pullover;
		avatarView =_avatarView;
		mUploadPicHelper = new UploadPicHelper(activity, mDataPullover, mOnUploadPicListener, 1);
	}

	/**显示选择对话框*/
	public void showDialog() {
		// A new dialog is built on each call; the field keeps only the latest one so the button
		// handlers can dismiss it.
		mAlertDialog = new AlertDialog.Builder(activity).create();
		View view = createDialogView();
		mAlertDialog.setView(view);
		mAlertDialog.setBottomStyle(true);
		mAlertDialog.show();
	}

	/**创建选择对话框*/
	private View createDialogView() {
		LinearLayout body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setBackgroundResource(R.color.common_background);

		// Buttons are 50dp tall; the margins of 2dp and then 7dp put a larger gap before the
		// cancel button, which has no margin.
		int buttonH = Utils.dipDimensionInteger(50f);
		LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, buttonH);
		buttonLP.bottomMargin = Utils.dipDimensionInteger(2f);
		LinearLayout.LayoutParams buttonLP2 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, buttonH);
		buttonLP2.bottomMargin = Utils.dipDimensionInteger(7f);
		LinearLayout.LayoutParams buttonLP3 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, buttonH);
		//创建临时文件
		imageUri = Uri.fromFile(new File(tempPath+System.currentTimeMillis()+".jpg"));
		AlertDialog.createDialogBtn(activity, body, buttonLP, R.string.picture_camera_avatar, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAlertDialog != null){
					mAlertDialog.dismiss();
				}
				try{
					//捕捉非法操作,也可以用打开摄像头是否成功来判断
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					// With EXTRA_OUTPUT the camera writes to imageUri, which is why the
					// START_CAMERA case reads imageUri and not the result intent.
					activity.startActivityForResult(intent, START_CAMERA);
				}catch(Exception e){
					// Failure to start, for example when no app handles the intent, becomes a
					// toast and not a crash.
					Log.d("$$$ No Camera.");
					ToastHelper.toastView(R.string.tip_no_camera, Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}
		});
		AlertDialog.createDialogBtn(activity, body, buttonLP2, R.string.picture_album_avatar,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAlertDialog != null){
					mAlertDialog.dismiss();
				}
				try{
					//捕捉非法操作
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					activity.startActivityForResult(intent, FROM_ALBUM);
				}catch(Exception e){
					Log.d("$$$ No Gallery.");
					// The album failure reuses the no-camera tip string.
					ToastHelper.toastView(R.string.tip_no_camera, Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}
		});
		AlertDialog.createDialogBtn(activity, body, buttonLP3, R.string.cancel,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAlertDialog != null){
					mAlertDialog.dismiss();
				}
			}
		});
		return body;
	}
	
	/** 必须 页面回调时调用，以设置头像 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true for any of the three codes even when nothing is done, and false for every
		// other code.
		boolean handled = false;
		switch (requestCode) {
		case FROM_ALBUM:
			// The album case checks only for non-null data and not resultCode; a cancel that
			// returns no data does nothing.
			if(data != null){
				startPhotoZoom(data.getData());
			}
			handled = true;
			break;
		case START_CAMERA:
			if(imageUri != null && resultCode == Activity.RESULT_OK){
				startPhotoZoom(imageUri);
			}
			handled = true;
			break;
		case SET_PIC:
			if (data != null) {
				// Asks the host to show its waiting indicator before the bitmap is applied and the
				// upload starts.
				if(activity != null && activity instanceof BaseActivity){
					((BaseActivity)activity).setMustShowWaiting(true);
				}
				setPicToView(data);
			}
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * 图片裁剪
	 * @param uri 获得的图片URI
	 */
	private void startPhotoZoom(Uri uri) {
		try{
			// Asks any activity handling this crop action for a 1:1 crop scaled to 200 by 200
			// pixels; the exception is caught when none can be started.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);// 输出是X方向的像素
			intent.putExtra("outputY", 200);
			// return-data puts the cropped bitmap into the result extras under "data", which
			// setPicToView reads.
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, SET_PIC);
		}catch(Exception e){
			Log.d("$$$ No Gallery.");
			ToastHelper.toastView(R.string.tip_no_camera, Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			tempBitmap = extras.getParcelable("data");
			// The listener is told before the upload starts; in AvatarNameEditActivity this caches
			// the bitmap and sets updateType.
			if (listener != null && tempBitmap != null) {
				listener.onSetPicListener(tempBitmap);
			}
			// The upload starts only when an avatar view was supplied, so a helper built with a
			// null view never uploads.
			if (tempBitmap != null &&  avatarView != null) {
				avatarView.setAvatarBitmap(tempBitmap);
				uploadAvatar();
			}
		}
	}
	
	/** 是否需要上传头像*/
	public boolean needUploadAvatar(){
		if(tempBitmap != null){
			return true;
		}
		return false;
	}
	
	/** 调用接口  上传头像 */
	public void uploadAvatar(){
		if(mUploadPicHelper != null){
			// UploadPicHelper reports back through mOnUploadPicListener, whose onSuccess goes on
			// to saveData.
			mUploadPicHelper.setData(tempBitmap);
		}
	}
	
	/** 保存用户信息 */
	private void saveData() {
		if(activity != null){
			if(mDataPullover != null){
				showWaiting();
				byte[] uploadData = null;
				try {
					// The request body carries only this one field; if encoding throws, the body
					// stays null and the post is still sent.
					uploadData = UploadHelper.encode(new UploadHelper.UploadEntity("uimg", "1"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT, URLEmender.appendParams(RequestConst.URL_USER_EDIT),
						AccountEditData.class, null, null,
						new OnPullDataListener<AccountEditData>() {
							@Override
							public void onPulled(AccountEditData ndData,
									com.obterix.move.pullover.DataPullover.PullFlag flag) {
								hideWaiting();
								if(ndData != null){
									// Success needs both the state code and Status == 1; the user
									// info is then refreshed and the account-center pages are
									// flagged to reload.
									if (ndData.stateCode == BaseNdData.RESULT_SUCCSSED && ndData.Status == 1) {
										AccountEditActivity.updateUserInfo(activity, ndData);
										//用户信息需要更新
										AccountCenterActivity.needUpdate = true;
										HomeActivity.needUpdateAccountCenter = true;
										if(listener != null){
											listener.onUpdateSuccess();
										}
									} else if(listener != null){
										listener.onUpdateFail();
									}
									if(!TextUtils.isEmpty(ndData.Description)){
										ToastHelper.toastView(ndData.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
									}
								} else if(listener != null){
									listener.onUpdateFail();
								}
							}
							@Override
							public void onError(
									int errorCode,
									com.obterix.move.pullover.DataPullover.PullFlag flag) {
								hideWaiting();
								if(listener != null){
									listener.onUpdateFail();
								}
							}
						}, uploadData);
			}
		}
	}
	
	/** 显示等待 */
	private void showWaiting(){
		// BaseActivity is checked first, so the HomeActivity branch is used only for a host that
		// fails that check.
		if(activity != null  ){
			if(activity instanceof BaseActivity){
				((BaseActivity)activity).showWaiting(0);
			}else if(activity instanceof HomeActivity){
				((HomeActivity)activity).showLoading("");
			}
		}
	}
	
	private void hideWaiting(){
		if(activity != null ){
			if(activity instanceof BaseActivity){
				((BaseActivity)activity).hideWaiting();
			}else if(activity instanceof HomeActivity){
				((HomeActivity)activity).hideLoading();
			}
		}
	}
	
	/**
	 * Callbacks to the host: onSetPicListener receives the cropped bitmap before the upload, and
	 * the other two report the server result.
	 */
	public interface OnSetPicListener{
		/**头像设置成功*/
		public void onSetPicListener(Bitmap bitmap);
		/**头像更新成功*/
		public void onUpdateSuccess();
		/**头像更新失败*/
		public void onUpdateFail();
	}
}

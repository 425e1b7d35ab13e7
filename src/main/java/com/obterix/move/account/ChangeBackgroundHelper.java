/*
 * Lets the user replace a background picture by taking a photo or picking one from the gallery,
 * cropping it to 720x540, showing it, uploading it, and then posting an account-edit request.
 * showDialog opens a bottom sheet whose buttons start the camera or gallery. The host activity
 * must forward its results to onActivityResult, which starts the crop and then decodes the cropped
 * file. The upload callback starts saveData, and outcomes are reported to the OnSetPicListener.
 * imageUri is only created while the dialog is built, so showDialog must run before any result
 * arrives.
 */
package com.obterix.move.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.account.ChangeAvatarHelper.OnSetPicListener;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.download.UploadHelper.UploadEntity;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.netprotocol.AccountEditData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DataPullover.Protocol;
import com.obterix.move.pullover.DataPullover.PullFlag;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.upload.UploadPicHelper;
import com.obterix.move.upload.UploadPicHelper.OnUploadPicListener;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.netprotocol.BaseNdData;

import java.io.File;

public class ChangeBackgroundHelper {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so they must
	 * not clash with the host activity's own codes.
	 */
	public static final int FROM_ALBUM = 11;
	public static final int START_CAMERA = 12;
	public static final int SET_PIC = 13;

	private DataPullover mDataPullover;
	private Activity activity;
	private ImageView mImageView;
	private OnSetPicListener listener;
	private AlertDialog mAlertDialog;
	private UploadPicHelper mUploadPicHelper;
	/**
	 * Temporary directory, resolved once per instance; each dialog adds a millisecond-timestamp
	 * file name to it.
	 */
	private final String tempPath = StorageUtils.getAbsolutePath("/temp/", StorageUtils.DEFAULT_FILE_SIZE);
	/**
	 * One file serves as the camera's output and as the crop's output, and setPicToView reads the
	 * bitmap back from it.
	 */
	private Uri imageUri;
	/**
	 * Holds the decoded crop until the upload succeeds; needUploadBackground treats a non-null
	 * value as a pending upload.
	 */
	private Bitmap tempBitmap;
	protected Object itemEntity;

	public ChangeBackgroundHelper(Activity activity, DataPullover mDataPullover, OnSetPicListener listener, ImageView image) {
		this.activity = activity;
		this.listener = listener;
		this.mDataPullover = mDataPullover;
		this.mImageView = image;
		// Field initializers run before the constructor body, so mOnUploadPicListener is already
		// set when it is handed over here.
		mUploadPicHelper = new UploadPicHelper(activity, mDataPullover, mOnUploadPicListener, 6);
	}

	/**
	 * Each call builds a new dialog and replaces mAlertDialog, which is the instance the button
	 * handlers dismiss.
	 */
	public void showDialog() {
		mAlertDialog = new AlertDialog.Builder(activity).create();
		View view = createDialogView();
		mAlertDialog.setView(view);
		mAlertDialog.setBottomStyle(true);
		mAlertDialog.show();
	}

	// 创建拍照、相册、取消选择框
	private View createDialogView() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.color.common_background);
		// Rows are 50dp high; a 2dp gap follows the camera row and a 7dp gap follows the album
		// row, setting Cancel apart.
		int height = Utils.dipDimensionInteger(50);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		params1.bottomMargin = Utils.dipDimensionInteger(2);
		params2.bottomMargin = Utils.dipDimensionInteger(7);

		// A new file name for every dialog keeps an earlier capture from being read back by
		// mistake.
		imageUri = Uri.fromFile(new File(tempPath + System.currentTimeMillis() + ".jpg"));

		// 拍照
		AlertDialog.createDialogBtn(activity, layout, params1, R.string.picture_camera_cover, new OnClickListener() {
			public void onClick(View v) {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
				try {// 相机
					// With EXTRA_OUTPUT the camera writes the full image to imageUri. If no
					// activity can handle the intent, the catch shows a toast.
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					activity.startActivityForResult(intent, START_CAMERA);
				} catch (Exception e) {
					Log.d("$$$ No Camera.");
					ToastHelper.toastView(R.string.tip_no_camera, Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}
		});
		// 从相册选
		AlertDialog.createDialogBtn(activity, layout, params2, R.string.picture_album_cover, new OnClickListener() {
			public void onClick(View v) {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
				try {// 相册
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					activity.startActivityForResult(intent, FROM_ALBUM);
				} catch (Exception e) {
					Log.d("$$$ No Gallery.");
					ToastHelper.toastView(R.string.tip_no_camera, Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}
		});
		AlertDialog.createDialogBtn(activity, layout, params3, R.string.cancel, new OnClickListener() {
			public void onClick(View v) {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
			}
		});
		return layout;
	}

	/**
	 * Returns true for all three request codes, so the caller knows the result was consumed, and
	 * false for any other code. A null album result is skipped, and a camera result is used only
	 * with RESULT_OK. The SET_PIC branch needs non-null data but reads the picture from imageUri,
	 * not from the intent.
	 */
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		boolean isHandle = false;
		switch (requestCode) {
		case FROM_ALBUM:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			isHandle = true;
			break;
		case START_CAMERA:
			if (imageUri != null && resultCode == Activity.RESULT_OK) {
				startPhotoZoom(imageUri);
			}
			isHandle = true;
			break;
		case SET_PIC:
			if (data != null) {
				// The waiting flag is set before decoding and upload begin.
				if (activity != null && activity instanceof BaseActivity) {
					((BaseActivity) activity).setMustShowWaiting(true);
				}
				setPicToView(data);
			}
			isHandle = true;
			break;
		default:
			break;
		}

		return isHandle;
	}

	/**
	 * 裁剪图片
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks for a 4:3 crop scaled to 720x540; 720/4 = 180 = 540/3, so the size matches the
		// ratio. With return-data false the result goes to imageUri instead of into the intent.
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 3);
			intent.putExtra("outputX", 720);
			intent.putExtra("outputY", 540);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			activity.startActivityForResult(intent, SET_PIC);
		} catch (Exception e) {
			Log.d("$$$ No Gallery.");
			ToastHelper.toastView(R.string.tip_no_camera, Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 适配图片
	 */
	private void setPicToView(Intent picdata) {
		// The listener receives the bitmap first. The view is updated and the upload started only
		// when decoding worked and an ImageView was given.
		if (imageUri != null) {
			tempBitmap = BitmapHelper.getBitmap4File(imageUri.getPath());
			if (listener != null && tempBitmap != null) {
				listener.onSetPicListener(tempBitmap);
			}
			if (tempBitmap != null && mImageView != null) {
				mImageView.setImageBitmap(tempBitmap);
				uploadBackground();
			}
		}
	}

	/**
	 * Stays true after a failed upload, because tempBitmap is only cleared in onSuccess, so
	 * uploadBackground can be called again.
	 */
	public boolean needUploadBackground() {
		return tempBitmap != null ? true : false;
	}

	// 将图片上传
	public void uploadBackground() {
		// Sends whatever tempBitmap holds, which is null if no crop has been decoded yet.
		if (mUploadPicHelper != null) {
			mUploadPicHelper.setData(tempBitmap);
		}
	}

	// 设置更新内容的监听
	private OnUploadPicListener mOnUploadPicListener = new OnUploadPicListener() {

		@Override
		public void onSuccess(String url) {
			// 上传图片成功，保存信息
			tempBitmap = null;
			saveData();
		}

		@Override
		public void onFail() {
			if (listener != null) {
				listener.onUpdateFail();
			}
			ToastHelper.toastView(R.string.background_edit_fail, Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	};

	// 信息再次上传，更新本地数据
	private void saveData() {
		if (activity != null && mDataPullover != null) {
			showWaiting();
			byte[] postData = null;
			try {
				postData = UploadHelper.encode(new UploadEntity("pchimg", "1"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDataPullover.pullNdData4Post(Protocol.ACT, URLEmender.appendParams(RequestConst.URL_USER_EDIT), AccountEditData.class, null, null,
					new OnPullDataListener<AccountEditData>() {

						@Override
						public void onPulled(AccountEditData ndData, PullFlag flag) {
							hideWaiting();
							if (ndData != null) {
								// Success needs both the transport state and Status == 1. Local
								// user info is then refreshed, and static flags make the account
								// center and home screens reload. The server's Description is
								// shown as a toast whether the edit succeeded or not.
								if (ndData.stateCode == BaseNdData.RESULT_SUCCSSED && ndData.Status == 1) {
									AccountEditActivity.updateUserInfo(activity, ndData);
									AccountCenterActivity.needUpdate = true;
									HomeActivity.needUpdateAccountCenter = true;

									if (listener != null) {
										listener.onUpdateSuccess();
									}
								} else if (listener != null) {
									listener.onUpdateFail();
								}
								if (!TextUtils.isEmpty(ndData.Description)) {
									ToastHelper.toastView(ndData.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
								}
							} else if (listener != null) {
								listener.onUpdateFail();
							}
						}

						@Override
						public void onError(int errCode, PullFlag flag) {
							hideWaiting();
							if (listener != null) {
								listener.onUpdateFail();
							}
						}
					}, postData);
		}
	}

	/**
	 * BaseActivity is tested first, so an activity that is both types uses showWaiting(0).
	 */
	private void showWaiting() {
		if (activity != null) {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).showWaiting(0);
			} else if (activity instanceof HomeActivity) {
				((HomeActivity) activity).showLoading("");
			}
		}
	}

	/**
	 * Uses the same type order as showWaiting, so the matching hide method is called.
	 */
	private void hideWaiting() {
		if (activity != null) {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).hideWaiting();
			} else if (activity instanceof HomeActivity) {
				((HomeActivity) activity).hideLoading();
			}
		}
	}
}

/*
 * Uploads one or more images to OSS storage and reports the resulting object names through
 * OnUploadPicListener. Each setData variant resets state, fills images and calls getOssData, which
 * posts MSG_PULL_OSS_DATA. pullOssData then fetches an OssData holding credentials, a bucket and
 * ResRows object names. startUpload walks images by index and posts MSG_UPLOAD_PICTURE for each
 * picture, so uploads run one at a time and each success appends its name to resultPath, joined by
 * ';'. A failure at any stage drops pending messages and calls onFail.
 */
package com.obterix.move.upload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;
import com.obterix.move.RequestConst;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.OssData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class UploadPicHelper {
	/**图片用于头像*/
	public final static int TYPE_HEADER = 0;
	/**图片用于上传*/
	public final static int TYPE_UPLOAD = 1;
	/**
	 * Sent as gettype in the OSS request, and also used in the temp file name for bitmap uploads.
	 */
	private int getType = TYPE_HEADER;
	/**
	 * Sent as getnum, the number of object names requested; it is set before each getOssData call.
	 */
	private int getNum = 1;

	private Activity activity;
	private OnUploadPicListener listener;
	private DataPullover mDataPullover;
	private OssHelper mOssHelper;
	private String currentUploadPath = "";
	private OssData mOssData;
	private OSS oss;
	/**
	 * Object names of finished uploads, ';'-separated, handed to onSuccess.
	 */
	private String resultPath = "";
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Position in images of the picture being uploaded; ResRows is read at the same position.
	 */
	private int index;
	private boolean needDeleteFile = false;
	
	private final static int MSG_PULL_OSS_DATA = 0;
	private final static int MSG_UPLOAD_PICTURE = 1;
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds this
	 * helper, and pullOssData and uploadPic run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PULL_OSS_DATA:
				pullOssData();
				break;
			case MSG_UPLOAD_PICTURE:
				uploadPic();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		};
	};

	public interface OnUploadPicListener {
		void onSuccess(String path);

		void onFail();
	}

	public UploadPicHelper(Activity activity, DataPullover mDataPullover, OnUploadPicListener listener, int getType) {
		this.activity = activity;
		this.listener = listener;
		this.mDataPullover = mDataPullover;
		this.getType = getType;
		mOssHelper = new OssHelper(activity);
	}

	/**
	 * Writes to pic_upload_<getType>.jpg, so a second call of the same upload kind overwrites the
	 * first file; needDeleteFile makes the copy be deleted once it is uploaded.
	 */
	public void setData(Bitmap bitmap){
		clear();
		resultPath = "";
		needDeleteFile = true;
		
		String path = StorageUtils.getAbsolutePath( "/temp/", StorageUtils.DEFAULT_FILE_SIZE ) ;
		
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		String filePath = path + "pic_upload_" + getType + ".jpg";
		// If saving fails, onFail is called directly, no OSS request is made and images stays
		// empty.
		if(!FileUtil.saveBitmapToFile(filePath, bitmap)){
			if (listener != null) {
				listener.onFail();
			}
		}else{
			images.add(filePath);
			getNum = 1;
			getOssData();
		}
	}
	
	/**
	 * 上传单张图片
	 * */
	public void setData(String path) {
		clear();
		resultPath = "";
		needDeleteFile = false;
		images.add(path);
		getNum = 1;
		getOssData();
	}

	/**
	 * 上传多张图片
	 * */
	public void setData(ArrayList<String> images) {
		clear();
		resultPath = "";
		needDeleteFile = false;
		this.images.addAll(images);
		// Uses the argument's size, which equals this.images.size() after the clear and addAll.
		getNum = images.size();
		getOssData();
	}

	private void clear() {
		currentUploadPath = "";
		index = 0;
		images.clear();
	}

	/**
	 * With nothing queued, the request is skipped and no listener callback fires.
	 */
	public void getOssData() {
		if (images == null || images.isEmpty()) {
			clear();
			return;
		}
		handler.sendEmptyMessage(MSG_PULL_OSS_DATA);
	}

	private void startUpload() {
		int size = images.size();
		// Once index passes the end the upload is finished. This branch is reached when the last
		// picture had no object name: for three images but two ResRows, images 0 and 1 upload and
		// give 'a;b;', image 2 is skipped, and the trailing ';' is trimmed to 'a;b'.
		if (index < size) {
			currentUploadPath = images.get(index);
			handler.sendEmptyMessage(MSG_UPLOAD_PICTURE);
		} else {
			if (resultPath.endsWith(";")) {
				resultPath = resultPath.substring(0, resultPath.length() - 1);
			}
			if (listener != null) {
				// An empty result means every picture was skipped, so it counts as a failure.
				if (TextUtils.isEmpty(resultPath)) {
					listener.onFail();
				} else {
					listener.onSuccess(resultPath);
				}
			}
			clear();
		}
	}

	/**
	 * True for the final image, so the last name is appended without a trailing ';' and reported
	 * straight from the upload callback.
	 */
	private boolean isLast() {
		return index == images.size() - 1;
	}

	private void romoveHandler() {
		handler.removeMessages(MSG_PULL_OSS_DATA);
		handler.removeMessages(MSG_UPLOAD_PICTURE);
	}

	private void pullOssData() {
		if (mDataPullover != null) {
			StringBuffer url = new StringBuffer(RequestConst.URL_OSS_UPLOAD);
			url.append("&gettype=").append(getType);
			url.append("&getnum=").append(getNum);
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender
					.appendParams(url.toString()), OssData.class, null, null,
					new OnPullDataListener<OssData>() {
						@Override
						public void onPulled(OssData ndData, DataPullover.PullFlag flag) {
							if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
								mOssData = ndData;
								// Dropping the cached client makes getOSSClient build a new one
								// from this response's credentials.
								oss = null;
								startUpload();
							} else {
								doFail();
							}
						}

						@Override
						public void onError(int errorCode, DataPullover.PullFlag flag) {
							doFail();
						}
					}, true);
		}
	}

	private void uploadPic() {
		if (mOssHelper != null && mOssData != null) {
			final String url = getUrl();
			// With no object name at this index, the picture is skipped without uploading and the
			// walk continues.
			if (TextUtils.isEmpty(url)) {
				index++;
				startUpload();
				return;
			}
			mOssHelper.upLoad(getOSSClient(), mOssData.BucketName, url, currentUploadPath, new OssHelper.OnOssUploadListener() {
				@Override
				public void onSuccess() {
					// clear() / startUpload() change currentUploadPath, keep the uploaded one
					String uploadedPath = currentUploadPath;
					if (isLast()) {
						resultPath += url;
						if (listener != null) {
							listener.onSuccess(resultPath);
						}
						clear();
					} else {
						// Advancing index before startUpload selects the next picture, whose
						// upload is posted through the handler.
						index++;
						startUpload();
						resultPath += url + ";";
					}

					// Only the temp JPEG written by setData(Bitmap) is removed; paths supplied by
					// the caller are kept.
					if(needDeleteFile)
						FileUtil.deleteDir(uploadedPath);
				}

				@Override
				public void onFailure() {
					doFail();
				}

				@Override
				public void onProgress(int progress) {
				}
			});
		} else {
			doFail();
		}
	}

	/**
	 * 获取指定位置的文件名
	 * */
	private String getUrl() {
		String url = "";
		// Returns an empty string when ResRows is missing or has fewer names than there are
		// images, which makes uploadPic skip that picture.
		if (mOssData != null && mOssData != null && mOssData.ResRows != null && index < mOssData.ResRows.size()) {
			url = mOssData.ResRows.get(index);
		}
		return url;
	}

	/**
	 * Pending pull and upload messages are removed so no later step runs after the failure is
	 * reported; the collected state stays until the next setData.
	 */
	private void doFail() {
		romoveHandler();
		if (listener != null) {
			listener.onFail();
		}
	}

	/**
	 * Builds the client lazily from the stored credentials and reuses it for every picture of the
	 * same OssData; returns null if no OssData is held.
	 */
	private OSS getOSSClient() {
		// 上传oss
		if (oss == null) {
			if (mOssHelper != null && mOssData != null) {
				oss = mOssHelper.createOSSClient(mOssData.EndPoint, mOssData.AccessKeyId, mOssData.AccessKeySecret, mOssData.SecurityToken);
			}
		}
		return oss;
	}
}

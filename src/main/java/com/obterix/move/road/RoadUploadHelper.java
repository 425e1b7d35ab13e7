/*
 * Uploads a road record as a three-step chain run on a Handler: fetch temporary OSS credentials
 * from the server, upload the local image under the object key the server returned, then post the
 * title and JSON with that key to the add-road endpoint. Each step sends the next step's message
 * only when it succeeds, so the steps run strictly in order. Any failure goes through doFail,
 * which drops queued steps and asks the user to retry from the first step or to cancel. The
 * listener hears the outcome only on final success or on cancel.
 */
package com.obterix.move.road;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.OssData;
import com.obterix.move.netprotocol.ResultData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.upload.OssHelper;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;

import java.net.URLEncoder;

public class RoadUploadHelper {

	private static final int MSG_PULL_OSS_DATA = 0;
	private static final int MSG_UPLOAD_PICTURE = 1;
	private static final int MSG_SAVE_DATA = 2;

	public static final int STATUS_ERROR = 0;
	public static final int STATUS_UPLOAD_FAIL = 1;
	public static final int STATUS_UN_COMPLETE = 2;

	/**
	 * Credentials from the latest successful pull. They are read by getOSSClient and uploadPic and
	 * replaced on each pull.
	 */
	private OssData mOssData;
	/**
	 * Inputs kept from startUpload so the retry button in doFail can replay the whole chain with
	 * the same values.
	 */
	private String title;
	private String json;
	private String imgPath;

	private DataPullover mDataPullover;

	private OssHelper mOssHelper;
	private OSS oss;

	private OnUploadBackListener listener;

	private Activity mActivity;

	public RoadUploadHelper(Activity mActivity, DataPullover mDataPullover,
			OnUploadBackListener listener) {
		super();
		this.mActivity = mActivity;
		this.mDataPullover = mDataPullover;
		this.listener = listener;
		init();
	}

	private void init() {
		mOssHelper = new OssHelper(mActivity);
	}

	/**
	 * Removes every pending step message so that, after a failure, no queued step runs while the
	 * retry dialog is shown.
	 */
	private void romoveHandler() {
		if (handler != null) {
			handler.removeMessages(MSG_PULL_OSS_DATA);
			handler.removeMessages(MSG_UPLOAD_PICTURE);
			handler.removeMessages(MSG_SAVE_DATA);
		}
	}

	/**
	 * Entry point. It stores the inputs and queues the credential pull, and the remaining steps
	 * follow from callbacks. Calling it again restarts from the first step.
	 */
	public void startUpload(String json, String imgPath, String title) {
		try {
			this.json = json;
			this.imgPath = imgPath;
			this.title = title;
			Message msg = new Message();
			msg.what = MSG_PULL_OSS_DATA;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * The client is built from the current mOssData and reused until a later credential pull
	 * clears it, so the next call rebuilds it.
	 */
	private OSS getOSSClient() {
		if (oss == null && mOssHelper != null && mOssData != null) {
			oss = mOssHelper.createOSSClient(mOssData.EndPoint,
					mOssData.AccessKeyId, mOssData.AccessKeySecret,
					mOssData.SecurityToken);
		}
		return oss;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs this helper. An exception thrown inside any step becomes a doFail carrying the
	 * message code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_PULL_OSS_DATA:
					pullOssData();
					break;
				case MSG_UPLOAD_PICTURE:
					uploadPic();
					break;
				case MSG_SAVE_DATA:
					// obj carries the object key sent by uploadPic's success callback.
					uploadRoadData(msg.obj.toString());
					break;
				default:
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				Log.e(e);
				doFail("handler失败:" + msg.what);
			}
		}
	};

	/**
	 * With no DataPullover nothing is requested and no callback fires, so the chain stops here
	 * without a dialog.
	 */
	private void pullOssData() {
		if (mDataPullover != null) {
			StringBuffer sb = new StringBuffer(RequestConst.URL_OSS_UPLOAD);
			sb.append("&gettype=").append(9);
			sb.append("&getnum=").append(1);
			final String url = URLEmender.appendParams(sb.toString());
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, url,
					OssData.class, null, null,
					new OnPullDataListener<OssData>() {
						@Override
						public void onPulled(OssData ndData,
								com.obterix.move.pullover.DataPullover.PullFlag flag) {
							// A reply counts only with the success state code. The old client is
							// dropped so that the next getOSSClient call builds one from the new
							// credentials.
							if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
								mOssData = ndData;
								oss = null;
								if (handler != null) {
									Message msg = new Message();
									msg.what = MSG_UPLOAD_PICTURE;
									handler.sendMessage(msg);
								}
							} else {
								doFail("pullOssData onPulled失败:" + url);
							}

						}

						@Override
						public void onError(
								int errorCode,
								com.obterix.move.pullover.DataPullover.PullFlag flag) {
							doFail("pullOssData onError失败:" + url
									+ "===errorCode:" + errorCode);
						}
					}, true);
		}

	}

	/**
	 * Uploads the file at imgPath into BucketName under the first key in ResRows. Missing
	 * credentials, an empty key list or an empty path go straight to doFail.
	 */
	private void uploadPic() {
		if (mOssHelper != null && mOssData != null && mOssData.ResRows != null
				&& !mOssData.ResRows.isEmpty() && !TextUtils.isEmpty(imgPath)) {
			final String imgUrl = mOssData.ResRows.get(0);
			mOssHelper.upLoad(getOSSClient(), mOssData.BucketName, imgUrl,
					imgPath, new OssHelper.OnOssUploadListener() {

						@Override
						public void onSuccess() {
							if (handler != null) {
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
							doFail("uploadPic onFailure失败:" + imgPath);
						}
					});
		} else {
			doFail("uploadPic失败:" + imgPath);
		}
	}

	/**
	 * Sends the UTF-8 URL-encoded title and the JSON as the request body, with the object key as
	 * the imgurl query parameter. If encoding throws, for example on a null title, uploadData
	 * stays null and the request is still sent.
	 */
	private void uploadRoadData(String imgUrl) {
		if (mDataPullover == null) {
			mDataPullover = new DataPullover();
		}
		byte[] uploadData = null;
		try {
			uploadData = UploadHelper.encode(new UploadHelper.UploadEntity("rctitle",
					URLEncoder.encode(title, "utf-8")), new UploadHelper.UploadEntity(
					"rcjson", json));
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer sb = new StringBuffer(RequestConst.URL_ADD_ROAD);
		sb.append("&imgurl=").append(imgUrl);
		final String url = URLEmender.appendParams(sb.toString());
		mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT, url,
				ResultData.class, null, null,
				new OnPullDataListener<ResultData>() {

					@Override
					public void onPulled(ResultData ndData,
							com.obterix.move.pullover.DataPullover.PullFlag flag) {
						// Success needs both the generic success code and Status 1. Only then is
						// the temporary image deleted.
						if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED
								&& ndData.Status == 1) {
							if (listener != null) {
								listener.onEnd(true, "uploadRoadData onPulled成功:" + url);
							}
							deleteTempImg();
						} else {
							doFail("uploadRoadData onPulled失败:" + url);
						}
						// The server's Description is toasted whether or not the save succeeded.
						if (ndData != null && !TextUtils.isEmpty(ndData.Description)) {
							ToastHelper.toastView(ndData.Description,
									Gravity.CENTER, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onError(
							int errorCode,
							com.obterix.move.pullover.DataPullover.PullFlag flag) {
						doFail("uploadRoadData onError失败:" + url
								+ "===errorCode:" + errorCode);
					}
				}, uploadData);
	}

	/**
	 * In the dialog, retry replays startUpload with the stored inputs and keeps the image. Cancel
	 * reports failure with this message and deletes the image.
	 */
	private void doFail(final String msg) {
		Log.e(msg);
		romoveHandler();
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(mActivity
				.getString(R.string.upload_track_fail_msg));
		builder.setPositiveButton(R.string.label_retry,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						startUpload(json, imgPath, title);
					}

				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (listener != null) {
							listener.onEnd(false,msg);
						}
						deleteTempImg();
					}
				});
		builder.create().show();
	}

	/**
	 * Deletes the local image path. It is called after a successful save or when the user cancels.
	 */
	private void deleteTempImg() {
		FileUtil.deleteDir(imgPath);
	}

	public interface OnUploadBackListener {
		public void onEnd(boolean isSucess, String msg);
	}
}

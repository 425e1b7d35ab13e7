/*
 * Uploads a batch of log files to OSS one at a time and reports the uploaded object keys joined by
 * ';'. setData resets state and posts a message; the handler fetches temporary OSS credentials and
 * a list of key prefixes from the server. uploadLog then sends files[index] under key prefix
 * ResRows[index] and moves index forward after each success. Each stage is started through the
 * Handler, so it runs on the handler's looper rather than inside a network callback. A failed
 * credential fetch or upload reports onFail; a finished batch reports onSuccess with the keys.
 */
package com.obterix.move.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;
import com.obterix.move.RequestConst;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.OssData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.util.URLEmender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *@ClassName UploadLogHelper
 *@Description 上传日志
 */

public class UploadLogHelper {
    /** 获取OSS信息 */
    private static final int MSG_PULL_OSS_DATA = 0;
    /** 上传文件 */
    private static final int MSG_UPLOAD_FILE = 1;

    private Context mContext;
    private OssHelper mOssHelper;
    private OnUploadLogListener listener;
    private DataPullover mDataPullover;
    private OSS oss;
    /**
     * Fixed to the log category. getNum is the number of key prefixes requested and is set to the
     * batch size in setData.
     */
    private int getType = OssHelper.GET_TYPE_LOG;
    private int getNum = 1;
    private OssData mOssData;
    /** 上传文件 */
    private ArrayList<File> files = new ArrayList<>();
    /**
     * Position of the current file, which also selects the matching ResRows prefix, so files and
     * prefixes are paired by position.
     */
    private int index;
    // 当前上传log
    private File currentUploadFile;
    // 返回路径
    private String resultPath = "";

    public UploadLogHelper(Context context, DataPullover dataPullover, OnUploadLogListener listener) {
        mContext = context;
        this.listener = listener;
        mDataPullover = dataPullover;
        mOssHelper = new OssHelper(mContext);
    }

    /**
     * 设置上传数据信息
     * @param datas
     */
    public void setData(List<File> datas) {
        // clear() leaves resultPath alone, so it is reset separately. Together they let a second
        // setData start a fresh batch from index 0.
        clear();
        resultPath = "";
        // The File references are copied into this helper's own list, so later changes to the
        // caller's list do not affect the batch.
        files.addAll(datas);
        getNum = datas.size();
        getOssData();
    }

    /**
     * 清空
     */
    private void clear() {
        currentUploadFile = null;
        index = 0;
        files.clear();
    }

    /**
     * 获取OssToken信息
     */
    public void getOssData() {
        // An empty batch returns without any listener callback.
        if (files == null || files.isEmpty()) {
            clear();
            return;
        }
        handler.sendEmptyMessage(MSG_PULL_OSS_DATA);
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        int size = files.size();
        if (index < size) {
            currentUploadFile = files.get(index);
            handler.sendEmptyMessage(MSG_UPLOAD_FILE);
        } else {
            clear();
            // Reached when the last file was skipped for lacking a key. The trailing ';' is
            // dropped, so "a_x.log;b_y.log;" becomes "a_x.log;b_y.log". If no key was collected,
            // the batch fails.
            if (TextUtils.isEmpty(resultPath)) {
                doFail();
            } else if (listener != null) {
                listener.onSuccess(resultPath.endsWith(";")
                        ? resultPath.substring(0, resultPath.length() - 1) : resultPath);
            }
        }
    }

    /**
     * 是否最后一次
     * @return
     */
    private boolean isLast() {
        // Lets the success path append the last key without a trailing ';' and finish the batch
        // directly.
        return index == files.size() - 1;
    }

    /**
     * 主线程Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PULL_OSS_DATA:
                    pullOssData();
                    break;
                case MSG_UPLOAD_FILE:
                    uploadLog();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 移除所有的Handler
     */
    private void removeHandler() {
        handler.removeMessages(MSG_PULL_OSS_DATA);
        handler.removeMessages(MSG_UPLOAD_FILE);
    }

    /**
     * 加载阿里上传信息
     */
    private void pullOssData() {
        if (mDataPullover != null) {
            // For three files the query ends with "&gettype=8&getnum=3", asking for one key prefix
            // per file.
            StringBuffer param = new StringBuffer(RequestConst.URL_OSS_UPLOAD);
            param.append("&gettype=").append(getType);
            param.append("&getnum=").append(getNum);

            mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender
                    .appendParams(param.toString()), OssData.class, null, null, new OnPullDataListener<OssData>() {
                @Override
                public void onPulled(OssData ndData, DataPullover.PullFlag flag) {
                    // Only a successful state code stores the credentials and starts uploading;
                    // the stored mOssData supplies both the client and the key prefixes.
                    if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
                        mOssData = ndData;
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

    /**
     * 上传log
     */
    private void uploadLog() {
        if (null == mOssHelper || mOssData == null) {
            doFail();
            return;
        }
        String path = "";
        String fileName = "";
        // With no current file, fileName stays empty, getUrl returns "", and the step is skipped.
        if (currentUploadFile != null) {
            path = currentUploadFile.getPath();
            fileName = currentUploadFile.getName();
        }
        final String url = getUrl(fileName);
        // A file with no key (no name, or no prefix at its index) is skipped rather than failing
        // the whole batch.
        if (TextUtils.isEmpty(url)) {
            index++;
            startUpload();
            return;
        }
        mOssHelper.upLoad(getOSSClient(), mOssData.BucketName, url, path, new OssHelper.OnOssUploadListener() {
            @Override
            public void onSuccess() {
                // On the last file the key is appended without ';', the listener is told, and
                // state is cleared.
                if (isLast()) {
                    resultPath += url;
                    if (listener != null) {
                        listener.onSuccess(resultPath);
                    }
                    clear();
                } else {
                    index++;
                    resultPath += url + ";";
                    startUpload();
                }
            }

            @Override
            public void onProgress(int pro) {

            }

            @Override
            public void onFailure() {
                doFail();
            }
        });
    }

    /**
     * 获取上传地址
     * @param fileName
     * @return
     */
    private String getUrl(String fileName) {
        String url = "";

        if (mOssData != null && !TextUtils.isEmpty(fileName)) {
            // An index past the end of ResRows yields "", which skips the file. Prefix "p1" with
            // file "a.log" gives the key "p1_a.log".
            if(mOssData != null && mOssData.ResRows != null && index < mOssData.ResRows.size()) {
                url = mOssData.ResRows.get(index) + "_" + fileName;
            }
        }
        return url;
    }

    /**
     * 失败回调
     */
    private void doFail() {
        // Removing pending messages stops any queued credential fetch or upload step from starting
        // after a failure.
        removeHandler();
        if (listener != null) {
            listener.onFail();
        }
    }

    /**
     * 返回OSS对象
     * @return
     */
    private OSS getOSSClient() {
        // The client is created once and kept. clear() does not reset oss, so later batches on the
        // same helper reuse the client built from the first credentials.
        if (oss == null && mOssHelper != null && mOssData != null) {
            oss = mOssHelper.createOSSClient(mOssData.EndPoint, mOssData.AccessKeyId, mOssData.AccessKeySecret, mOssData.SecurityToken);
        }
        return oss;
    }

    /**
     * 释放
     */
    public void onDestroy() {
        // Cancels queued steps and drops the file list; the listener is not called.
        removeHandler();
        clear();
    }

    public interface OnUploadLogListener {
        /** 上传成功（返回上传文件路径） */
        void onSuccess(String result);

        /** 失败 */
        void onFail();
    }
}

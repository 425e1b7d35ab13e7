/*
 * A started service that collects recent crash and riding log files and uploads each set to OSS
 * through its own UploadLogHelper. It then sends each set's resulting object keys to the server in
 * a POST request. The two sets run side by side and share one DataPullover. Each set has a state
 * flag (-1 idle, 0 running, 1 done, 2 failed) updated by startUpload, doSuccess and doFail.
 * checkResult shows one summary toast and stops the service only once both flags are above 0. A
 * set's local files are deleted only after the server accepts its keys.
 */
package com.obterix.move.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.obterix.move.RequestConst;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.ResultFormData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 *@ClassName UploadLogService
 *@Description 上传骑行和异常日志
 */

public class UploadLogService extends Service {
    private UploadLogHelper mUploadCrashelper;
    private UploadLogHelper mUploadRidingHelper;
    private DataPullover mDataPullover;
    /**
     * -1 idle, 0 running, 1 succeeded or nothing to send, 2 failed; the same coding is used for
     * uploadRidingState.
     */
    private int uploadCrashState = -1;
    private int uploadRidingState = -1;
    /** 崩溃日志 */
    private ArrayList<File> crashFiles = null;
    /** 骑行日志 */
    private ArrayList<File> ridingFiles = null;
    // 是否在上传
    private boolean isUpload = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mDataPullover = new DataPullover();
        mUploadCrashelper = new UploadLogHelper(this, mDataPullover, mOnUploadCrashListener);
        mUploadRidingHelper = new UploadLogHelper(this, mDataPullover, mOnUploadRidingListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command during a run only shows a toast; the running upload carries on
        // unchanged.
        if (!isUpload) {
            startUpload();
        } else {
            ToastHelper.toastView("正在上传异常日志中，请勿重复点击！", Gravity.CENTER, Toast.LENGTH_SHORT);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mUploadCrashelper != null) {
            mUploadCrashelper.onDestroy();
            mUploadCrashelper = null;
        }

        if (mUploadRidingHelper != null) {
            mUploadRidingHelper.onDestroy();
            mUploadRidingHelper = null;
        }

        if (mDataPullover != null) {
            mDataPullover.destroy();
            mDataPullover = null;
        }

        if (crashFiles != null) {
            crashFiles.clear();
            crashFiles = null;
        }

        if (ridingFiles != null) {
            ridingFiles.clear();
            ridingFiles = null;
        }
        uploadCrashState = -1;
        uploadRidingState = -1;
        isUpload = false;
        super.onDestroy();
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        isUpload = true;
        // getFiles returns null rather than an empty list, so the null test below means neither
        // directory has recent files.
        crashFiles = getFiles("crash");
        ridingFiles = getFiles("riding");
        if (crashFiles  == null && ridingFiles == null) {
            ToastHelper.toastView("无异常日志！", Gravity.CENTER, Toast.LENGTH_SHORT);
            stopSelf();
            isUpload = false;
        } else {
            // Both flags go to 0 before either helper starts. A side with nothing to send is then
            // marked 1, so checkResult waits only for the other side.
            uploadCrashState = 0;
            uploadRidingState = 0;
            ToastHelper.toastView("正在上传异常日志！", Gravity.CENTER, Toast.LENGTH_SHORT);
            if (crashFiles != null && !crashFiles.isEmpty()) {
                mUploadCrashelper.setData(crashFiles);
            } else {
                uploadCrashState = 1;
            }

            if (ridingFiles != null && !ridingFiles.isEmpty()) {
                mUploadRidingHelper.setData(ridingFiles);
            } else {
                uploadRidingState = 1;
            }
        }
    }

    /**
     * 获取文件
     * @param directoryName
     * @return
     */
    private ArrayList<File> getFiles(String directoryName) {
        ArrayList<File> files = null;
        if (!TextUtils.isEmpty(directoryName)) {
            String path = StorageUtils.getAbsolutePath("/" + directoryName + "/", StorageUtils.DEFAULT_FILE_SIZE);
            File[] fileArray = FileUtil.getFileArray(path, new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Keeps only files modified within the last 604800000 ms (seven days).
                    return file.lastModified() > System.currentTimeMillis() - 604800000;
                }
            });
            // files stays null when nothing matches, so callers never receive an empty list.
            if (fileArray != null && fileArray.length > 0) {
                files = new ArrayList<>(Arrays.asList(fileArray));
            }

            if (files != null) {
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        // Directories sort first, then names in descending order, so "b.log" comes
                        // before "a.log".
                        if (file1.isDirectory() && file2.isFile())
                            return -1;
                        if (file1.isFile() && file2.isDirectory())
                            return 1;
                        return file2.getName().compareTo(file1.getName());
                    }
                });
            }
        }
        return files;
    }

    /**
     * Type 0 routes crash-set results into the shared request, doSuccess and doFail paths.
     */
    private UploadLogHelper.OnUploadLogListener mOnUploadCrashListener = new UploadLogHelper.OnUploadLogListener() {
        @Override
        public void onSuccess(String result) {
            // 上传服务器日志
            request(result, 0);
        }

        @Override
        public void onFail() {
            // 失败
            doFail(0);
        }
    };

    /**
     * Type 1 routes riding-set results into the same paths.
     */
    private UploadLogHelper.OnUploadLogListener mOnUploadRidingListener = new UploadLogHelper.OnUploadLogListener() {
        @Override
        public void onSuccess(String result) {
            // 上传服务器日志
            request(result, 1);
        }

        @Override
        public void onFail() {
            // 失败
            doFail(1);
        }
    };

    /**
     * 上传日志
     * @param urlStr
     * @param type 0,上传异常日志；1：上传骑行日志
     */
    private void request(String urlStr, final int type) {
        // An empty key string cannot be sent, so the set fails without a request.
        if (TextUtils.isEmpty(urlStr)) {
            doFail(type);
            return;
        }

        byte[] uploadData = null;
        try {
            // The joined keys are sent as the form field "fileurls".
            uploadData = UploadHelper.encode(new UploadHelper.UploadEntity("fileurls", urlStr));
        } catch (Exception e) {
            Log.e(e);
            doFail(type);
        }

        mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT,
                URLEmender.appendParams(RequestConst.URL_UPLOAD_LOG), ResultFormData.class,
                null, null, new OnPullDataListener<ResultFormData>() {
                    @Override
                    public void onPulled(ResultFormData ndData, DataPullover.PullFlag flag) {
                        // Success needs both a successful transport state code and Status == 1.
                        // Any other response is routed into onError, so the failure handling lives
                        // in one place.
                        if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED && ndData.Status == 1) {
                            doSuccess(type);
                        } else {
                            onError(0, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, DataPullover.PullFlag flag) {
                        doFail(type);
                    }
                }, uploadData);
    }

    /**
     * 失败回调
     * @param type
     */
    private void doFail(int type) {
        // A type other than 0 or 1 changes no flag but still triggers checkResult.
        if (type == 0) {
            uploadCrashState = 2;
        } else if (type == 1) {
            uploadRidingState = 2;
        }
        checkResult();
    }

    /**
     * 成功回调
     * @param type 0,上传异常日志；1：上传骑行日志
     */
    private void doSuccess(int type) {
        if (type == 0) {
            uploadCrashState = 1;
            // Only this set's files are deleted, and only after the server accepted them; a failed
            // set keeps its files for a later run.
            if (crashFiles != null && !crashFiles.isEmpty()) {
                int len = crashFiles.size();
                for (int i = 0; i < len; i ++) {
                    FileUtil.deleteDir(crashFiles.get(i));
                }
            }
        } else if (type == 1) {
            uploadRidingState = 1;
            if (ridingFiles != null && !ridingFiles.isEmpty()) {
                int len = ridingFiles.size();
                for (int i = 0; i < len; i ++) {
                    FileUtil.deleteDir(ridingFiles.get(i));
                }
            }
        }
        checkResult();
    }

    private void checkResult() {
        // Waits while either flag is 0. With crash 1 and riding 2, the failure toast is shown and
        // the service still stops.
        if (uploadCrashState > 0 && uploadRidingState > 0) {
            if (uploadCrashState == 1 && uploadRidingState == 1) {
                ToastHelper.toastView("上传异常日志成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.toastView("上传异常日志失败，请检查网络并重试！", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            stopSelf();
            // Reset after stopSelf so the next start command begins a new run.
            isUpload = false;
        }
    }
}

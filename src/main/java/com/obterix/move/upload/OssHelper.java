/*
 * Uploads either a local file or an in-memory Bitmap to OSS asynchronously, using a client built
 * from temporary federation credentials. Callers first get an OSS object from createOSSClient,
 * then pass it to one of the two upLoad overloads together with bucket, object key and a listener.
 * Both overloads check their inputs and report failure through the listener before any network
 * work starts. After that, progress, success and failure arrive from SDK callbacks. The Bitmap
 * path writes the image to a temporary JPEG, uploads that file and deletes it when the request
 * ends either way. The GET_TYPE constants are category codes; UploadLogHelper sends GET_TYPE_LOG
 * as the gettype query value when it asks the server for upload credentials.
 */
package com.obterix.move.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.util.UUID;

/**
 *上传OSS
 */

public class OssHelper {

    /**
     * 不指定
     */
    public static final int GET_TYPE_NONE = 0;
    /**
     * 头像
     */
    public static final int GET_TYPE_HEADER = 1;
    /**
     * 骑行记录
     */
    public static final int GET_TYPE_RIDING_RECORD = 2;
    /**
     * 骑行动态
     */
    public static final int GET_TYPE_RIDING_DYNAMIC = 3;
    /**
     * 广告
     */
    public static final int GET_TYPE_ADV = 4;
    /**
     * 车队
     */
    public static final int GET_TYPE_FLEET = 5;
    /**
     * 背景图
     */
    public static final int GET_TYPE_BACKGROUND = 6;
    /** 日志 */
    public static final int GET_TYPE_LOG = 8;
    /** 路书 */
    public static final int GET_TYPE_ROAD = 9;

    /**
     * Only used as the context argument of the OSSClient built in createOSSClient.
     */
    private Context mContext;

    public OssHelper(Context context) {
        mContext = context;
    }

    /**
     * 创建oss对象
     *
     * @param endPoint
     * @param keyId
     * @param keySecret
     * @param token
     * @return
     */
    public OSS createOSSClient(final String endPoint, final String keyId,
                               final String keySecret, final String token) {
        // Each call to getFederationToken builds a token from the same four captured values, so
        // the client keeps signing with the credentials given here. Fresh credentials need a new
        // client.
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(keyId, keySecret, token, "");
            }
        };

        // Both timeouts are 15000 ms and at most 5 requests run at once. With one retry, a failing
        // request is attempted at most twice before onFailure is called.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(1); // 失败后最大重试次数
        return new OSSClient(mContext, endPoint, credentialProvider, conf);
    }

    /**
     * 上传
     *
     * @param oss                     oss对象
     * @param bucketName              空间容器名称
     * @param objectKey               上传的对象名称
     * @param uploadFilePath          上传的本地文件路径
     * @param mOnOssUploadListener    上传监听
     */
    public void upLoad(OSS oss, String bucketName, String objectKey, String uploadFilePath
            , final OnOssUploadListener mOnOssUploadListener) {

        // Missing client, bucket, key or path fails at once on the calling thread and nothing is
        // sent. The listener may be null, in which case the bad call is silently ignored.
        if (null == oss || TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(objectKey) || TextUtils.isEmpty(uploadFilePath)) {
            if (null != mOnOssUploadListener) {
                mOnOssUploadListener.onFailure();
            }
            return;
        }

        // The request carries only the path; the SDK reads the file itself when the upload runs.
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, uploadFilePath);

        // 设置上传成功回调，上传进度回调(可选)
        // 异步上传，可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (mOnOssUploadListener != null) {
                    // 100 * currentSize is computed as a long before dividing, so large files do
                    // not overflow. Integer division truncates: 3 MB sent of 12 MB gives 25, and
                    // 1999 of 2000 bytes gives 99.
                    int pro = (int) (100 * currentSize / totalSize);
                    mOnOssUploadListener.onProgress(pro);
                }
            }
        });
        // asyncPutObject returns before the upload finishes, so upLoad returns with no result. The
        // outcome is only known from the callbacks below.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (mOnOssUploadListener != null) {
                    // Only HTTP 200 counts as success; a null result or any other status is
                    // reported as a failure. Each request therefore ends with exactly one of
                    // onSuccess or onFailure.
                    if (result != null && result.getStatusCode() == 200) {
                        mOnOssUploadListener.onSuccess();
                    } else {
                        mOnOssUploadListener.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // The client and service exceptions are checked separately because either one,
                    // or both, may be non-null.
                    com.obterix.move.util.Log.e(clientExcepion);
                }
                if (serviceException != null) {
                    // 服务异常
                    com.obterix.move.util.Log.e("ErrorCode:" + serviceException.getErrorCode());
                    com.obterix.move.util.Log.e("RequestId:" + serviceException.getRequestId());
                    com.obterix.move.util.Log.e("HostId:" + serviceException.getHostId());
                    com.obterix.move.util.Log.e("RawMessage:" + serviceException.getRawMessage());
                }

                // The listener is told only after the error details have been logged.
                if (mOnOssUploadListener != null) {
                    mOnOssUploadListener.onFailure();
                }
            }
        });
    }

    /**
     * 上传
     *
     * @param oss           oss对象
     * @param bucketName    空间容器名称
     * @param objectKey     上传的对象名称
     * @param bitmap
     * @param mOnOssUploadListener
     */
    public void upLoad(OSS oss, String bucketName, String objectKey, Bitmap bitmap
            , final OnOssUploadListener mOnOssUploadListener) {

        // Same guard as the path overload, with a null bitmap taking the place of an empty path.
        if (null == oss || TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(objectKey) || null == bitmap) {
            if (null != mOnOssUploadListener) {
                mOnOssUploadListener.onFailure();
            }
            return;
        }
        // The temporary directory is created if missing and the mkdirs result is not checked. A
        // directory that cannot be created shows up as saveBitmapToFile returning false.
        String path = StorageUtils.getAbsolutePath("/temp/", StorageUtils.DEFAULT_FILE_SIZE);
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        // Each bitmap upload writes to its own file name, so concurrent calls do not share a file.
        final String filePath = path + "pic_upload_" + UUID.randomUUID().toString() + ".jpg";

        // If the JPEG cannot be written, failure is reported before any request is built, so there
        // is no temporary file to delete.
        if (!FileUtil.saveBitmapToFile(filePath, bitmap)) {
            if (null != mOnOssUploadListener) {
                mOnOssUploadListener.onFailure();
            }
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);

        // 设置上传成功回调，上传进度回调(可选)
        // 异步上传，可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (mOnOssUploadListener != null) {
                    int pro = (int) (100 * currentSize / totalSize);
                    mOnOssUploadListener.onProgress(pro);
                }
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (mOnOssUploadListener != null) {
                    if (result != null && result.getStatusCode() == 200) {
                        mOnOssUploadListener.onSuccess();
                    } else {
                        mOnOssUploadListener.onFailure();
                    }
                }
                // 删除图片
                FileUtil.deleteDir(filePath);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    com.obterix.move.util.Log.e("ErrorCode:" + serviceException.getErrorCode());
                    com.obterix.move.util.Log.e("RequestId:" + serviceException.getRequestId());
                    com.obterix.move.util.Log.e("HostId:" + serviceException.getHostId());
                    com.obterix.move.util.Log.e("RawMessage:" + serviceException.getRawMessage());
                }

                if (mOnOssUploadListener != null) {
                    mOnOssUploadListener.onFailure();
                }
                // 删除图片
                FileUtil.deleteDir(filePath);
            }
        });
    }

    /**
     * onProgress may be called many times with values from 0 to 100. Each upload then ends with a
     * single onSuccess or onFailure.
     */
    public interface OnOssUploadListener {
        void onSuccess();

        void onProgress(int pro);

        void onFailure();
    }
}

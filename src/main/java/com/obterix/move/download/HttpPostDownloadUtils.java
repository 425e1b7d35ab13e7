/*
 * Sends HTTP POST requests through the shared CNetHttpTransfer engine and delivers the response as
 * one of several results: a file on storage, a byte array, a decoded string, an input stream or a
 * parsed XML Document. Each asynchronous method builds a MessageHandler on myLooper() and
 * registers listeners on it. These listeners turn engine events (connect, HTTP status, redirect,
 * completion, error, progress and cancel) into DownloadCallBack calls; the method then sets the
 * sleep time and timeouts on the singleton engine and starts the request. The blocking overloads
 * wrap these: they pass a callback that records the outcome in a ResultMessage that starts at
 * RESULT_UNKNOWN, call handlerThreadJoin with that message, and then return what the callback
 * stored. The string, stream and Document results are built on the byte-array path, so they share
 * its status, redirect and error handling.
 */
package com.obterix.move.download;

import android.content.Context;
import android.text.TextUtils;

import com.obterix.move.net.netengine.BufferData;
import com.obterix.move.net.netengine.CNetHttpTransfer;
import com.obterix.move.net.netengine.MessageHandler;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * HTTP Post下载操作类
 */
public final class HttpPostDownloadUtils extends DownloadFactory.DownloadUtils {

    /**
     * Kept alongside the copy given to the superclass because each request passes it to
     * OnGetHTTPStatusListener and to the CNetHttpTransfer call.
     */
    private Context context;

    /**
     * Protected, so instances come from subclasses or from code in this package, such as
     * DownloadFactory.
     */
    protected HttpPostDownloadUtils(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Blocking download with overwrite off and no connect listener; the five-argument overload
     * shows how the result is produced.
     */
    @Override
    public ResultMessage download(String url, String filePathName, int readTimeout) {
        return download(url, filePathName, false, readTimeout);
    }


    /**
     * Delegates with a null listener, so this call sends no connect notification to the caller.
     */
    @Override
    public ResultMessage download(String url, String filePathName, boolean overwrite, int readTimeout) {
        return download(url, filePathName, overwrite, readTimeout, null);
    }

    /**
     * 下载
     *
     * @param url          下载地址
     * @param filePathName 存储路径及文件名
     * @param overwrite    是否覆盖
     * @param readTimeout  读取超时设置
     * @param listener     HTTP链接监听器
     * @return 下载结果消息
     */
    public ResultMessage download(String url, String filePathName, boolean overwrite, int readTimeout, final DownloadFactory.OnHttpConnectListener listener) {
        // Starts at RESULT_UNKNOWN, and only the callback below moves it off that value: either to
        // the code passed to onFinish, which the async download in this class always gives as 0,
        // or to RESULT_FAIL.
        final ResultMessage message = new ResultMessage(ResultMessage.RESULT_UNKNOWN);
        download(url, filePathName, overwrite, new DownloadFactory.DownloadCallBack<Integer>() {

            @Override
            public void onConnected(int sessionId) {
                // Runs the inherited behaviour first, then forwards the session id, so a caller
                // can learn it while this method is still blocked.
                super.onConnected(sessionId);
                if (listener != null) {
                    listener.onConnected(sessionId);
                }
            }

            @Override
            public void onFinish(Integer data, String url) {
                // The url received here is the redirect text gathered by the async download, not
                // the request URL; it is empty when no redirect was reported.
                message.setResult(data);
                message.setUrl(url);
            }

            @Override
            public void onError(int errorCode, Exception e) {
                // The error code and exception are dropped, so callers of the blocking form only
                // see RESULT_FAIL. If both onError and onFinish fire for one request, whichever
                // runs last decides the stored result.
                message.setResult(ResultMessage.RESULT_FAIL);
            }
        }, readTimeout);
        // handlerThreadJoin receives the message and RESULT_UNKNOWN as its starting value; the
        // message is returned exactly as it stands when that call comes back.
        handlerThreadJoin(message, ResultMessage.RESULT_UNKNOWN);

        return message;
    }

    /**
     * 下载操作
     *
     * @param url          下载地址
     * @param filePathName 存储路径及文件名
     * @param overwrite    是否覆盖
     * @param param        下载进度回调参数
     * @param readTimeout  读取超时设置
     * @return 下载结果消息
     */
    public ResultMessage download(String url, String filePathName, boolean overwrite, PostCallback param, int readTimeout) {
        // Same blocking pattern as the listener overload, but it routes through the download
        // variant that takes a PostCallback, and it forwards no connect notification.
        final ResultMessage message = new ResultMessage(ResultMessage.RESULT_UNKNOWN);
        download(url, filePathName, overwrite, new DownloadFactory.DownloadCallBack<Integer>() {
            @Override
            public void onFinish(Integer data, String url) {
                message.setResult(data);
                message.setUrl(url);
            }

            @Override
            public void onError(int errorCode, Exception e) {
                message.setResult(ResultMessage.RESULT_FAIL);
            }

        }, param, readTimeout);

        handlerThreadJoin(message, ResultMessage.RESULT_UNKNOWN);
        return message;
    }

    @Override
    public void download(String url, String filePathName, DownloadFactory.DownloadCallBack<Integer> callback, int readTimeout) {
        // Defaults overwrite to false.
        download(url, filePathName, false, callback, readTimeout);
    }

    @Override
    public void download(final String url, final String filePathName, boolean overwrite, final DownloadFactory.DownloadCallBack<Integer> callback, int readTimeout) {
        // A null or empty URL is rejected at once with NullPointerException, before any handler is
        // created or any engine setting is changed.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }

        Log.d("url: " + url);
        // The requested name passes through Utils.fileNameFilter and is then resolved to an
        // absolute path whether or not the file exists yet; the engine writes the response body to
        // that path.
        String realFilePathName = StorageUtils.getAbsolutePathIgnoreExist(Utils.fileNameFilter(filePathName));

        // Collects the URLs reported by the redirect listener; its text becomes the url argument
        // of onFinish.
        final StringBuilder builder = new StringBuilder();

        // The handler is bound to myLooper(), so every listener registered below runs on that
        // looper's thread.
        MessageHandler handler = new MessageHandler(myLooper());

        handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int sessionId, int connectStatus) {

                // Any status other than CONNECT_STATUS_SUCCESS is reported as onError, with the
                // connect status itself as the error code and no exception.
                if (connectStatus == CONNECT_STATUS_SUCCESS) {
                    if (callback != null)
                        callback.onConnected(sessionId);
                } else {
                    Log.d("sessionId = " + sessionId + ", connectStatus = "
                            + connectStatus);

                    if (callback != null)
                        callback.onError(connectStatus, null);

                }
            }
        });

        handler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, url) {

            @Override
            public void onGetHttpStatus(int sessionId, int httpStatus) {
                // Sorts by status class. A 2xx status goes to onPrepare, 4xx and 5xx become
                // onError(-9, null), and anything else is only logged; for example 302 / 100 is 3,
                // so 302 is logged. A 2xx status with a null callback also falls through to the
                // log branch.
                if (httpStatus >= 200 && httpStatus < 300 && callback != null) {
                    callback.onPrepare(httpStatus);
                } else if (httpStatus / 100 == 4 || httpStatus / 100 == 5) {

                    if (callback != null)
                        callback.onError(-9, null);

                } else {
                    Log.d("sessionId = " + sessionId + ", httpStatus = "
                            + httpStatus);
                }
            }
        });

        handler.setOnReDirectListener(new MessageHandler.OnReDirectListener() {
            @Override
            public void onReDirectListener(int sessionId, String url) {
                // Appends without a separator, so redirects reported as "a" and then "b" produce
                // "ab" as the finishing url.
                builder.append(url);
            }
        });

        handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
            @Override
            public void onProcessComplete(int sessionId, int errorCode) {
                Log.d("sessionId = " + sessionId + ", errorCode = " + errorCode);
                if (callback != null) {
                    // An errorCode of 0 means success and gives onFinish(0, redirects); any other
                    // code gives onError with no exception.
                    if (errorCode == 0) {
                        callback.onFinish(0, builder.toString());
                    } else {
                        callback.onError(errorCode, null);
                    }
                }

                // Runs whether or not a callback is set: it resets the engine sleep time and drops
                // the cached header fields for this session.
                resetInternalTime();
                DownloadFactory.remoreCacheHeaderFields(sessionId);
            }
        });

        handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int sessionId, int errorCode,
                                       Exception exception) {
                // Only a non-zero code is acted on. A zero code is ignored entirely, including the
                // reset and the header-cache cleanup.
                if (errorCode != 0) {
                    if (callback != null)
                        callback.onError(errorCode, exception);

                    Log.d("sessionId = " + sessionId + ", errorCode = "
                            + errorCode);
                    Log.e(exception);
                    resetInternalTime();
                    DownloadFactory.remoreCacheHeaderFields(sessionId);
                }
            }
        });

        // Progress events are received but not forwarded in this variant.
        handler.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener() {
            @Override
            public void onProcessUpdate(int sessionId, int progress) {
            }
        });

        // These settings live on the singleton engine and are applied just before each request, so
        // they must be in place before netPostGetFile is called.
        CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
        CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
        // A readTimeout of 0 or below falls back to getReadTimeOut(); for example, -1 uses the
        // inherited default and 15000 is used as given.
        CNetHttpTransfer.getInstance().setReadTimeout(readTimeout > 0 ? readTimeout : getReadTimeOut());
        // Posts getUploadBytesData() along with getHttpProperties() and saves the response to
        // realFilePathName.
        CNetHttpTransfer.getInstance().netPostGetFile(url, getUploadBytesData(),
                realFilePathName, getHttpProperties(), handler, context);
    }

    /**
     * 下载操作
     *
     * @param url          下载地址
     * @param filePathName 存储路径及文件名
     * @param overwrite    是否覆盖
     * @param callback     回调接口
     * @param param        下载进度回调参数
     * @param readTimeout  读取超时设置
     */
    public void download(final String url, final String filePathName, boolean overwrite, final DownloadFactory.DownloadCallBack<Integer> callback, final PostCallback param, int readTimeout) {

        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }

        Log.d("url: " + url);

        // Same path handling as the other download: the name is filtered first, then made absolute
        // without requiring the file to exist.
        String absFilePathName = StorageUtils.getAbsolutePathIgnoreExist(Utils.fileNameFilter(filePathName));

        final StringBuilder builder = new StringBuilder();

        MessageHandler handler = new MessageHandler(myLooper());

        handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int sessionId, int connectStatus) {

                // Connect handling matches the other download: on success onConnected is called,
                // and otherwise the status is reported as the error code.
                if (connectStatus == CONNECT_STATUS_SUCCESS) {
                    if (callback != null)
                        callback.onConnected(sessionId);
                } else {
                    Log.d("sessionId = " + sessionId + ", connectStatus = "
                            + connectStatus);

                    if (callback != null)
                        callback.onError(connectStatus, null);
                }
            }
        });

        handler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, url) {

            @Override
            public void onGetHttpStatus(int sessionId, int httpStatus) {
                if (httpStatus >= 200 && httpStatus < 300 && callback != null) {
                    callback.onPrepare(httpStatus);
                } else if (httpStatus / 100 == 4 || httpStatus / 100 == 5) {

                    if (callback != null)
                        callback.onError(-9, null);

                } else {
                    Log.d("sessionId = " + sessionId + ", httpStatus = "
                            + httpStatus);
                }
            }
        });

        handler.setOnReDirectListener(new MessageHandler.OnReDirectListener() {
            @Override
            public void onReDirectListener(int sessionId, String url) {
                builder.append(url);
            }
        });

        handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
            @Override
            public void onProcessComplete(int sessionId, int errorCode) {
                Log.d("sessionId = " + sessionId + ", errorCode = " + errorCode);
                if (callback != null) {
                    if (errorCode == 0) {
                        // The result code is again fixed at 0, and the url is the collected
                        // redirect text.
                        callback.onFinish(0, builder.toString());
                    } else {
                        callback.onError(errorCode, null);
                    }
                }

                resetInternalTime();
                DownloadFactory.remoreCacheHeaderFields(sessionId);
            }
        });

        handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int sessionId, int errorCode,
                                       Exception exception) {
                // On a non-zero code this variant notifies the callback, logs and resets the sleep
                // time; it does not call remoreCacheHeaderFields.
                if (errorCode != 0) {
                    if (callback != null)
                        callback.onError(errorCode, exception);

                    Log.d("sessionId = " + sessionId + ", errorCode = "
                            + errorCode);
                    Log.e(exception);
                    resetInternalTime();
                }
            }
        });

        handler.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener() {
            @Override
            public void onProcessUpdate(int sessionId, int progress) {
            }
        });

        CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
        CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
        CNetHttpTransfer.getInstance().setReadTimeout(readTimeout > 0 ? readTimeout : getReadTimeOut());
        // Starts the same POST-to-file transfer as the other download, using the absolute path
        // computed above.
        CNetHttpTransfer.getInstance().netPostGetFile(url, getUploadBytesData(),
                absFilePathName, getHttpProperties(), handler, context);
    }

    @Override
    public byte[] getByteArrays(final String url, int readTimeout) {
        return getByteArrays(url, readTimeout, null);
    }

    public byte[] getByteArrays(final String url, int readTimeout, final DownloadFactory.OnHttpConnectListener listener) {
        // Receives the engine's array from onFinish; it is returned once handlerThreadJoin comes
        // back.
        final BufferData buffData = new BufferData();
        final ResultMessage message = new ResultMessage(ResultMessage.RESULT_UNKNOWN);
        getByteArrays(url, new DownloadFactory.DownloadCallBack<BufferData>() {

            @Override
            public void onConnected(int sessionId) {
                super.onConnected(sessionId);
                if (listener != null)
                    listener.onConnected(sessionId);
            }

            @Override
            public void onFinish(BufferData data, String url) {
                // Copies the array reference out of the BufferData handed to onFinish into the
                // local holder, then marks success.
                buffData.setByteBuffer(data.getByteBuffer());
                message.setResult(ResultMessage.RESULT_SUCCESS);
            }

            @Override
            public void onError(int errorCode, Exception e) {
                message.setResult(ResultMessage.RESULT_FAIL);
            }
        }, readTimeout);

        handlerThreadJoin(message, ResultMessage.RESULT_UNKNOWN);
        // If onFinish never ran, this returns whatever a freshly constructed BufferData reports.
        return buffData.getByteBuffer();
    }

    @Override
    public void getByteArrays(final String url, final DownloadFactory.DownloadCallBack<BufferData> callback, int readTimeout) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }

        Log.d("url: " + url);

        // The engine fills this buffer, and the same instance is later passed to onFinish on
        // successful completion.
        final BufferData buffData = new BufferData();
        final StringBuilder builder = new StringBuilder();

        MessageHandler handler = new MessageHandler(myLooper());

        handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int sessionId, int connectStatus) {

                if (connectStatus == CONNECT_STATUS_SUCCESS) {
                    if (callback != null)
                        callback.onConnected(sessionId);
                } else {
                    Log.d("sessionId = " + sessionId + ", connectStatus = "
                            + connectStatus);
                    if (callback != null)
                        callback.onError(connectStatus, null);

                }
            }
        });

        handler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, url) {

            @Override
            public void onGetHttpStatus(int sessionId, int httpStatus) {
                if (httpStatus >= 200 && httpStatus < 300 && callback != null) {
                    callback.onPrepare(httpStatus);
                } else if (httpStatus / 100 == 4 || httpStatus / 100 == 5) {

                    if (callback != null)
                        callback.onError(-9, null);

                } else {
                    Log.d("sessionId = " + sessionId + ", httpStatus = "
                            + httpStatus);
                }
            }
        });

        handler.setOnReDirectListener(new MessageHandler.OnReDirectListener() {
            @Override
            public void onReDirectListener(int sessionId, String url) {
                builder.append(url);
            }
        });

        handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
            @Override
            public void onProcessComplete(int sessionId, int errorCode) {
                if (callback != null) {
                    if (errorCode == 0) {
                        // Hands over the shared buffer and the redirect text; unlike download,
                        // completion is not logged here.
                        callback.onFinish(buffData, builder.toString());
                    } else {
                        callback.onError(errorCode, null);
                    }
                }
                resetInternalTime();
                DownloadFactory.remoreCacheHeaderFields(sessionId);
            }
        });

        handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int sessionId, int errorCode,
                                       Exception exception) {
                if (errorCode != 0) {
                    if (callback != null)
                        callback.onError(errorCode, exception);
                    Log.d("sessionId = " + sessionId + ", errorCode = "
                            + errorCode);
                    Log.e(exception);
                }
                // Here resetInternalTime runs for every error event, including those with a zero
                // code, while the header cache is cleared only by the completion listener.
                resetInternalTime();
            }
        });
        handler.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener() {
            @Override
            public void onProcessUpdate(int sessionId, int progress) {
            }
        });
        CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
        CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
        CNetHttpTransfer.getInstance().setReadTimeout(readTimeout > 0 ? readTimeout : getReadTimeOut());
        // netPostGetData posts getUploadBytesData() and writes the response into buffData instead
        // of a file.
        CNetHttpTransfer.getInstance().netPostGetData(url, getUploadBytesData(), buffData, getHttpProperties(), handler, context);
    }


    /**
     * Blocking upload: posts the file named by filePathName and returns the response bytes, or
     * whatever an untouched BufferData holds if onFinish never ran.
     */
    public byte[] getByteArrays(String url, String filePathName, int readTimeout) {
        final BufferData buffData = new BufferData();
        final ResultMessage message = new ResultMessage(ResultMessage.RESULT_UNKNOWN);
        getByteArrays(url, filePathName, new DownloadFactory.DownloadCallBack<BufferData>() {
            @Override
            public void onFinish(BufferData data, String url) {
                buffData.setByteBuffer(data.getByteBuffer());
                message.setResult(ResultMessage.RESULT_SUCCESS);
            }

            @Override
            public void onError(int errorCode, Exception e) {
                message.setResult(ResultMessage.RESULT_FAIL);
            }
        }, readTimeout);
        handlerThreadJoin(message, ResultMessage.RESULT_UNKNOWN);
        return buffData.getByteBuffer();
    }

    /**
     * 获取HTTP请求数据
     *
     * @param url          HTTP链接地址
     * @param filePathName 文件路径
     * @param param        下载进度回调参数
     * @param readTimeout  超时时间
     * @return on download result
     */
    public byte[] getByteArrays(String url, String filePathName, PostCallback param, int readTimeout) {
        // Same as the three-argument form, but goes through the variant that reports progress,
        // completion, errors and cancellation to param.
        final BufferData buffData = new BufferData();
        final ResultMessage message = new ResultMessage(ResultMessage.RESULT_UNKNOWN);
        getByteArrays(url, filePathName, new DownloadFactory.DownloadCallBack<BufferData>() {
            @Override
            public void onFinish(BufferData data, String url) {
                buffData.setByteBuffer(data.getByteBuffer());
                message.setResult(ResultMessage.RESULT_SUCCESS);
            }

            @Override
            public void onError(int errorCode, Exception e) {
                message.setResult(ResultMessage.RESULT_FAIL);
            }
        }, param, readTimeout);
        handlerThreadJoin(message, ResultMessage.RESULT_UNKNOWN);
        return buffData.getByteBuffer();
    }

    /**
     * Unlike download, filePathName reaches the engine as given, without fileNameFilter or
     * absolute-path resolution; it names the file to upload rather than a target to write.
     */
    public void getByteArrays(String url, String filePathName, final DownloadFactory.DownloadCallBack<BufferData> callback, int readTimeout) {

        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }

        Log.d("url: " + url);
        final BufferData buffData = new BufferData();
        final StringBuilder builder = new StringBuilder();

        MessageHandler handler = new MessageHandler(myLooper());

        handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int sessionId, int connectStatus) {

                if (connectStatus == CONNECT_STATUS_SUCCESS) {
                    if (callback != null)
                        callback.onConnected(sessionId);
                } else {
                    Log.d("sessionId = " + sessionId + ", connectStatus = "
                            + connectStatus);
                    if (callback != null)
                        callback.onError(connectStatus, null);

                }
            }
        });

        handler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, url) {

            @Override
            public void onGetHttpStatus(int sessionId, int httpStatus) {
                if (httpStatus >= 200 && httpStatus < 300 && callback != null) {
                    callback.onPrepare(httpStatus);
                } else if (httpStatus / 100 == 4 || httpStatus / 100 == 5) {
                    if (callback != null)
                        callback.onError(-9, null);
                } else {
                    Log.d("sessionId = " + sessionId + ", httpStatus = " + httpStatus);
                }
            }
        });

        handler.setOnReDirectListener(new MessageHandler.OnReDirectListener() {
            @Override
            public void onReDirectListener(int sessionId, String url) {
                builder.append(url);
            }
        });

        handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
            @Override
            public void onProcessComplete(int sessionId, int errorCode) {
                if (callback != null) {
                    if (errorCode == 0) {
                        // On success the callback receives the shared buffer and the redirect
                        // text; any non-zero code goes to onError.
                        callback.onFinish(buffData, builder.toString());
                    } else {
                        callback.onError(errorCode, null);
                    }
                }
                resetInternalTime();
                DownloadFactory.remoreCacheHeaderFields(sessionId);
            }
        });

        handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int sessionId, int errorCode,
                                       Exception exception) {
                if (errorCode != 0) {
                    if (callback != null)
                        callback.onError(errorCode, exception);
                    Log.d("sessionId = " + sessionId + ", errorCode = "
                            + errorCode);
                    Log.e(exception);
                }
                resetInternalTime();
            }
        });
        handler.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener() {
            @Override
            public void onProcessUpdate(int sessionId, int progress) {
            }
        });
        CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
        CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
        CNetHttpTransfer.getInstance().setReadTimeout(readTimeout > 0 ? readTimeout : getReadTimeOut());
        // netPostFileGetData uploads the file in place of getUploadBytesData(), and the response
        // body lands in buffData.
        CNetHttpTransfer.getInstance().netPostFileGetData(url, filePathName, buffData, getHttpProperties(), handler, context);
    }


    /**
     * 上传文件并获取HTTP请求数据
     *
     * @param url          HTTP链接地址
     * @param filePathName 文件路径
     * @param callback     回调接口
     * @param param        下载进度回调参数
     * @param readTimeout  超时时间
     */
    public void getByteArrays(String url, String filePathName, final DownloadFactory.DownloadCallBack<BufferData> callback, final PostCallback param, int readTimeout) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }
        Log.d("url: " + url);
        final BufferData buffData = new BufferData();
        final StringBuilder builder = new StringBuilder();

        MessageHandler handler = new MessageHandler(myLooper());
        handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
            @Override
            public void onBuildConnect(int sessionId, int connectStatus) {
                Log.d();
                if (connectStatus == CONNECT_STATUS_SUCCESS) {
                    if (callback != null)
                        callback.onConnected(sessionId);
                } else {
                    Log.d("sessionId = " + sessionId + ", connectStatus = " + connectStatus);
                    if (callback != null)
                        callback.onError(connectStatus, null);
                }
            }
        });
        handler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, url) {
            @Override
            public void onGetHttpStatus(int sessionId, int httpStatus) {
                Log.d();
                if (httpStatus >= 200 && httpStatus < 300 && callback != null) {
                    callback.onPrepare(httpStatus);
                } else if (httpStatus / 100 == 4 || httpStatus / 100 == 5) {

                    if (callback != null)
                        callback.onError(-9, null);

                } else {
                    Log.d("sessionId = " + sessionId + ", httpStatus = "
                            + httpStatus);
                }
            }
        });

        handler.setOnReDirectListener(new MessageHandler.OnReDirectListener() {
            @Override
            public void onReDirectListener(int sessionId, String url) {
                builder.append(url);
            }
        });

        handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
            @Override
            public void onProcessComplete(int sessionId, int errorCode) {
                // param.onComplete runs before the callback and whatever the errorCode, so it also
                // fires when the completion reports a failure.
                if (param != null) {
                    param.onComplete();
                }
                if (callback != null) {
                    if (errorCode == 0) {
                        callback.onFinish(buffData, builder.toString());
                    } else {
                        callback.onError(errorCode, null);
                    }
                }
                resetInternalTime();
                DownloadFactory.remoreCacheHeaderFields(sessionId);
            }
        });

        handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int sessionId, int errorCode, Exception exception) {
                Log.d();
                if (errorCode != 0) {
                    // param hears about an error only for a non-zero code, while resetInternalTime
                    // runs either way.
                    if (param != null) {
                        param.onError();
                    }
                    if (callback != null)
                        callback.onError(errorCode, exception);
                    Log.d("sessionId = " + sessionId + ", errorCode = " + errorCode);
                    Log.e(exception);
                }
                resetInternalTime();
            }
        });
        handler.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener() {
            @Override
            public void onProcessUpdate(int sessionId, int progress) {
                // Only this variant forwards progress, passing on the int given by the engine
                // unchanged.
                if (param != null) {
                    param.updateProgress(progress);
                }
            }
        });
        handler.setOnProcessCancelListener(new MessageHandler.OnProcessCancelListener() {
			@Override
			public void onProcessCancel(int sessionId) {
				 // A cancel reaches the callback as onError with code 0 and no exception, so the
				 // blocking wrapper ends with RESULT_FAIL. param.onCancel follows, and then the
				 // sleep time is reset.
				 if (callback != null){
					 callback.onError(0, null);
				 }
				  if (param != null) {
	                    param.onCancel();
	                }
				  resetInternalTime();
			}
		});
        CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
        CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
        CNetHttpTransfer.getInstance().setReadTimeout(readTimeout > 0 ? readTimeout : getReadTimeOut());
        // netPostFileGetData returns a session id, which is kept so it can be passed on below.
        int sessionid = CNetHttpTransfer.getInstance().netPostFileGetData(url, filePathName, buffData, getHttpProperties(), handler, context);
        if (param != null) {
            // Runs only after the request has been started, giving param the session id and the
            // handler; when param is null both are discarded.
            param.onGetSessionid(sessionid, handler);
        }
    }


    @Override
    public String getContent(String url, int readTimeout) {
        // Defaults the charset to UTF-8.
        return getContent(url, "UTF-8", readTimeout);
    }

    @Override
    public String getContent(String url, String contentCharset, int readTimeout) {
        return getContent(url, contentCharset, readTimeout, null);
    }

    public String getContent(String url, String contentCharset, int readTimeout, final DownloadFactory.OnHttpConnectListener listener) {
        // Receives the decoded text; it stays empty if the request fails or decoding yields null.
        final StringBuilder content = new StringBuilder();
        final ResultMessage message = new ResultMessage(ResultMessage.RESULT_UNKNOWN);

        getContent(url, contentCharset, new DownloadFactory.DownloadCallBack<String>() {
            @Override
            public void onConnected(int sessionId) {
                super.onConnected(sessionId);
                if (listener != null) {
                    listener.onConnected(sessionId);
                }
            }

            @Override
            public void onFinish(String data, String url) {
                // A null string, from a failed decode or a missing body, is skipped, so the
                // blocking call returns "" in that case and on a request error alike.
                if (data != null) {
                    content.append(data);
                }
                // Success is recorded even when no text was appended, so RESULT_SUCCESS does not
                // imply a non-empty result.
                message.setResult(ResultMessage.RESULT_SUCCESS);
            }

            @Override
            public void onError(int errorCode, Exception e) {
                message.setResult(ResultMessage.RESULT_FAIL);
            }
        }, readTimeout);

        handlerThreadJoin(message, ResultMessage.RESULT_UNKNOWN);

        // An empty return does not by itself distinguish an empty body from an error.
        return content.toString();
    }

    @Override
    public void getContent(String url, DownloadFactory.DownloadCallBack<String> callback, int readTimeout) {
        getContent(url, "UTF-8", callback, readTimeout);
    }

    @Override
    public void getContent(String url, final String contentCharset, final DownloadFactory.DownloadCallBack<String> callback, int readTimeout) {
        // Built on the async byte-array POST; the inner callback decodes the body and passes the
        // outcome through.
        getByteArrays(url, new DownloadFactory.DownloadCallBack<BufferData>() {

            @Override
            public void onFinish(BufferData data, String url) {
                String content = null;
                byte[] arrays = data.getByteBuffer();
                if (arrays != null) {
                    try {
                        // A null or empty charset falls back to UTF-8. An unsupported name throws,
                        // and the exception is logged, leaving content null, which is still
                        // delivered through onFinish rather than onError.
                        content = new String(arrays, TextUtils.isEmpty(contentCharset) ? "UTF-8" : contentCharset);
                    } catch (Exception e) {
                        Log.e(e);
                    }
                }
                if (callback != null) {
                    // The url here is the redirect text from the byte-array path, which hides the
                    // request url parameter of the outer method.
                    callback.onFinish(content, url);
                }
            }

            @Override
            public void onError(int errorCode, Exception e) {

                if (callback != null) {
                    // Errors pass through unchanged, with the code and exception from the
                    // byte-array listeners.
                    callback.onError(errorCode, e);
                }
            }

        }, readTimeout);
    }

    @Override
    public InputStream getInputStream(String url, int readTimeout) {
        return getInputStream(url, readTimeout, null);
    }

    public InputStream getInputStream(String url, int readTimeout, final DownloadFactory.OnHttpConnectListener listener) {
        BufferedInputStream input = null;

        // Blocks in getByteArrays; the connect listener is forwarded so the caller still learns
        // the session id.
        byte[] results = getByteArrays(url, readTimeout, listener);
        if (results != null) {
            // The whole body is already in memory, so reading this stream needs no network access;
            // null is returned when no bytes were obtained.
            input = new BufferedInputStream(new ByteArrayInputStream(results));
        }
        return input;
    }

    /**
     * 获取HTTP InputStream
     *
     * @param url          HTTP链接地址
     * @param filePathName 文件路径
     * @param readTimeout  超时时间
     * @return HTTP InputStream
     */
    public InputStream getInputStream(String url, String filePathName, int readTimeout) {
        BufferedInputStream input = null;

        // Uploads the file and wraps the response bytes the same way, returning null when none
        // were obtained.
        byte[] results = getByteArrays(url, filePathName, readTimeout);
        if (results != null) {
            input = new BufferedInputStream(new ByteArrayInputStream(results));
        }

        return input;
    }

    /**
     * 获取HTTP InputStream
     *
     * @param url          HTTP链接地址
     * @param filePathName 文件路径
     * @param param        下载进度回调参数
     * @param readTimeout  超时时间
     * @return HTTP InputStream
     */
    public InputStream getInputStream(String url, String filePathName, PostCallback param, int readTimeout) {
        BufferedInputStream input = null;

        // Same as the overload above, but progress, completion, error and cancel events also reach
        // param.
        byte[] results = getByteArrays(url, filePathName, param, readTimeout);
        if (results != null) {
            input = new BufferedInputStream(new ByteArrayInputStream(results));
        }

        return input;
    }

    @Override
    public void getInputStream(String url, final DownloadFactory.DownloadCallBack<InputStream> callback, int readTimeout) {

        getByteArrays(url, new DownloadFactory.DownloadCallBack<BufferData>() {
            @Override
            public void onConnected(int sessionId) {
                super.onConnected(sessionId);
            }

            @Override
            public void onFinish(BufferData data, String url) {

                // When callback is null nothing is delivered, and the bytes are dropped.
                if (callback != null && data != null) {
                    byte[] arrays = data.getByteBuffer();
                    // A null or empty body is reported as onFinish with a null stream.
                    if (arrays != null && arrays.length > 0) {
                            callback.onFinish(new BufferedInputStream(new ByteArrayInputStream(arrays)), url);
                    } else {
                            callback.onFinish(null, url);
                    }
                }
            }

            @Override
            public void onError(int errorCode, Exception e) {

                if (callback != null) {
                    // Errors are forwarded as received, without wrapping the exception.
                    callback.onError(errorCode, e);
                }
            }

        }, readTimeout);
    }

    @Override
    public Document getDocument(String url, int readTimeout) {
        // Delegates with no connect listener.
        return getDocument(url, readTimeout, null);
    }

    public Document getDocument(String url, int readTimeout, DownloadFactory.OnHttpConnectListener listener) {
        // Passes the stream, which may be null when the request produced no bytes, to the
        // inherited getDocument; how that method treats null decides the return value.
        return getDocument(getInputStream(url, readTimeout, listener));
    }

    public Document getDocument(String url, String filePathName, int readTimeout) {
        // Uploads filePathName and parses the response with the same inherited getDocument.
        return getDocument(getInputStream(url, filePathName, readTimeout));
    }

    public Document getDocument(String url, String filePathName, PostCallback param, int readTimeout) {
        // Same as the previous overload, with param receiving the transfer events.
        return getDocument(getInputStream(url, filePathName, param, readTimeout));
    }

    @Override
    public void getDocument(final String url, final DownloadFactory.DownloadCallBack<Document> callback, int readTimeout) throws Exception {
        // callback is used without a null check in both onFinish and onError, so it must be
        // non-null.
        getByteArrays(url, new DownloadFactory.DownloadCallBack<BufferData>() {
            @Override
            public void onConnected(int sessionId) {
                super.onConnected(sessionId);
            }

            @Override
            public void onFinish(BufferData data, String url) {
                // data is the shared buffer from the byte-array path, which always passes a
                // non-null instance.
                byte[] arrays = data.getByteBuffer();
                if (arrays != null) {
                    BufferedInputStream input = new BufferedInputStream(new ByteArrayInputStream(arrays));
                    if (input != null) {
                        Document document = null;
                        try {
                            // A parse failure is logged and reported through onError. A null body
                            // produces no callback at all.
                            document = DownloadFactory.DownloadUtils.getDocument(input);
                        } catch (Throwable e) {
                            Log.e(e);
                        }
                        if (document == null) {
                            // -9 is the same code used for 4xx and 5xx statuses, so onError alone
                            // does not tell a parse failure apart from an HTTP error.
                            callback.onError(-9, null);
                            return;
                        }
                        callback.onFinish(document, url);
                    }
                }
            }

            @Override
            public void onError(int errorCode, Exception e) {

                // Request errors pass straight through with their original code and exception.
                callback.onError(errorCode, e);
            }

        }, readTimeout);
    }

}

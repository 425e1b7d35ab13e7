/*
 * Performs HTTP GET transfers into a file, a byte buffer, a string, an InputStream or an XML
 * Document, in asynchronous and blocking forms. The two asynchronous cores are the download that
 * takes a callback and the getByteArrays that takes a callback. Both attach listeners to a
 * MessageHandler that turn connection, HTTP status, redirect, completion and error events into
 * DownloadCallBack calls; download also forwards progress. They then configure the shared
 * CNetHttpTransfer and start the request. getContent, getInputStream and getDocument with
 * callbacks decode the bytes from getByteArrays. Each blocking variant starts its asynchronous
 * counterpart with a callback that writes into a ResultMessage starting at RESULT_UNKNOWN, hands
 * that result to handlerThreadJoin, and returns what the callback stored.
 */
package com.obterix.move.download;

import android.content.Context;
import android.text.TextUtils;

import com.obterix.move.download.DownloadFactory.DownloadCallBack;
import com.obterix.move.download.DownloadFactory.DownloadUtils;
import com.obterix.move.download.DownloadFactory.OnHttpConnectListener;
import com.obterix.move.net.netengine.BufferData;
import com.obterix.move.net.netengine.CNetHttpTransfer;
import com.obterix.move.net.netengine.MessageHandler;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * <br>功能简述: 通过HTTP GET请求下载操作 
 * <br>功能详细描述: 处理<code>GET</code>下载操作
 */
public final class HttpGetDownloadUtils extends DownloadUtils
{
	private Context context;
	
	protected HttpGetDownloadUtils(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public ResultMessage download(String url, String filePath, int readTimeout)
	{
		return download(url, filePath, false, -1);
	}

	@Override
	public ResultMessage download(String url, String filePath, boolean isOverWrite, int readTimeout)
	{
		return download(url, filePath, isOverWrite, readTimeout, null);
	}
	
	public ResultMessage download(String url, String filePath, boolean isOverWrite, int readTimeout, final OnHttpConnectListener httpConnectListener)
	{
		// Starts at RESULT_UNKNOWN. onFinish stores the completion code, which the completion
		// listener always passes as 0, and onError stores RESULT_FAIL.
		final ResultMessage result = new ResultMessage(ResultMessage.RESULT_UNKNOWN);
		//1。关键函数：设置网络请求时间间隔
		setInternalTime(0);
		//2。异步下载资源
		download(url, filePath, isOverWrite, new DownloadCallBack<Integer>()
				{
					@Override
					public void onConnected(int sessionId)
					{
						// Runs the base behaviour first, then forwards the session id to the
						// optional connect listener.
						super.onConnected(sessionId);
						if (httpConnectListener != null)
						{
							httpConnectListener.onConnected(sessionId);
						}
					}

					public void onFinish(Integer status, String url)
					{
						result.setResult(status.intValue());
						result.setUrl(url);
					}
					
					public void onError(int errorCode, Exception e)
					{
						result.setResult(ResultMessage.RESULT_FAIL);
					}
		
		}, -1);
		
		//3。阻塞当前线程，等待异步操作完成
		handlerThreadJoin(result, ResultMessage.RESULT_UNKNOWN);
		//4。关键字：重置时间间隔
		setInternalTime(0);
		// On success the url holds the redirect target recorded during the transfer, or an empty
		// string when there was no redirect.
		return result;
	}
	
	public void download(String url, String filePath, DownloadCallBack<Integer> callBack, int readTimeout)
	{
		// Never overwrites an existing file.
		download(url, filePath, false, callBack, -1);
	}
	
	public void download(String url, String filePath, boolean isOverWrite, final DownloadCallBack<Integer> callBack, int readTimeout)
	{
		// Collects the redirect target reported by the handler; with no redirect, onFinish
		// receives an empty string.
		final StringBuilder urlBuilder = new StringBuilder();
		// A null or empty URL fails here, before any directory or request is created.
		if (TextUtils.isEmpty(url))
			throw new NullPointerException("URL is null");
		
		// The name is filtered through Utils.fileNameFilter and then resolved by StorageUtils;
		// when the file does not exist yet, its parent directories are created so the transfer can
		// write it.
		String asbFilePath = StorageUtils.getAbsolutePath(Utils.fileNameFilter(filePath), StorageUtils.DEFAULT_FILE_SIZE);
		File file = new File(asbFilePath);
		if (file != null && !file.exists())
		{
			File tmp = new File(file.getParent());
			tmp.mkdirs();
		}
		Log.d("url: " + url);
		Log.d("FilePath: " + filePath);
		Log.d("isOverWrite " + isOverWrite);
		
		// Listeners are dispatched through a MessageHandler on the looper returned by myLooper().
		MessageHandler messageHandler = new MessageHandler(myLooper());
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener()
		{
			
			@Override
			public void onBuildConnect(int sessionId, int connectStatus)
			{
				// Any status other than CONNECT_STATUS_SUCCESS is passed to onError as the error
				// code.
				if (connectStatus == CONNECT_STATUS_SUCCESS)
				{
					if (callBack != null)
						callBack.onConnected(sessionId);
				}
				else
				{
					Log.d("sessionId = " + sessionId + ", connectStatus = " + connectStatus);
					if (callBack != null)
						callBack.onError(connectStatus, null);
				}
			}
		});
		
		messageHandler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, url)
				{
					
					@Override
					public void onGetHttpStatus(int sessionId, int httpStatus)
					{
						Log.d("sessionId="+sessionId+",httpStatus="+httpStatus);
						// A 2xx status reaches onPrepare only when a callback exists. A 4xx or 5xx
						// becomes onError(-9); for example, 404 / 100 = 4. Other codes, such as
						// 302, are only logged, since redirects arrive through the redirect
						// listener.
						if (httpStatus >= 200 && httpStatus < 300 && callBack != null)
						{
							callBack.onPrepare(httpStatus);
						}
						else if (httpStatus / 100 == 4 || httpStatus / 100 == 5)
						{
							if (callBack != null)
								callBack.onError(-9, null);
						}
						else
						{
							Log.d("sessionId = " + sessionId + ", httpStatus = " + httpStatus);
						}
					}
				});
		
		messageHandler.setOnReDirectListener(new MessageHandler.OnReDirectListener()
		{
			@Override
			public void onReDirectListener(int sessionId, String url)
			{
				urlBuilder.append(url);
			}
		});
		// A code of 0 yields onFinish(0, redirect url), and any other code goes to onError. Either
		// way the interval is reset and this session's cached header fields are dropped.
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener()
		{
			
			@Override
			public void onProcessComplete(int sessionId, int code)
			{
				if (callBack != null)
				{
					if (code == 0)
					{
						callBack.onFinish(0, urlBuilder.toString());
					}
					else
					{
						callBack.onError(code, null);
					}
				}
				resetInternalTime();
				DownloadFactory.remoreCacheHeaderFields(sessionId);
			}
		});
		
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener()
		{
			
			@Override
			public void onProcessError(int sessionId,
					int errorCode, 
					Exception e)
			{
				// An error code of 0 reports nothing to the callback, but it still resets the
				// interval and clears the session's cached headers, as the completion path does.
				if (errorCode != 0)
				{
					if (callBack != null)
						callBack.onError(errorCode, e);
					Log.d("sessionId = " + sessionId + ", errorCode = " + errorCode);
					Log.e(e);
				}
				resetInternalTime();
				DownloadFactory.remoreCacheHeaderFields(sessionId);
			}
		});
		
		messageHandler.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener()
		{
			@Override
			public void onProcessUpdate(int sessionId, int percent)
			{
				if (callBack != null)
					callBack.onPropress(percent);
			}
		});
		
		
		// The timing settings are written to the shared CNetHttpTransfer instance just before
		// netGetFile starts, so this request uses this object's interval and timeouts.
		CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
		CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
		CNetHttpTransfer.getInstance().setReadTimeout(getReadTimeOut());
		CNetHttpTransfer.getInstance().netGetFile(url, asbFilePath, isOverWrite, getHttpProperties(), messageHandler, context);
	}

	@Override
	public byte[] getByteArrays(String url, int readTimeout)
	{
		return getByteArrays(url, readTimeout, null);
	}
	
	public byte[] getByteArrays(String url, int readTimeout,final OnHttpConnectListener httpConnectListener)
	{
		// If onError fires, onFinish never runs, so the returned buffer is whatever a new
		// BufferData holds.
		final BufferData byteData = new BufferData();
		final ResultMessage result = new ResultMessage(ResultMessage.RESULT_UNKNOWN);
		
		getByteArrays(url, new DownloadCallBack<BufferData>()
		{
			
			public void onConnected(int sessionId)
			{
				super.onConnected(sessionId);
				if (httpConnectListener != null)
				{
					httpConnectListener.onConnected(sessionId);
				}
			}
			
			@Override
			public void onFinish(BufferData data, String url)
			{
				byteData.setByteBuffer(data.getByteBuffer());
				result.setResult(ResultMessage.RESULT_SUCCESS);
			}
			
			@Override
			public void onError(int errorCode, Exception e)
			{
				result.setResult(ResultMessage.RESULT_FAIL);
			}
		}, -1);
		
		handlerThreadJoin(result, ResultMessage.RESULT_UNKNOWN);
		return byteData.getByteBuffer();
	}

	public void getByteArrays(String url, final DownloadCallBack<BufferData> callback, int readTimeout)
	{
		if (TextUtils.isEmpty(url))
			throw new NullPointerException("URL is null");
		Log.d("url: " + url);
		// Filled by netGetData and handed to onFinish when the transfer completes with code 0.
		final BufferData bufferData = new BufferData();
		final StringBuilder urlBuilder = new StringBuilder();
		// Unlike the file download, no progress listener is set here, so onPropress is never
		// called for byte transfers.
		MessageHandler messageHandler = new MessageHandler(myLooper());
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener()
		{
			@Override
			public void onBuildConnect(int sessionId, int connectStatus)
			{
				if (connectStatus == CONNECT_STATUS_SUCCESS)
				{
					if (callback != null)
						callback.onConnected(sessionId);
				}
				else
				{
					Log.d("sessionId = " + sessionId + ", connectStatus = " + connectStatus);
					if (callback != null)
						callback.onError(connectStatus, null);
				}
			}
		});
		
		messageHandler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, url)
		{
			
			@Override
			public void onGetHttpStatus(int sessionId, int httpStatus)
			{
				if (httpStatus >= 200 && httpStatus < 300 && callback != null)
				{
					callback.onPrepare(httpStatus);
				}
				else if (httpStatus / 100 == 4 || httpStatus / 100 == 5)
				{
					if (callback != null)
						callback.onError(-9, null);
				}
				else
				{
					Log.d("sessionId = " + sessionId + ", httpStatus = " + httpStatus);
				}
				
			}
		});
		
		messageHandler.setOnReDirectListener(new MessageHandler.OnReDirectListener()
		{
			@Override
			public void onReDirectListener(int sessionId, String url)
			{
				urlBuilder.append(url);
			}
		});
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener()
		{
			@Override
			public void onProcessComplete(int sessionId, int code)
			{
				if (callback != null)
				{
					if (code == 0)
					{
						callback.onFinish(bufferData, urlBuilder.toString());
					}
					else
					{
						callback.onError(code, null);
					}
				}
				resetInternalTime();
				DownloadFactory.remoreCacheHeaderFields(sessionId);
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener()
		{
			@Override
			public void onProcessError(int sessionId,
					int errorCode,
					Exception e)
			{
				if (errorCode != 0)
				{
					if (callback != null)
						callback.onError(errorCode, e);
					Log.d("sessionId = " + sessionId + ", errorCode = " + errorCode);
					Log.e(e);
				}
				resetInternalTime();
				DownloadFactory.remoreCacheHeaderFields(sessionId);
			}
		});
		CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
		CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
		CNetHttpTransfer.getInstance().setReadTimeout(getReadTimeOut());
		CNetHttpTransfer.getInstance().netGetData(url, bufferData, getHttpProperties(), messageHandler, context);
	}

	@Override
	public String getContent(String url, int readTimeout)
	{
		// Decodes the body as UTF-8.
		return getContent(url, "UTF-8", -1);
	}

	@Override
	public String getContent(String url, String encoding, int readTimeout)
	{
		return getContent(url, encoding, readTimeout, null);
	}
	
	public String getContent(String url, String encoding, int readTimeout, final OnHttpConnectListener httpConnectListener)
	{
		// Stays empty on failure, or when decoding produced null, so in those cases the method
		// returns an empty string rather than null.
		final StringBuilder contentBuilder = new StringBuilder();
		final ResultMessage result = new ResultMessage(ResultMessage.RESULT_UNKNOWN);
		getContent(url, encoding, new DownloadCallBack<String>()
		{
			
			public void onConnected(int sessionId)
			{
				super.onConnected(sessionId);
				if (httpConnectListener != null)
				{
					httpConnectListener.onConnected(sessionId);
				}
			}
			public void onFinish(String content, String url)
			{
				if (content != null)
					contentBuilder.append(content);
				result.setResult(ResultMessage.RESULT_SUCCESS);
			}
			
			@Override
			public void onError(int errorCode, Exception e)
			{
				result.setResult(ResultMessage.RESULT_FAIL);
			}
		}, -1);
		handlerThreadJoin(result, ResultMessage.RESULT_UNKNOWN);
		return contentBuilder.toString();
	}

	public void getContent(String url, DownloadCallBack<String> callback, int readTimeout)
	{
		getContent(url, "UTF-8", callback, -1);
	}

	/**
	 * The anonymous callback does not forward onConnected, so only finish and error reach the
	 * caller's callback.
	 */
	public void getContent(final String url, final String encoding, final DownloadCallBack<String> callback, int readTimeout)
	{
		getByteArrays(url, new DownloadCallBack<BufferData>()
		{

			@Override
			public void onFinish(BufferData bufferData, String url)
			{
				byte []bufferArrays = bufferData.getByteBuffer();
				String content = null;
				if (bufferArrays != null)
				{
					try
					{
						// An empty encoding falls back to UTF-8. An unsupported one throws, is
						// logged and leaves content null, which is still delivered through
						// onFinish.
						content = new String(bufferArrays, ((TextUtils.isEmpty(encoding)) ? "UTF-8" : encoding));
					}
					catch (Exception e)
					{
						Log.e(e);
					}
				}
				
				if (callback != null)
					callback.onFinish(content, url);
			}
			
			@Override
			public void onError(int errorCode, Exception e)
			{
				if (callback != null)
					callback.onError(errorCode, e);
			}
		}, -1);
	}

	@Override
	public InputStream getInputStream(String url, int readTimeout)
	{
		return getInputStream(url, readTimeout, null);
	}
	
	public InputStream getInputStream(String url, int readTimeout, final OnHttpConnectListener httpConnectListener)
	{
		// Reads the whole body into memory through the blocking getByteArrays, and returns null
		// when no bytes were obtained.
		InputStream inputStream = null;
		byte []byteArrays = getByteArrays(url, -1, httpConnectListener);
		if (byteArrays != null)
		{
			inputStream = new BufferedInputStream(new ByteArrayInputStream(byteArrays));
		}
		return inputStream;
	}
	
	public void getInputStream(final String url, final DownloadCallBack<InputStream> callback, int readTimeout)
	{
		getInputStream(url, callback, readTimeout, null);
	}
	
	public void getInputStream(final String url, final DownloadCallBack<InputStream> callback, int readTimeout, final OnHttpConnectListener httpConnectListener)
	{
		getByteArrays(url, new DownloadCallBack<BufferData>()
		{
			
			@Override
			public void onConnected(int sessionId)
			{
				super.onConnected(sessionId);
				if (httpConnectListener != null)
				{
					httpConnectListener.onConnected(sessionId);
				}
			}
			
			@Override
			public void onFinish(BufferData bufferData, String url)
			{
				// A null callback or buffer ends here with neither onFinish nor onError called. An
				// empty body is reported as onFinish with a null stream.
				if (callback == null || bufferData == null)
					return; 
				byte []byteArrays = bufferData.getByteBuffer();
				if (byteArrays == null || byteArrays.length <= 0)
				{
					callback.onFinish(null, url);
					return;
				}
				callback.onFinish(new BufferedInputStream(new ByteArrayInputStream(byteArrays)), url);
			}
			
			@Override
			public void onError(int errorCode, Exception e)
			{
				if (callback != null)
					callback.onError(errorCode, e);
			}
		}, -1);
	}

	@Override
	public Document getDocument(String url, int readTimeout)
	{
		return getDocument(url, readTimeout, null);
	}
	
	public Document getDocument(String url, int readTimeout, final OnHttpConnectListener httpConnectListener)
	{
		// The stream is null when the body could not be fetched.
		return getDocument(getInputStream(url, -1, httpConnectListener));
	}

	/**
	 * The callback is used without a null check, so it must be non-null. When the body is null,
	 * neither onFinish nor onError is called.
	 */
	public void getDocument(final String url, final DownloadCallBack<Document> callback, int readTimeout) throws Exception
	{
		getByteArrays(url, new DownloadCallBack<BufferData>()
		{
			
			@Override
			public void onConnected(int sessionId)
			{
				super.onConnected(sessionId);
			}
			
			@Override
			public void onFinish(BufferData bufferData, String url)
			{
				byte []byteArrays = bufferData.getByteBuffer();
				if (byteArrays != null)
				{
					BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(byteArrays));
					if (inputStream != null)
					{
						Document doc = null;
						try
						{
							// A parse failure is logged and reported through onError.
							doc = DownloadUtils.getDocument(inputStream);
						}
						catch (Throwable e)
						{
							Log.e(e);
						}
						if (doc == null)
						{
							// Uses error code -9, the same one used for 4xx and 5xx responses.
							callback.onError(-9, null);
							return;
						}
						callback.onFinish(doc, url);
					}
				}
			}
			
			@Override
			public void onError(int errorCode, Exception e)
			{
				callback.onError(errorCode, e);
			}
		}, -1);
	}
}

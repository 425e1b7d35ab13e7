/*
 * Fetches protocol data over HTTP GET or POST, parses it into model objects with Gson, keeps a
 * byte copy on disk as a cache, and delivers results through this Handler's looper. The pull
 * methods submit callables to a shared priority executor. On the worker thread, each callable
 * reads the cache file, decides from the file's age whether to hit the network, and calls the
 * synchronous fetch methods. Those methods post MSG_PULL_DATA or MSG_ON_ERROR messages, and
 * handleMessage then invokes the listener carried in each message unless destroy has run. Cache
 * file names come from getNdDataPath, which hashes the request's identity.
 */
package com.obterix.move.pullover;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obterix.move.ApplicationInit;
import com.obterix.move.download.DownloadFactory;
import com.obterix.move.download.DownloadHelper;
import com.obterix.move.download.HttpPostDownloadUtils;
import com.obterix.move.executor.PriorityCallable;
import com.obterix.move.executor.PriorityConst;
import com.obterix.move.executor.PriorityHelper;
import com.obterix.move.executor.PriorityManager;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.SuperByteNdData;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.style.form.FormEntity;
import com.obterix.move.style.form.StyleFormDeserializer;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * 从网络获取数据的拉取器<br>
 * 1、拉数据:缓存优先<br>
 * 注意:<br>
 * 网络请求成功时会将源数据以字节方式存到本地
 */
public class DataPullover extends Handler implements PullConstant, PriorityConst {

	public static final String PAHT_TEMP = "temp/";
	/**
	 * Format for the relative cache file path; the %1$s slot receives the md5 name built in
	 * getNdDataPath, and StorageUtils turns the result into an absolute path.
	 */
	public static final String PATH_FORMAT_DATA = "temp/%1$s.dat";

	public static enum Protocol {
		QT, ACT, DOM
	};

	/**
	 * Tag handed back with every callback so a listener can tell requests apart. Its public fields
	 * are also read by reflection in getNdDataPath, so adding a public field changes every cache
	 * file name computed with a flag.
	 */
	public static class PullFlag {
		public int flag;
		/**
		 * Set only by pullCacheData, to whether the cache file was older than its update span.
		 */
		public boolean isOverdue = false;

		//！！注意！！
		//是是缓存时，回调时的PullFlag该值为true
		//该值表明当回到用到缓存的数据
		//由此我们判断该值用来显示数据
		//该值不是判断该数据是否过期或该数据是否是缓存的值
		public boolean isCache = false;

		public PullFlag(int flag) {
			this.flag = flag;
		}

	}

	/**
	 * Returns 0 when a request may go ahead: the user must be logged in (except for ACT, which
	 * needs no login) and the network must be connected. The login check comes first, so a
	 * logged-out QT request reports ECODE_NONE_LOGIN even when offline.
	 */
	public static int checkCondition(Protocol ptl) {
		int errorCode = 0;
		if (SessionManage.isLogined() || ptl == Protocol.ACT) {
			if (!DownloadHelper.isConnected())
				errorCode = ECODE_NETWORK_NOT_ALIVE;
		} else
			errorCode = ECODE_NONE_LOGIN;
		return errorCode;
	}

	private int mDownloadSessionId;
	/**
	 * Read once per instance; every task this instance submits carries this value, and destroy
	 * removes queued tasks by the same value.
	 */
	private final int priority = PriorityManager.getInstance().getDataPriority();

	public DataPullover() {
		super();
		init();
	}

	public DataPullover(Looper looper) {
		super(looper);
		init();
	}

	/**
	 * Message payload that carries the result or error code, plus the flag and listener, to the
	 * handler thread. The first constructor is for success and leaves resultCode 0; the second is
	 * for errors and leaves ndData null.
	 */
	public static class Enta<O> {
		public Enta(Protocol ptl, O obj, PullFlag flag, OnPullDataListener<O> pullDataListener) {
			this.ptl = ptl;
			this.ndData = obj;
			this.flag = flag;
			this.pullDataListener = pullDataListener;
		}

		public Enta(Protocol ptl, int resultCode, PullFlag flag, OnPullDataListener<O> pullDataListener) {
			this.ptl = ptl;
			this.resultCode = resultCode;
			this.flag = flag;
			this.pullDataListener = pullDataListener;
		}

		public Protocol ptl;
		public O ndData;
		public int resultCode;
		public PullFlag flag;
		public OnPullDataListener<O> pullDataListener;
	}

	/**
	 * Set by destroy and checked on the handler thread, so callbacks stop even for messages that
	 * were already queued.
	 */
	private boolean hasDestroy;

	/**
	 * Executor task that remembers the listener, so the synchronous fetch methods can attach it to
	 * their messages; once destory clears it, later messages carry a null listener and
	 * handleMessage skips them.
	 */
	public static abstract class PriorityDataCallable<O> extends PriorityCallable<O> {
		private OnPullDataListener<O> pullDataListener;

		public PriorityDataCallable(int priority, int secondaryPriority, OnPullDataListener<O> pullDataListener) {
			super(priority, secondaryPriority);
			this.pullDataListener = pullDataListener;
		}

		public OnPullDataListener<O> getPullDataListener() {
			return pullDataListener;
		}

		@Override
		public void destory() {
			super.destory();
			this.pullDataListener = null;
		}
	}

	private void init() {
		hasDestroy = false;
	}

	/**
	 * Drops queued tasks at this instance's priority from both executors. A task that is already
	 * running keeps going, but its messages reach no listener because hasDestroy is now true.
	 */
	public void destroy() {
		hasDestroy = true;
		PriorityHelper.getInstance().removeCacheTask(priority);
		PriorityHelper.getInstance().removeDataTask(priority);
	}

	/**
	 * Blocking fetch with no flag, no cache file and no listener, so only the return value reports
	 * the outcome.
	 */
	public final <T> T getNdData(Protocol ptl, String url, Class<T> clazz) {
		return getNdData(ptl, url, clazz, null, null, null);
	}

	/**
	 * 通过网络获取符合网络协议格式的内容
	 * 
	 * @param ptl
	 * @param url
	 *            url地址
	 * @param clazz
	 *            所继承自<code>BaseNdData</code>
	 *            的子类，该方法将新建该Class的实例并对其赋值，最后将该对象返回
	 * @param pullFlag
	 *            拉数据的标记，回调时使用，可不指定
	 * @param dataFilePath
	 *            将会把数据备份到该路径中，可不指定
	 * @param callable
	 *            当拉取成功或失败时由其回调返回，可为null
	 * @return
	 */
	public <T> T getNdData(Protocol ptl, String url, Class<T> clazz, final PullFlag pullFlag, final String dataFilePath,
			final PriorityDataCallable<T> callable) {
		// Blocks the calling thread for the whole download; the pull methods call it from an
		// executor thread.
		T ndData = null;
		int errorCode = 0;
		if (TextUtils.isEmpty(url) || clazz == null) {
			errorCode = ECODE_ARGS_ERROR;
		} else
			errorCode = checkCondition(ptl);
		if (errorCode == 0) {
			// The connect callback stores the session id so that cancel can abort this download
			// from another thread.
			byte[] data = DownloadHelper.getHttpGetDownloadUtils().getByteArrays(url, -1, new DownloadFactory.OnHttpConnectListener() {

				@Override
				public void onConnected(int operateId) {
					mDownloadSessionId = operateId;
				}
			});
			if (data != null && data.length > 0) {
				try {
					ndData = createNdData(data, clazz);
					if (ndData != null) {
						if (!TextUtils.isEmpty(dataFilePath)) {
							// The raw bytes go to disk only when the envelope reports success. For
							// ACT replies of type SuperByteNdData, a positive NextUpdateTimeSpan
							// is also required, because that span becomes the cache lifetime and a
							// zero span would make the file overdue at once.
							boolean isNetDataValid = false;
							if (ndData instanceof BaseNdData) {
								if (((BaseNdData) ndData).stateCode == BaseNdData.RESULT_SUCCSSED) {
									if (ptl == Protocol.ACT && ndData instanceof SuperByteNdData) {
										if (((SuperByteNdData) ndData).NextUpdateTimeSpan > 0) {
											isNetDataValid = true;
										}
									} else
										isNetDataValid = true;
								}
							}
							if (isNetDataValid)
								PullHelper.asyncSaveNdData(data, dataFilePath);
						}
						// Marks this delivery as fresh network data, resetting a true value left
						// by the earlier cache delivery in pullCacheNdDataFirst.
						if (pullFlag != null)
							pullFlag.isCache = false;
						obtainMessage(MSG_PULL_DATA, new Enta<T>(ptl, ndData, pullFlag, callable != null ? callable.getPullDataListener() : null))
								.sendToTarget();
					} else
						errorCode = -101;
				} catch (Exception e) {
					errorCode = ECODE_PARSE_DATA_ERROR;
					Log.e(e);
				}
			} else {
				errorCode = ECODE_RESPONES_ERROR;
			}
		}
		// Every failure path ends here with an error message: bad arguments, no login, no network,
		// an empty response, a null parse result or an exception.
		if (errorCode != 0) {
			obtainMessage(MSG_ON_ERROR, new Enta<T>(ptl, errorCode, pullFlag, callable != null ? callable.getPullDataListener() : null)).sendToTarget();
		}
		return ndData;
	}

	/**
	 * 通过网络获取符合网络协议格式的内容
	 * 
	 * @param ptl
	 * @param url
	 *            url地址
	 * @param clazz
	 *            所继承自<code>BaseNdData</code>
	 *            的子类，该方法将新建该Class的实例并对其赋值，最后将该对象返回
	 * @param pullFlag
	 *            拉数据的标记，回调时使用，可不指定
	 * @param dataFilePath
	 *            将会把数据备份到该路径中，可不指定
	 * @param callable
	 *            当拉取成功或失败时由其回调返回，可为null
	 * @param uploadBytesData
	 *            要上传的数据
	 * @return
	 */
	public <T> T getNdData4Post(Protocol ptl, String url, Class<T> clazz, final PullFlag pullFlag, final String dataFilePath,
			final PriorityDataCallable<T> callable, byte[] uploadBytesData) {
		// Same flow as getNdData, except that it POSTs uploadBytesData, saves the bytes on a
		// success state code alone with no ACT span check, and leaves pullFlag.isCache untouched.
		T ndData = null;
		int errorCode = 0;
		if (TextUtils.isEmpty(url) || clazz == null) {
			errorCode = ECODE_ARGS_ERROR;
		} else
			errorCode = checkCondition(ptl);
		if (errorCode == 0) {
			HttpPostDownloadUtils downloadUtils = (HttpPostDownloadUtils) DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.post);
			// The POST utility gets the body and headers before getByteArrays runs, so this
			// request sends them.
			downloadUtils.setUploadBytesData(uploadBytesData);
			downloadUtils.setHttpProperties(PullHelper.getUploadHttpProperty());
			byte[] data = downloadUtils.getByteArrays(url, -1, new DownloadFactory.OnHttpConnectListener() {

				@Override
				public void onConnected(int operateId) {
					mDownloadSessionId = operateId;
				}
			});
			if (data != null && data.length > 0) {
				try {
					ndData = createNdData(data, clazz);
					if (ndData != null) {
						if (!TextUtils.isEmpty(dataFilePath)) {
							boolean isNetDataValid = false;
							if (ndData instanceof BaseNdData) {
								if (((BaseNdData) ndData).stateCode == BaseNdData.RESULT_SUCCSSED) {
									isNetDataValid = true;
								}
							}
							if (isNetDataValid)
								PullHelper.asyncSaveNdData(data, dataFilePath);
						}
						obtainMessage(MSG_PULL_DATA, new Enta<T>(ptl, ndData, pullFlag, callable != null ? callable.getPullDataListener() : null))
								.sendToTarget();
					} else
						errorCode = -101;
				} catch (Exception e) {
					errorCode = ECODE_PARSE_DATA_ERROR;
					Log.e(e);
				}
			} else {
				errorCode = ECODE_RESPONES_ERROR;
			}
		}
		if (errorCode != 0) {
			obtainMessage(MSG_ON_ERROR, new Enta<T>(ptl, errorCode, pullFlag, callable != null ? callable.getPullDataListener() : null)).sendToTarget();
		}
		return ndData;
	}

	/**
	 * 该方法将先拉取本地Cache，然后再拉取网络
	 * 
	 * @param ptl
	 * @param url
	 * @param clazz
	 * @param pullFlag
	 * @param dataFilePath
	 * @param pullDataListener
	 * @param isForcePull
	 * @return
	 */
	public <T> Future<?> pullCacheNdDataFirst(final Protocol ptl, final String url, final Class<T> clazz, final PullFlag pullFlag,
			final String dataFilePath, OnPullDataListener<T> pullDataListener, final boolean isForcePull) {
		// The task first delivers any cached object with isCache set to true. It then goes to the
		// network when isForcePull is set or the file is older than the protocol's span, so the
		// listener may get onPulled twice: cached data first, fresh data second.
		return PriorityHelper.getInstance().getDataExecutor().submit(new PriorityDataCallable<T>(priority, PRIORITY_DATA_HTTP, pullDataListener) {

			@Override
			public T call() throws Exception {
				boolean needToPullData = true;
				T t = getCacheData(ptl, clazz, dataFilePath);
				if (t != null) {
					if (pullFlag != null)
						pullFlag.isCache = true;
					obtainMessage(MSG_PULL_DATA, new Enta<T>(ptl, t, pullFlag, getPullDataListener())).sendToTarget();
					// Span in milliseconds. ACT uses the reply's own NextUpdateTimeSpan in seconds
					// (for example, 120 gives 120000), QT uses DELAY_UPDATE_DATA, and DOM and
					// other replies keep 0, which isOverdue treats as already overdue.
					long updateTime = 0;
					if (ptl == Protocol.ACT && t instanceof SuperByteNdData) {
						SuperByteNdData snd = (SuperByteNdData) t;
						if (snd.NextUpdateTimeSpan > 0)
							updateTime = snd.NextUpdateTimeSpan * 1000;
						else
							updateTime = 0;
					} else if (ptl == Protocol.QT)
						updateTime = DELAY_UPDATE_DATA;

					if (isForcePull || isOverdue(dataFilePath, updateTime)) {
						needToPullData = true;
					} else
						needToPullData = false;
				}
				// Still true when no cache could be read, so a missing or unparsable file always
				// leads to a network fetch.
				if (needToPullData) {
					t = getNdData(ptl, url, clazz, pullFlag, dataFilePath, this);
				}
				return t;
			}
		});

	}

	/**
	 * Same as the latched overload, with no latch.
	 */
	public <T> Future<?> pullNdData(Protocol ptl, final String url, final Class<T> clazz, PullFlag pullFlag, String dataFilePath,
			OnPullDataListener<T> pullDataListener, boolean isForcePull) {
		return pullNdData(ptl, url, clazz, pullFlag, dataFilePath, pullDataListener, isForcePull, null);
	}

	/**
	 * 该方法拉取内容，内容支持缓存<br>
	 * 1 当数据超过时效时会尝试从网络进行拉取<br>
	 * 2 当数据未超过指定时效时，不会从网络拉取最新数据<br>
	 * 
	 * @param ptl
	 * @param url
	 * @param clazz
	 * @param pullFlag
	 * @param dataFilePath
	 * @param pullDataListener
	 * @param isForcePull
	 *            是否强制拉取
	 * @param latch
	 *            等待其计数归零后再进行拉取，可为null
	 * @return
	 */
	public <T> Future<?> pullNdData(final Protocol ptl, final String url, final Class<T> clazz, final PullFlag pullFlag, final String dataFilePath,
			OnPullDataListener<T> pullDataListener, final boolean isForcePull, final CountDownLatch latch) {
		Log.d("url: " + url + "; dataFilePath: " + dataFilePath);
		return PriorityHelper.getInstance().getDataExecutor().submit(new PriorityDataCallable<T>(priority, PRIORITY_DATA_HTTP, pullDataListener) {

			@Override
			public T call() throws Exception {
				boolean needToPullData = true;
				// Blocks the worker until the latch reaches zero, so this task starts only after
				// whatever counts it down.
				if (latch != null) {
					latch.await();
				}
				T t = getCacheData(ptl, clazz, dataFilePath);
				if (t != null) {
					long updateTime = 0;
					if (ptl == Protocol.ACT && t instanceof SuperByteNdData) {
						SuperByteNdData snd = (SuperByteNdData) t;
						if (snd.NextUpdateTimeSpan > 0)
							updateTime = snd.NextUpdateTimeSpan * 1000;
						else
							updateTime = 0;
					} else if (ptl == Protocol.QT)
						updateTime = DELAY_UPDATE_DATA;

					if (isForcePull || isOverdue(dataFilePath, updateTime)) {
						needToPullData = true;
					} else
						needToPullData = false;
					// Unlike pullCacheNdDataFirst, cached data is delivered only when it is fresh
					// and a nonzero span applies. When a fetch follows, the listener hears only
					// the network result, and with a span of 0 the cache is never delivered here.
					if (updateTime != 0)
						if (!needToPullData) {
							obtainMessage(MSG_PULL_DATA, new Enta<T>(ptl, t, pullFlag, getPullDataListener())).sendToTarget();
						}
				}
				if (needToPullData) {
					t = getNdData(ptl, url, clazz, pullFlag, dataFilePath, this);
				}
				return t;
			}
		});

	}

	/**
	 * 获取数据
	 * 
	 * @param ptl
	 * @param url
	 * @param clazz
	 * @param pullFlag
	 * @param dataFilePath
	 * @param pullDataListener
	 * @param uploadBytesData
	 *            要上传的数据
	 * @return
	 */
	public <T> Future<?> pullNdData4Post(Protocol ptl, final String url, final Class<T> clazz, final PullFlag pullFlag, final String filePath,
			OnPullDataListener<T> pullDataListener, final byte[] uploadBytesData) {
		// Runs getNdData4Post on the data executor with no cache lookup; filePath only receives
		// the response bytes.
		return PriorityHelper
				.getInstance()
				.getDataExecutor()
				.submit(
						new PriorityDataCallable<T>(priority, PRIORITY_DATA_HTTP, pullDataListener) {

							@Override
							public T call() throws Exception {
								return getNdData4Post(ptl, url, clazz, pullFlag, filePath, this, uploadBytesData);
							}
						});

	}

	/**
	 * Builds a cache key, hashes it with md5 to form the file name under temp/, and returns null
	 * if anything throws. The key joins the user id (or "__" when there is no session), a fixed
	 * host prefix, the protocol name, the url, the server version, the class's super version,
	 * every public field of pullFlag and the form entries.
	 */
	public String getNdDataPath(Protocol ptl, String url, PullFlag pullFlag, ContentValues form, Class<?> ndDataClazz) {
		String filePath = null;
		try {
			UserSessionInfo sui = SessionManage.getSessionUserInfo();
			StringBuilder builder = new StringBuilder();
			builder.append(sui == null ? "__" : sui.getUserId()).append("http://data.host.example/").append(ptl.name()).append(url);
			builder.append("ver").append("=").append(ApplicationInit.serverVer);
			builder.append("superver").append("=").append(PullHelper.getSuperVersion(ndDataClazz));
			if (pullFlag != null) {
				builder.append(pullFlag.flag);
				// getFields returns public fields, including inherited ones, so flag, isOverdue
				// and isCache all enter the key. flag is appended twice, once raw and once as
				// name=value, and a flag with isCache true yields a different path than the same
				// flag with false.
				Field[] fields = pullFlag.getClass().getFields();
				if (fields != null && fields.length > 0) {
					for (Field field : fields) {
						builder.append(field.getName()).append("=");
						Class<?> clazz = field.getType();
						if (clazz == int.class)
							builder.append(field.getInt(pullFlag));
						else if (clazz == long.class)
							builder.append(field.getLong(pullFlag));
						else if (clazz == float.class)
							builder.append(field.getFloat(pullFlag));
						else if (clazz == char.class)
							builder.append(field.getChar(pullFlag));
						else if (clazz == boolean.class)
							builder.append(field.getBoolean(pullFlag));
						else
							builder.append(field.get(pullFlag));
					}
				}
			}
			if (form != null && form.size() > 0) {
				for (Map.Entry<String, Object> entry : form.valueSet()) {
					if (entry != null) {
						String key = entry.getKey();
						Object value = entry.getValue();
						// Entries with a nickname key, an empty key or a null value are left out,
						// so those values do not split the cache.
						if (!TextUtils.isEmpty(key) && !key.equals(ARG_NICK_NAME) && value != null)
							builder.append(key).append("=").append(value).append(", ");
					}
				}
			}
			Log.d("$$ NdData" + " Name: " + builder);
			String fileName = Utils.md5(builder.toString());
			filePath = StorageUtils.getAbsolutePathIgnoreExist(String.format(PATH_FORMAT_DATA, fileName));
		} catch (Exception e) {
			Log.e(e);
		}
		return filePath;
	}

	/**
	 * 直接从当前线程获取缓存数据<br>
	 * 注：与该类内的其他拉取方法不同
	 * 
	 * @param ptl
	 * @param clazz
	 *            ：NdData or its child class
	 * @param dataFilePath
	 * @return
	 */
	public <T> T getCacheData(Protocol ptl, Class<T> clazz, String dataFilePath) {
		// Synchronous; returns null when the protocol or class is null, when the file yields no
		// bytes, or when parsing fails.
		T t = null;
		if (ptl != null && clazz != null) {
			byte[] data = PullHelper.getNdData(dataFilePath);
			if (data != null && data.length > 0) {
				t = newInstanceByClass(ptl, clazz, data);
			}
		}
		return t;
	}

	/**
	 * 
	 * @param ptl
	 * @param clazz
	 * @param pullFlag
	 * @param dataFilePath
	 * @param forceUseCache
	 *            若过期，则强制使用本地的缓存数据
	 * @param pullDataListener
	 * @return
	 */
	public <T> Future<?> pullCacheData(final Protocol ptl, final Class<T> clazz, final PullFlag pullFlag,
			final String dataFilePath, final boolean forceUseCache, OnPullDataListener<T> pullDataListener) {
		// Runs on the cache executor at cache priority and never touches the network.
		return PriorityHelper.getInstance().getCacheExecutor().submit(new PriorityDataCallable<T>(priority, PRIORITY_DATA_CACHE, pullDataListener) {

			@Override
			public T call() throws Exception {
				boolean isOverdue = false;
				T t = getCacheData(ptl, clazz, dataFilePath);
				if (t != null) {

					long updateTime = 0;
					if (ptl == Protocol.ACT && t instanceof SuperByteNdData) {
						SuperByteNdData snd = (SuperByteNdData) t;
						if (snd.NextUpdateTimeSpan > 0)
							updateTime = snd.NextUpdateTimeSpan * 1000;
						else
							updateTime = 0;
					} else if (ptl == Protocol.QT)
						updateTime = DELAY_UPDATE_DATA;

					// Records staleness on the flag before posting, so the listener can read it
					// from the callback.
					isOverdue = isOverdue(dataFilePath, updateTime);
					if (pullFlag != null) {
						pullFlag.isOverdue = isOverdue;
					}
					// Stale cache is still delivered when forceUseCache is set; otherwise the
					// listener gets onError. The error payload is built with the object
					// constructor and a null value, so its resultCode is 0, the same as for a
					// missing cache.
					if (!isOverdue || forceUseCache)
						obtainMessage(MSG_PULL_DATA, new Enta<T>(ptl, t, pullFlag, getPullDataListener())).sendToTarget();
					else {
						obtainMessage(MSG_ON_ERROR, new Enta<T>(ptl, null, pullFlag, getPullDataListener())).sendToTarget();
					}
				} else
					obtainMessage(MSG_ON_ERROR, new Enta<T>(ptl, null, pullFlag, getPullDataListener())).sendToTarget();
				// The future's value is null whenever stale data was withheld, matching the error
				// callback.
				if (isOverdue && !forceUseCache)
					t = null;
				return t;
			}

		});
	}

	/**
	 * After parsing, QT and ACT fall through into DOM's break, so DOM bytes are never parsed and
	 * yield null. Parse exceptions are logged and also yield null.
	 */
	private <T> T newInstanceByClass(Protocol ptl, Class<T> clazz, byte[] ndBytes) {
		T t = null;
		if (ptl != null && clazz != null) {
			try {
				switch (ptl) {
				case QT:
				case ACT:
					t = createNdData(ndBytes, clazz);
				case DOM:
					break;
				}
			} catch (Exception e) {
				Log.e(e);
			}

		}
		return t;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_PULL_DATA) {
			if (msg.obj != null && msg.obj instanceof Enta) {
				@SuppressWarnings("unchecked")
				Enta<BaseNdData> enta = (Enta<BaseNdData>) msg.obj;

				if (enta.pullDataListener != null && !hasDestroy)
					enta.pullDataListener.onPulled(enta.ndData, enta.flag);
			}
			// Resets the session id after any result, so cancel does not try to abort a finished
			// download.
			mDownloadSessionId = -1;
		} else if (msg.what == MSG_ON_ERROR) {
			if (msg.obj != null && msg.obj instanceof Enta) {
				@SuppressWarnings("unchecked")
				Enta<BaseNdData> enta = (Enta<BaseNdData>) msg.obj;

				if (enta.pullDataListener != null && !hasDestroy)
					enta.pullDataListener.onError(enta.resultCode, enta.flag);
			}
			mDownloadSessionId = -1;
		}
	}

	/**
	 * finish and release both just call cancel.
	 */
	public void finish() {
		cancel();
	}

	/**
	 * 取消掉所有的任务,将不会出现任何回调
	 */
	public void cancel() {
		// Aborts the download whose session id was last recorded and removes queued messages, so
		// nothing still in the queue reaches a listener. The executors are not touched; tasks
		// still running may post new messages later, and destroy is the method that clears
		// executor tasks.
		if (mDownloadSessionId != -1)
			DownloadFactory.cancelDownload(mDownloadSessionId);
		removeMessages(MSG_UPDATE_DATA);
		removeMessages(MSG_PULL_DATA);
		removeMessages(MSG_ON_ERROR);
	}

	public void release() {
		cancel();
	}

	private <T> T createNdData(byte[] ndByte, Class<T> clazz) throws Exception {
		// BaseNdData splits the raw bytes into the JSON text and the state fields. Gson then maps
		// the JSON onto clazz using the custom FormEntity deserializer, and for BaseNdData results
		// the envelope fields are copied onto the object Gson produced. A new Gson is built on
		// every call.
		BaseNdData bnd = new BaseNdData(ndByte);
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(FormEntity.class, new StyleFormDeserializer());
		gsonb.serializeNulls();
		Gson gson = gsonb.create();
		T t = null;
		t = gson.fromJson(bnd.jsonStr, clazz);
		if (t instanceof BaseNdData) {
			((BaseNdData) t).jsonStr = bnd.jsonStr;
			((BaseNdData) t).state = bnd.state;
			((BaseNdData) t).stateCode = bnd.stateCode;
			((BaseNdData) t).stateDescription = bnd.stateDescription;
		}
		return t;
	}

	/**
	 * 超过十分钟之后才不会使用该缓存
	 * 
	 * @param dataFilePath
	 * @return
	 */
	public final boolean isOverdue(String dataFilePath) {
		// Uses DELAY_UPDATE_DATA as the span in milliseconds.
		return isOverdue(dataFilePath, DELAY_UPDATE_DATA);
	}

	public boolean isOverdue(String dataFilePath, long updateSpan) {
		// Overdue unless the path names an existing file modified less than updateSpan
		// milliseconds ago. A file written 90000 ms ago is fresh under a 120000 span and overdue
		// under 60000. A span of 0 makes any file with a past timestamp overdue, and an empty path
		// or a missing file is always overdue.
		boolean isOverdue = true;
		if (!TextUtils.isEmpty(dataFilePath)) {

			File file = new File(dataFilePath);
			if (file.exists()) {
				//超过updateSpan毫秒之后才不会使用该缓存
				if (System.currentTimeMillis() - file.lastModified() < updateSpan)
					isOverdue = false;
			}
		}
		return isOverdue;
	}

}

/*
 * Runs a bound Android service that queues file downloads, saves their state through
 * DownloadDBUtil, and sends progress to a DownloadClient callback and to a notification. On
 * create, entries are loaded from the database into dataArray. Each transfer started through
 * CNetHttpTransfer.netGetFile gets a session id, and the static dataMap maps that id back to its
 * DownloadData, so the MessageHandler listeners registered in onCreate can find the entry for each
 * callback. Bytes are written to the entry's path plus ".temp", which is renamed to the real path
 * when the session completes with status 0. Starting an entry while another is in the downloading
 * state cancels that one first, and cancelType tells the cancel listener whether to requeue or
 * pause the cancelled entry; finishing, failing or pausing an entry starts the first waiting one.
 */
package com.obterix.move.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.db.DownloadDBUtil;
import com.obterix.move.net.netengine.CNetHttpTransfer;
import com.obterix.move.net.netengine.MessageHandler;
import com.obterix.move.util.Log;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 文件下载管理
 * 
 * 
 */
public class DownloadManagerService extends Service {
	/**
	 * Set just before netCancelTransfer so the cancel listener knows why the session ended; the
	 * listener resets it after one handled cancel, so only one pending reason is held at a time.
	 */
	private int cancelType = CANCEL_STATE_NOCANCEL;
	//下载state：
	//-1:未下载
	// 0：正在下载
	// 1：暂停
	// 2：已下载完成
	// 3、等待
	//4、等待开始
	public static final int DOWNLOAD_STATE_UNDOWNLOAD = -1;
	public static final int DOWNLOAD_STATE_DOWNLOAD = 0;
	public static final int DOWNLOAD_STATE_PAUSE = 1;
	public static final int DOWNLOAD_STATE_END = 2;
	/**
	 * startWaitingTask picks the first entry in this state in dataArray order, and addTask writes
	 * new database rows with this state.
	 */
	public static final int DOWNLOAD_STATE_WAIT = 3;
	/**
	 * Set on the entry chosen to start next, before its transfer launches or before the current
	 * one is cancelled; a successful connect callback moves it to DOWNLOAD_STATE_DOWNLOAD.
	 */
	public static final int DOWNLOAD_STATE_WAITFORSTART = 4;
	public static final int DOWNLOAD_STATE_ERROR = 5;// 下载失败

	/**
	 * Values for cancelType; only CANCEL_FOR_WAIT and CANCEL_FOR_PAUSE make the cancel listener
	 * change the entry, the rest just let it drop the session from dataMap.
	 */
	private static final int CANCEL_STATE_NOCANCEL = -1;
	private static final int CANCEL_FOR_DELETE = 1;
	private static final int CANCEL_FOR_WAIT = 2;
	private static final int CANCEL_FOR_PAUSE = 3;
	private static final int CANCEL_FOR_DESTROY = 4;
	public static final int SHOW_NOTIFICATION = 0; 		//需要显示通知
	public static final int UNSHOW_NOTIFICATION = 1; 	//不需要显示通知

	public static final String DOWNLOADDATA_LABEL = "download_data";
	public static final String CODE_DOWNLOAD_DATA = "code_download_data";

	/**
	 * Static, so it is shared by every instance of the service; keyed by the session id returned
	 * from netGetFile, and most listeners do nothing for a session not found here.
	 */
	@SuppressLint("UseSparseArrays")
	private final static HashMap<Integer, DownloadData> dataMap = new HashMap<Integer, DownloadData>();
	/**
	 * Set through the binder's setClient and cleared in onUnbind; each use in this class checks it
	 * for null first.
	 */
	private DownloadClient client;
	/**
	 * All known entries, searched in list order by findDataById and findDataByStatus; finished and
	 * removed entries are taken out, and added ones are appended after startTask runs.
	 */
	private ArrayList<DownloadData> dataArray;
	private MessageHandler handler = new MessageHandler();
	/**
	 * Session id of the last failure toast, so repeated error callbacks for one session show only
	 * one toast.
	 */
	private int mLastToastSessionId = -1;

	@Override
	public void onCreate() {
		Log.i();
		// The update listener below clamps progress to the same 1000 before passing it to the
		// client and the notification.
		CNetHttpTransfer.getInstance().setMaxDownPoint(1000);
		CNetHttpTransfer.getInstance().setSleepTime(0);              //下载每片时的延时毫秒数
		// Cached headers are dropped per session with remoreCacheHeaderFields in the complete
		// listener and all at once in onDestroy.
		CNetHttpTransfer.getInstance().setCacheHeaderFields(true);   //是否缓存下载链接的 header field，用于取得原始文件名或扩展名，之后别忘记清除
		// A null result is replaced by an empty list so the loops below and the binder calls can
		// iterate without a null check.
		dataArray = DownloadDBUtil.getDownloadData(ApplicationInit.baseContext);
		//数据库内容为空
		if (dataArray == null) {
		    dataArray = new ArrayList<DownloadData>();
		}
		//调整已下载的路径
		for (int i = 0; i < dataArray.size(); i++) {
	        String filePath = dataArray.get(i).getPath();
	        if (TextUtils.isEmpty(filePath)) {
	            filePath = dataArray.get(i).prepareFilePath();
                dataArray.get(i).setPath(filePath);
            }
        }
		// On success the entry becomes DOWNLOAD in memory and in the database, which is the state
		// startTask looks for to find the running transfer; any other connect status pauses the
		// entry and shows a connection failure toast.
		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int sessionId, int connectStatus) {
				Log.i("sessionId="+sessionId+",connectStatus="+connectStatus);
				DownloadData data = dataMap.get(sessionId);
				if (data != null) {
					if (connectStatus == DownloadFactory.DownloadUtils.CONNECT_STATUS_SUCCESS) {
						data.setDownloadState(DOWNLOAD_STATE_DOWNLOAD);
						DownloadDBUtil.changeDownloadState(
								ApplicationInit.baseContext, data.getType(),
								data.getId(), data.getDownloadState() + "");
						
						// Wrapped so that an exception from the client does not skip the
						// notification update that follows.
						if (client != null) {
							try {
								client.startItemView(data.getType(), data.getId());
							} catch (Exception e) {
								Log.e(e);
							}
						}
						DownloadNotification.getInstance().setNotification(data);
					} else {
						data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_PAUSE);
						// The literal "1" is the string form of DOWNLOAD_STATE_PAUSE.
						DownloadDBUtil.changeDownloadState(
								ApplicationInit.baseContext, data.getType(),
								data.getId(), "1");
						Toast.makeText(
								DownloadManagerService.this.getBaseContext(),
								DownloadManagerService.this.getText(R.string.common_message_netConnectFail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Integer division keeps the hundreds digit, so for example 503 / 100 = 5 counts as a
		// failure and goes to onDownloadError; 2xx and 3xx codes are only logged.
		handler.setOnHTTPStatusListener(new MessageHandler.OnHTTPStatusListener() {
			@Override
			public void onHTTPStatus(int sessionId, int httpStatus) {
				Log.e("sessionId" + sessionId + ", httpStatus=" + httpStatus);
				// For example, the status is 404, 500, 503 ... ect
				if (httpStatus / 100 == 4 || httpStatus / 100 == 5) {
					DownloadData data = dataMap.get(sessionId);
					onDownloadError(data, DOWNLOAD_STATE_ERROR, sessionId);
				}
			}
		});
		// The reported URL is stored on the entry as its redirection URL; sessions not in dataMap
		// are ignored.
		handler.setOnReDirectListener(new MessageHandler.OnReDirectListener() {
			@Override
			public void onReDirectListener(int sessionId, String oldUrl) {
				Log.i(oldUrl);
				DownloadData data = dataMap.get(sessionId);
				if(data != null) {
					data.setRedirectionUrl(oldUrl);
				}
			}
		});
		// Status 0 is success: the file renaming runs in an AsyncTask's background step, and the
		// state, UI and queue updates run afterwards in onPostExecute on the main thread; any
		// other status goes to onDownloadError.
		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(final int sessionId, int status) {
				final DownloadData data = dataMap.get(sessionId);
				if (data != null) {
					if (status == 0) {
						AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
							}
							@Override
							protected Integer doInBackground(String... params) {
								if (data != null) {
									String path = data.getPath();
									// The transfer wrote to path + ".temp", and renaming that file
									// to the plain path gives the finished file its final name.
									File f = new File(data.getPath());    
									File ftmp = new File(data.getPath() + ".temp");
									ftmp.renameTo(f);
	                                // Example: "/a/get" has no dot (-1), and "/a.b/get" has its
	                                // last separator at 4, after the dot at 2, so both get a new
	                                // path built from the cached response headers; "/a/x.apk"
	                                // keeps its path.
	                                int fileNameIndex = path.lastIndexOf(".");
	                                int lastFolderIndex = path.lastIndexOf(File.separator);
	                                if (fileNameIndex <= 0 || lastFolderIndex > fileNameIndex) {
	                                    //如果上面发现跳转过之后的文件路径有异常（没有扩展名或最后的路径木有文件名），就再重新取一次文件路径更新下
	                                    path = DownloadHelper.getRedirectFilePath(data,
	                                            CNetHttpTransfer.getInstance().getResponseHeaderFields(sessionId));
	                                    // The file just renamed is moved again, and both the
	                                    // database row and the in-memory entry take the new path.
	                                    f.renameTo(new File(path));
	                                    DownloadDBUtil.changeDownloadFilePath(ApplicationInit.baseContext, data.getType(), data.getId(), path);
	                                    data.setPath(path);
	                                }
                                }
                                return null;
                            }
                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                CNetHttpTransfer.getInstance().remoreCacheHeaderFields(sessionId);
								if (data != null) {
									// Saved as END and removed from dataArray, so later id and
									// state lookups no longer match it, while its database row
									// stays.
									data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_END);
									DownloadDBUtil.updateDownloadData(ApplicationInit.baseContext,data);
									if (dataArray != null && dataArray.contains(data)) {
										dataArray.remove(data);
									}
									if (client != null && data != null) {
										try {
											client.deleteItemView(data.getType(), data.getId());
										} catch (Exception e) {
											Log.e(e);
										}
									}
									DownloadNotification.getInstance().delete(data.getId());
									data.downloadFinish();
									if (dataArray != null && handler != null) {
										// Starts the first waiting entry now that this one has
										// finished.
										startWaitingTask(ApplicationInit.baseContext, client, dataArray, handler);
									}
								}
							}
						};
                        task.execute();
					} else {
						onDownloadError(data, status, sessionId);
					}
				}
				// A successful task drops its headers after the background work; every other
				// completed session drops them here.
				if (data == null || status != 0) {
					CNetHttpTransfer.getInstance().remoreCacheHeaderFields(sessionId);
				}
			}
		});
		// Values above 1000 are capped, so 1003 becomes 1000 before it reaches the client and the
		// notification; an exception from either is logged.
		handler.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener() {
			@Override
			public void onProcessUpdate(int sessionId, int process) {
				DownloadData data = dataMap.get(sessionId);
				if (data != null) {
					if (process > 1000) {
                        process = 1000;
                    }
					try {
						if (client != null) {
							client.setProcessView(data.getType(), data.getId(),	process);
						}
						DownloadNotification.getInstance().setProcess(data.getId(),process);
					} catch (Exception e) {
						Log.e(e);
					}
				}
			}
		});
		// Delegates to onDownloadError with the engine's error code, which also decides whether a
		// low storage toast is shown.
		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int sessionId, int errorCode,final Exception errorMsg) {
				DownloadData data = dataMap.get(sessionId);
				onDownloadError(data, errorCode, sessionId);
				Log.e(errorMsg);
			}
		});
		// Runs when a session cancelled through netCancelTransfer ends, and acts according to the
		// cancelType set by whoever requested the cancel.
		handler.setOnProcessCancelListener(new MessageHandler.OnProcessCancelListener() {
			@Override
			public void onProcessCancel(int sessionId) {
				DownloadData data = dataMap.get(sessionId);
				if (data != null) {
					try {
						switch (cancelType) {
						case CANCEL_STATE_NOCANCEL:
							break;
						case CANCEL_FOR_DELETE:
							break;
						// The running entry was cancelled by startTask: it goes back to WAIT, and
						// the first WAITFORSTART entry in dataArray is launched on a new session
						// and registered in dataMap.
						case CANCEL_FOR_WAIT:
							data.setDownloadState(DOWNLOAD_STATE_WAIT);
							DownloadDBUtil.updateDownloadData(ApplicationInit.baseContext, data);
							if (client != null) {
								client.waitItemView(data.getType(), data.getId());
							}
							DownloadData startTask = findDataByStatus(DOWNLOAD_STATE_WAITFORSTART, dataArray);
							if (startTask != null) {
								CNetHttpTransfer.getInstance().setSleepTime(0);
								startTask.setDownloadSessionId(CNetHttpTransfer.getInstance()
										.netGetFile(startTask.getDownloadUrl(),
												startTask.getPath() + ".temp",false, null, handler,
												ApplicationInit.baseContext));
								dataMap.put(startTask.getDownloadSessionId(),startTask);
							}
							break;
						// Saves the pause, updates the UI and starts the first waiting entry, if
						// any.
						case CANCEL_FOR_PAUSE:
							data.setDownloadState(DOWNLOAD_STATE_PAUSE);
							DownloadDBUtil.updateDownloadData(ApplicationInit.baseContext, data);
							if (client != null) {
								client.pauseItemView(data.getType(), data.getId());
							}
							startWaitingTask(ApplicationInit.baseContext,client, dataArray, handler);
							break;
						case CANCEL_FOR_DESTROY:
							break;
						}
					} catch (Exception e) {
						Log.e(e);
					}
					// dataMap is cleaned and cancelType reset only when the entry was found; a
					// cancel for an unknown session leaves cancelType as it was.
					dataMap.remove(sessionId);
					cancelType = CANCEL_STATE_NOCANCEL;
				}
			}
		});
		// The speed argument is stored as the entry's current size and allSize as its total size,
		// both as strings, and both are passed to the client as longs.
		handler.setOnSpeedListener(new MessageHandler.OnSpeedListener() {
			@Override
			public void onSpeedListener(int sessionId, long speed, long allSize) {
				DownloadData data = dataMap.get(sessionId);
				if (data != null) {
					data.setCurrentSize(Long.toString(speed));
					data.setSize(Long.toString(allSize));
					if (client != null) {
						try {
							client.setDownloadSize(data.getType(),
									data.getId(), speed, allSize);
						} catch (Exception e) {
							Log.e(e);
						}
					}
				}
			}
		});
		// 启动时把所有未暂停的任务都置为暂停
		for (DownloadData data : dataArray) {
			// Every state other than PAUSE is rewritten, including END and ERROR rows loaded from
			// the database, so all entries from the last run start out paused.
			if (data != null && data.getDownloadState() != DOWNLOAD_STATE_PAUSE) {
				data.setDownloadState(DOWNLOAD_STATE_PAUSE);
				DownloadDBUtil.updateDownloadData(ApplicationInit.baseContext,data);
			}
		}
	}

	/**
	 * Marks the entry ERROR in memory and in the database, removes its notification and tells the
	 * client; a null entry, such as one for a session missing from dataMap, does nothing.
	 */
	private void onDownloadError(DownloadData failedData, int errorCode, int sessionId) {
	    if (failedData != null) {
	        DownloadNotification.getInstance().delete(failedData.getId());
	        Log.i("Error download url="+failedData.getDownloadUrl());
	        failedData.setDownloadState(DOWNLOAD_STATE_ERROR);
	        DownloadDBUtil.updateDownloadData(ApplicationInit.baseContext, failedData);
            if (client != null) {
                try {
                    client.onItemError(failedData.getType(), failedData.getId());
                } catch (Exception e) {
                    Log.e(e);
                }
            }
            // -7：存储空间不足
            if (errorCode == -7) {
                if (mLastToastSessionId != sessionId) {
                    mLastToastSessionId = sessionId;
                    int where = StorageUtils.hasExternalStorage() ? R.string.space_insufficient_sdcard : R.string.space_insufficient_mem;
                    Toast.makeText(DownloadManagerService.this.getBaseContext(), where, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Only this branch starts the next waiting entry, and only the first time this
                // session fails, because the call sits inside the toast guard.
                if (mLastToastSessionId != sessionId) {
                    mLastToastSessionId = sessionId;
                    Toast.makeText(DownloadManagerService.this.getBaseContext(),
                            failedData.getName()+":"+ getText(R.string.toast_msg_download_index_fail),
                            Toast.LENGTH_SHORT).show();
                    // 下载出错时，需要开始下载一个等待中的下载
                    startWaitingTask(ApplicationInit.baseContext, client, dataArray, handler);
                }
            }
        }
    }

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	// 找第一条WAIT_STATE的下载，即开始下载一个之前等待下载状态的下载任务
	private void startWaitingTask(Context ctx, DownloadClient client, 
			                      ArrayList<DownloadData> dataArray, MessageHandler handler) {
		// Starts the first WAIT entry in dataArray order on a new session and marks it
		// WAITFORSTART until the connect listener sees the connection succeed; nothing happens
		// when no entry is waiting.
		DownloadData startTask = findDataByStatus(DOWNLOAD_STATE_WAIT, dataArray);
		if (startTask != null) {
			CNetHttpTransfer.getInstance().setSleepTime(0);
			int sessionId = CNetHttpTransfer.getInstance().netGetFile(
					startTask.getDownloadUrl(), startTask.getPath() + ".temp",
					false, null, handler, ctx);
			startTask.setDownloadState(DOWNLOAD_STATE_WAITFORSTART);
			startTask.setDownloadSessionId(sessionId);
			dataMap.put(startTask.getDownloadSessionId(), startTask);
		}
	}

	// 将要开始的下载置为WAITFORSTART
	// 如果有正在下载的任务，则取消它（取消回调中将其置为WAIT，再开始WAITFORSTART的下载）
	// 否则直接开始下载
	private void startTask(Context ctx, DownloadClient client, ArrayList<DownloadData> dataArray,
			MessageHandler handler, DownloadData waitForStart, boolean isAddTask) {
		// A null entry, such as an id the binder could not find, does nothing.
		if (waitForStart != null) {
			Log.i("startTask where type=" + waitForStart.getType()+",id=" + waitForStart.getId());
			// Only the first DOWNLOAD entry is checked; if it is the requested entry, nothing
			// changes.
			DownloadData downloadingData = findDataByStatus(DOWNLOAD_STATE_DOWNLOAD, dataArray);
			if (downloadingData == waitForStart) {
				// 已在下载中，继续下载
				return;
			}
			// Marked before the cancel so that the CANCEL_FOR_WAIT branch of the cancel listener
			// finds this entry as the first WAITFORSTART and launches it.
			waitForStart.setDownloadState(DOWNLOAD_STATE_WAITFORSTART);
			if (downloadingData != null) {
				cancelType = CANCEL_FOR_WAIT;
				CNetHttpTransfer.getInstance().netCancelTransfer(
						downloadingData.getDownloadSessionId(), handler);
			} else {
				String path = waitForStart.getPath();
				if (TextUtils.isEmpty(path)) {
				    path = waitForStart.prepareFilePath();
				    waitForStart.setPath(path);
				}
				CNetHttpTransfer.getInstance().setSleepTime(0);
				waitForStart.setDownloadSessionId(CNetHttpTransfer.getInstance()
						.netGetFile(waitForStart.getDownloadUrl(),
								waitForStart.getPath() + ".temp", false, null,
								handler, ctx));
				// Registered under its new session id so the listeners can resolve callbacks for
				// it.
				dataMap.put(waitForStart.getDownloadSessionId(), waitForStart);
				Log.i("startTask path="+waitForStart.getPath() + ".temp");
				Log.i("url=" + waitForStart.getDownloadUrl());
			}
		}
	}

	/***************************************************************************
	 * 
	 * 实现Service接口
	 * 
	 **************************************************************************/
	@Override
	public IBinder onBind(Intent intent) {
		Log.i();
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Dropping the client stops callbacks to an unbound UI; returning false means onRebind is
		// not called for later binds.
		Log.i();
		if (client != null) {
			client = null;
		}
		return false;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		// DOWNLOAD and WAITFORSTART entries are cancelled with CANCEL_FOR_PAUSE and saved as PAUSE
		// right away, and WAIT entries are paused and reported to the client.
		super.onDestroy();
		for (DownloadData data : dataArray) {
			if (data != null) {
			    int status = data.getDownloadState();
			    if (status == DOWNLOAD_STATE_DOWNLOAD || status == DOWNLOAD_STATE_WAITFORSTART) {
			        cancelType = CANCEL_FOR_PAUSE;
			        CNetHttpTransfer.getInstance().netCancelTransfer(data.getDownloadSessionId(), handler);
			        data.setDownloadState(DOWNLOAD_STATE_PAUSE);
			        DownloadDBUtil.updateDownloadData(ApplicationInit.baseContext, data);
			    }
			    if (status == DOWNLOAD_STATE_WAIT) {
			        data.setDownloadState(DOWNLOAD_STATE_PAUSE);
			        DownloadDBUtil.changeDownloadState(ApplicationInit.baseContext, data.getType(), data.getId(), "1");
			        DownloadDBUtil.updateDownloadData(ApplicationInit.baseContext, data);
			        if (client != null) {
			            try {
			                client.pauseItemView(data.getType(), data.getId());
			            } catch (Exception e) {
			                Log.e(e);
			            }
			        }
			    }
			}
		}
		// Runs after the loop so no cached headers remain for sessions cancelled above.
		CNetHttpTransfer.getInstance().clearCacheHeaderFields();
		// dataArray is set to null only when it held entries; an empty list is kept as it is.
		if (dataArray != null && dataArray.size() > 0) {
			dataArray.clear();
			dataArray = null;
		}
		dataMap.clear();
	}

	/***************************************************************************
	 * 
	 * service对UI提供的接口
	 * 
	 **************************************************************************/
	DownloadService.Stub binder = new DownloadService.Stub() {
		@Override
		public void setClient(DownloadClient client)
				throws RemoteException {
			DownloadManagerService.this.client = client;
		}

		@Override
		public void pauseTask(int type, String id) throws RemoteException {
			// Acts on the entry in any state: its stored session id is cancelled and the entry
			// saved as PAUSE at once; if the session is still in dataMap, the CANCEL_FOR_PAUSE
			// branch also starts the next waiting entry.
			final DownloadData downloadingData = findDataById(id,dataArray);
			if (downloadingData != null) {
				cancelType = CANCEL_FOR_PAUSE;
				CNetHttpTransfer.getInstance().netCancelTransfer(
						downloadingData.getDownloadSessionId(), handler);
				downloadingData.setDownloadState(DOWNLOAD_STATE_PAUSE);
				DownloadDBUtil.updateDownloadData(ApplicationInit.baseContext,downloadingData);
				if (client != null) {
					client.pauseItemView(downloadingData.getType(),downloadingData.getId());
				}
			}
		}

		@Override
		public void reStartTask(int type, String id, String path, String url)
				throws RemoteException {
			// Only the id is used to find the entry; type, path and url are not read.
			DownloadData waitForStart = findDataById(id, dataArray);
			startTask(ApplicationInit.baseContext, client, dataArray, handler, waitForStart, false);
		}
        @Override
        public void notifyWaitTask(int type, String id) throws RemoteException {
            Log.d();
            Log.e("notifyWaitTask");
            // Does the same as reStartTask: the entry found by id goes through startTask.
            DownloadData waitForStart = findDataById(id, dataArray);
            startTask(ApplicationInit.baseContext, client, dataArray, handler, waitForStart, false);
        }

		@Override
		public void removeTask(int type, String id) throws RemoteException {
			// A downloading entry is cancelled on a separate thread with CANCEL_FOR_DELETE, which
			// the cancel listener does not act on, and the next waiting entry is started without
			// waiting for the cancel; any found entry is then dropped from dataArray and the
			// database, and its .temp file is deleted.
			final DownloadData removeData = findDataById(id, dataArray);
			if (removeData != null) {
				if (removeData.getDownloadState() == DOWNLOAD_STATE_DOWNLOAD) {
					cancelType = CANCEL_FOR_DELETE;
					new Thread(new Runnable() {
						public void run() {
							CNetHttpTransfer
									.getInstance()
									.netCancelTransfer(
											removeData.getDownloadSessionId(),handler);
						}
					}).start();
					startWaitingTask(ApplicationInit.baseContext, client, dataArray, handler);
				}
				dataArray.remove(removeData);
				DownloadDBUtil.deleteDownloadData(ApplicationInit.baseContext,
						removeData.getType(), removeData.getId(), removeData.getPath());
                File file_tmp = new File(removeData.getPath() + ".temp");
                if (file_tmp != null && file_tmp.exists()) {
                    file_tmp.delete();
                }
				if (client != null) {
					client.deleteItemView(removeData.getType(),	removeData.getId());
				}
			}
		}

		@Override
		public void addTask(IDownloadData idata) throws RemoteException {
			// Locks dataArray while the id check and the append take place, so two addTask calls
			// cannot both miss the same id.
			synchronized (dataArray) {
				if (idata != null) {
					DownloadData data = (DownloadData) idata;
					DownloadData repeateData = findDataById(data.getId(),dataArray);
					if (repeateData != null) {
						// For a known id, the entry already in dataArray is started, not the
						// incoming object.
						startTask(ApplicationInit.baseContext, client,dataArray, handler, repeateData, true);
					} else {
						String path = data.getPath();
                        if (TextUtils.isEmpty(path)) {
                            path = data.prepareFilePath();
                            data.setPath(path);
                        }
						// Only entries arriving as UNDOWNLOAD get a new database row: any old row
						// for the same type and id is deleted first, and the new one is stored
						// with state WAIT and the current time in milliseconds.
						if (data.getDownloadState() == DOWNLOAD_STATE_UNDOWNLOAD) {
						    Log.i("addTask where type="+data.getType()+",id="+data.getId());
							DownloadDBUtil.deleteDownloadData(ApplicationInit.baseContext,data.getType(),data.getId(), data.getPath());
							DownloadDBUtil.insertDownloadData(ApplicationInit.baseContext, data.getType(),data.getId(), path, data.getDownloadUrl(),"0",
									DOWNLOAD_STATE_WAIT + "", null, System.currentTimeMillis() + "", data.getName(), data.getTypeName(), data.getBookId(), 
									data.getMode(),data.getShowNotification(), data.getApkPkg());
						}
						// startTask runs before the append, so its DOWNLOAD lookup cannot return
						// the new entry itself.
						startTask(ApplicationInit.baseContext, client,dataArray, handler, data, true);
						dataArray.add(data);

					}
				}
			}
		}

		@Override
		public boolean isDirUsed(String dirName) throws RemoteException {
			// True when an entry that is downloading, starting, paused or waiting has a type name
			// equal to dirName; finished, failed and undownloaded entries do not count.
			if (dataArray != null) {
				for (int i = 0; i < dataArray.size(); i++) {
					if ((dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_DOWNLOAD
							|| dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_WAITFORSTART
							|| dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_PAUSE
							|| dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_WAIT) && dataArray.get(i).getTypeName().equals(dirName)) {
						return true;
					}
				}
			}
			return false;
		}

	};

	/**
	 * Linear search returning the first entry whose id equals the argument, or null; getId() is
	 * called on each non-null entry, so entries are expected to carry an id.
	 */
	private DownloadData findDataById(String id, ArrayList<DownloadData> dataArray) {
		if (dataArray != null) {
			for (DownloadData data : dataArray) {
				if (data != null && data.getId().equals(id)) {
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first entry in list order with the given state, or null; with several WAIT
	 * entries, the one earliest in dataArray is started first.
	 */
	private DownloadData findDataByStatus(int status,ArrayList<DownloadData> dataArray) {
		if (dataArray != null) {
			for (DownloadData data : dataArray) {
				if (data != null && data.getDownloadState() == status) {
					return data;
				}
			}
		}
		return null;
	}

}

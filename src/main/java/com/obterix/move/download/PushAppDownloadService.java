/*
 * Started service that downloads and installs an APK named by intent extras, showing progress in a
 * custom notification keyed by the download id. When the target .apk already exists and is
 * non-empty, onStart installs it at once. Otherwise an AsyncTask builds the notification and
 * starts an HTTP GET into a ".temp" file, retrying once after an error. Download callbacks post
 * messages to MyHandler on the main looper, which updates the notification, shows toasts, and on
 * success renames the file to ".apk" and installs it. Static maps keyed by id let stopDownloadTask
 * cancel a download, and PackageReceiver launches the app once its package is installed.
 */
package com.obterix.move.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obterix.move.R;
import com.obterix.move.ndaction.NdAction;
import com.obterix.move.net.netengine.CNetHttpTransfer;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;

/**
 * 推送应用下载
 */
public class PushAppDownloadService extends Service {
	public static final String KEY_ID = "key_id";
	public static final String KEY_URL = "key_url";
	public static final String KEY_PACKAGE = "key_package";
	public static final String KEY_HREF = "key_href";
	/**
	 * Maps id to the last shown percent. A key being present marks that id as downloading; it is
	 * removed on success, on failure, on what 0 and on stop.
	 */
	private static SparseIntArray download = new SparseIntArray();
	private static NotificationManager mNotifiManager;
	private Notification mNotification;
	private RemoteViews mRemoteViews;
	private PackageReceiver packageReceiver;
	/**
	 * Package from the most recent start intent, overwritten by each start. PackageReceiver only
	 * launches an app whose package matches it.
	 */
	private String packageName;

	private final String strPath = StorageUtils.getAbsolutePath(
			"temp", StorageUtils.DEFAULT_FILE_SIZE);

	/**
	 * Created in onCreate on the main looper, so callbacks from download threads run their toasts
	 * and notification updates there.
	 */
	private MyHandler myHandler;

	// 开启的任务
	private static SparseArray<AsyncTask<Void, Void, Integer>> downloadTasks = new SparseArray<AsyncTask<Void, Void, Integer>>();

	// 下载的进度sessionId
	private static SparseIntArray downloadSesionId = new SparseIntArray();

	@Override
	public IBinder onBind(Intent intent) {

		// Returns no binder; the service is only used by starting it.
		return null;
	}

	// 显示Toast消息的handler类，用于运行在线程里不显示出Toast消息来
	class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				// what 0 shows a toast and forgets the id, 3 updates progress, 2 handles
				// completion and 4 handles failure.
				switch (msg.what) {
				// 显示出Toast信息错误信息的Toast
				case 0:
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					download.delete(msg.arg1);
					break;
				// 更新进度条
				case 3:
					// The percent is read from the download map, which downloadPropress fills
					// before posting, and not from msg.obj.
					int precent = download.get(msg.arg1);
					mRemoteViews.setTextViewText(R.id.title, msg.getData()
							.getString("name") + "正在下载");
					mRemoteViews.setImageViewResource(R.id.image,
							android.R.drawable.stat_sys_download);
					mRemoteViews.setProgressBar(R.id.progressBar, 100,
							precent, false);
					mRemoteViews.setTextViewText(R.id.precent, precent + "%");
					mNotification.contentView = mRemoteViews;

					mNotification.contentIntent = getIntent(msg.arg1);
					mNotifiManager.notify(msg.arg1, mNotification);
					break;
				// 下载完成
				case 2:
					String href = msg.getData().getString("href");
					if (!TextUtils.isEmpty(href)) {
						request(href);
					}
					mRemoteViews.setTextViewText(R.id.title, msg.getData()
							.getString("name") + "下载完成");
					mRemoteViews.setImageViewResource(R.id.image,
							android.R.drawable.stat_sys_download);
					mRemoteViews.setProgressBar(R.id.progressBar, 100, 100,
							false);
					mRemoteViews.setTextViewText(R.id.precent, "100%");
					mNotification.contentView = mRemoteViews;
					mNotification.contentIntent = getIntent(msg.arg1);
					mNotifiManager.notify(msg.arg1, mNotification);
					// Removing the id lets a later start with the same id download again.
					download.delete(msg.arg1);
					mNotifiManager.cancel(msg.arg1);
					String filePath = (String) msg.obj;
					// On success the ".temp" file is renamed to ".apk" and installed; if the
					// ".temp" file is missing, nothing is installed.
					File srcFile = new File(filePath + ".temp");
					File desFile = new File(filePath + ".apk");
					if (srcFile != null && srcFile.exists()) {
						srcFile.renameTo(desFile);
						installSoftware(filePath + ".apk", strPath);
						mNotifiManager.cancel(msg.arg1);
					}
					break;
				case 4:
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					download.delete(msg.arg1);
					mNotifiManager.cancel(msg.arg1);
					break;
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		myHandler = new MyHandler(Looper.myLooper(), PushAppDownloadService.this);
		packageReceiver = new PackageReceiver();
		// PACKAGE_ADDED broadcasts carry a "package:" data URI, so the filter must declare that
		// scheme to match them.
		IntentFilter mFilter = new IntentFilter(
				"android.intent.action.PACKAGE_ADDED");
		mFilter.addDataScheme("package");
		registerReceiver(packageReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		packageName = null;
		// Unregisters the receiver that onCreate registered.
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);

		// Nothing is done for a null intent; the id defaults to 0 when the extra is absent.
		if (intent != null) {
			final int id = intent.getIntExtra(KEY_ID, 0);
			final String url = intent.getStringExtra(KEY_URL);
			final String href = intent.getStringExtra(KEY_HREF);
			packageName = intent.getStringExtra(KEY_PACKAGE);
			NdAction.Entity entity = NdAction.Entity.parse(url);
			// The download only proceeds when NdAction.Entity.parse accepts the url.
			if (entity != null) {
				String dirPath = Utils.fileNameFilter(strPath);
				String fileName = Utils.md5("");
				// Base path without an extension: ".temp" is added while downloading and ".apk"
				// once finished.
				final String filePath = dirPath + "/" + fileName;
				File file = new File(filePath + ".apk");
				if (file != null && file.exists() && file.length() > 0) {
					installSoftware(filePath + ".apk", strPath);
				} else {
					AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
						@Override
						protected Integer doInBackground(Void... params) {
							int ret = 0;
							// Returns at once if this id is already downloading, so a repeated
							// start creates no second notification or download.
							if (download.indexOfKey(id) != -1) {
								return ret;
							}
							mNotifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							mNotification = new Notification();
							mRemoteViews = new RemoteViews(getPackageName(),
									R.layout.app_dowmload_notification_layout);
							mNotification.icon = android.R.drawable.stat_sys_download;
							mNotification.tickerText = "开始下载";
							mRemoteViews.setTextViewText(R.id.title, "正在下载");
							mRemoteViews.setImageViewResource(R.id.image,
									android.R.drawable.stat_sys_download);
							mRemoteViews.setProgressBar(R.id.progressBar, 100,
									0, false);
							mRemoteViews.setTextViewText(R.id.precent, "0%");
							mNotification.contentView = mRemoteViews;
							mNotification.contentIntent = getIntent(id);
							// Registers the id at 0% before the transfer starts, so a duplicate
							// start arriving meanwhile is skipped.
							download.put(id, 0);
							mNotifiManager.notify(id, mNotification);
							final File tempFile = new File(filePath + ".temp");
							// cancel(true) from stopDownloadTask sets isCancelled, so a stopped
							// task never starts its transfer and its callbacks post nothing.
							if (!isCancelled()){
									DownloadHelper
											.getHttpGetDownloadUtils()
											.download(
													"",
													filePath + ".temp",
													false,
													new DownloadFactory.DownloadCallBack<Integer>() {
														@Override
														public void onConnected(int sessionid) {
															super.onConnected(sessionid);
															// Stores the session so stopDownloadTask can cancel
															// the network transfer.
															downloadSesionId.put(id, sessionid);
														}
														@Override
														public void onFinish(
																Integer status,
																String url) {
															if (!isCancelled()){
																downloadSuccess(filePath,id,"",href);
															}
														}

														@Override
														public void onError(
																int error,
																Exception e) {
															// The first error starts the same download once more
															// with a new callback; only an error on that second
															// attempt calls downloadFail.
															if (!isCancelled()){
																DownloadHelper
																		.getHttpGetDownloadUtils()
																		.download(
																				"",
																				filePath + ".temp",
																				false,
																				new DownloadFactory.DownloadCallBack<Integer>() {
																					@Override
																					public void onConnected(int sessionid) {
																						super.onConnected(sessionid);
																						downloadSesionId.put(id, sessionid);
																					}
																					@Override
																					public void onFinish(Integer status,String url) {
																						if (!isCancelled()){
																							downloadSuccess(filePath,id,"",href);
																						}
																					}
	
																					@Override
																					public void onError(int errorCode,Exception e) {
																						if (!isCancelled()){
																							downloadFail(id, "",tempFile);
																						}
																					}
	
																					@Override
																					public void onPropress(int propress) {
																						if (!isCancelled()){
																							// Only progress values divisible by 10 are posted,
																							// divided by 10: 550 shows 55% and 555 is skipped.
																							if (propress % 10 == 0) {
																								downloadPropress(id,propress / 10,"");
																						    }
																						}
																					}
																				},
																				-1);
															}
														}

														@Override
														public void onPropress(int propress) {
															if (!isCancelled()){
																if (propress % 10 == 0) {
																	downloadPropress(id,propress / 10,"");
															    }
															}
														}
													}, -1);
								}
							return ret;
						}

						@Override
						protected void onPostExecute(Integer result) {
						}
					};
					// The task is stored under its id after it starts, so stopDownloadTask can
					// find it.
					task.execute();
					downloadTasks.put(id, task);
				}
			}
		}
	}

	/**
	 * Using the id as the request code gives each download its own PendingIntent, and
	 * FLAG_UPDATE_CURRENT replaces its extras with the latest id.
	 */
	private PendingIntent getIntent(int id) {
		Intent mIntent = new Intent();
		mIntent.setComponent(new ComponentName(getPackageName(),
				DownloadAppDialogActivity.class.getName()));
		mIntent.putExtra("id", id);
		return PendingIntent.getActivity(
				PushAppDownloadService.this, id, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void downloadSuccess(String filePath, int id, String name,
			String href) {
		// what 2 carries the base file path as obj, with the name and href in the bundle.
		Message msg = myHandler.obtainMessage(2, filePath);
		msg.arg1 = id;
		Bundle data = new Bundle();
		data.putString("name", name);
		data.putString("href", href);
		msg.setData(data);
		myHandler.sendMessage(msg);
	}

	private void downloadPropress(int id, int precent, String name) {
		// Stores the percent before posting, because the handler reads it from this map.
		download.put(id, precent);
		Message msg = myHandler.obtainMessage(3, precent);
		Bundle data = new Bundle();
		data.putString("name", name);
		msg.setData(data);
		msg.arg1 = id;
		myHandler.sendMessage(msg);
	}

	/**
	 * 下载失败
	 */
	public void downloadFail(int id, String name, File tempFile) {
		// Deletes the partial ".temp" file so a later start does not reuse it.
		if (tempFile != null && tempFile.exists() && tempFile.isFile()) {
			tempFile.delete();
		}
		// what 4 shows the failure toast and removes the notification and the id.
		Message msg = myHandler.obtainMessage(4, name + "下载失败！");
		msg.arg1 = id;
		myHandler.sendMessage(msg);
	}

	public class PackageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// The data string has the form "package:<name>", so substring(8) drops the
				// 8-character "package:" prefix.
				String package_name = intent.getDataString().substring(8);
				if (package_name.equals(packageName)) {
					Intent mIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
					if (mIntent != null) {
						startActivity(mIntent);
					}
				}
			}
		}
	}

	private void installSoftware(String apkFilePath, String tempPath) {
		Utils.installApp(PushAppDownloadService.this, apkFilePath);
	}

	private void request(String href) {
	}

	/**
	 * 停止任务
	 */
	public static void stopDownloadTask(int id) {
		// Does nothing for an unknown id. Otherwise it interrupts the task, cancels the network
		// session if one was recorded, forgets the progress and removes the notification.
		if (downloadTasks != null && downloadTasks.indexOfKey(id) != -1) {
			downloadTasks.get(id).cancel(true);
			downloadTasks.remove(id);
			if (downloadSesionId != null && downloadSesionId.indexOfKey(id) != -1) {
				CNetHttpTransfer.getInstance().netCancelTransfer(downloadSesionId.get(id), null);
				downloadSesionId.delete(id);
			}
			if (download != null) {
				download.delete(id);
			}
			mNotifiManager.cancel(id);
		}
	}
}

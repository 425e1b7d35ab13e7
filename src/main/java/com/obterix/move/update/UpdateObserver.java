/*
 * Checks a remote service for a newer build and takes the user through installing it.
 * fetchOnThread queries the service on a background thread, fetchUpdateInfo parses the XML reply,
 * and the result is posted back through this Handler to showUpdateTip. That method either resumes
 * an unfinished download tracked in the download database or shows a dialog whose confirm button
 * installs a finished APK or opens the download panel. The isAutoUpdate field set by fetchOnThread
 * decides whether the persisted no-hint choice from UpdateHelper can suppress that dialog.
 */
package com.obterix.move.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obterix.move.ApplicationInit;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.db.DownloadDBUtil;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.download.DownloadData;
import com.obterix.move.download.DownloadFactory;
import com.obterix.move.download.DownloadHelper;
import com.obterix.move.download.NewDownloadPanel;
import com.obterix.move.util.DomUtils;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateObserver extends Handler {
	private Activity activity = null;
	private boolean isAutoUpdate = false;
	private boolean showToast;
	private boolean showHint;
	public static boolean hasUpdate = false;
	
	/**
	 * Returns null when activity is null, so callers must check the result before calling
	 * fetchOnThread.
	 */
	public static UpdateObserver newInstance(Activity activity, boolean showToast, boolean showHint) {
    	if (activity != null) {
    		return new UpdateObserver(activity, showToast, showHint);
    	}
    	return null;
    }

	private UpdateObserver(Activity activity, boolean showToast, boolean showHint) {
		this.activity = activity;
		this.showHint = showHint;
		this.showToast = showToast;
	}

	public void destory() {

	}

	private void showToast(final String s, final boolean show) {
		ToastHelper.longToastText(!show ? "" : s);
	}

	/**
	 * The spinner appears only when show is true and the activity is a BaseActivity; otherwise the
	 * posted runnable does nothing.
	 */
	private void showWait(final boolean show) {
		post(new Runnable() {
			@Override
			public void run() {
				if (activity != null && activity instanceof BaseActivity) {
					if (show)
						((BaseActivity) activity).showWaiting(1);
				}
			}
		});

	}

	private void hideWait(final boolean show) {
		post(new Runnable() {
			@Override
			public void run() {
				if (activity != null && activity instanceof BaseActivity) {
					if (show)
						((BaseActivity) activity).hideWaiting();
				}
			}
		});
	}

	private void showUpdateTip(final UpdateInfo info, final boolean isAutoUpdate) {
		post(new Runnable() {
			@Override
			public void run() {
				if (info != null)
					showUpdateTip(info);
			}
		});
	}

	/**
	 * Without external storage the package has nowhere to be saved, so this stops after the
	 * card-missing toast.
	 */
	public void showUpdateTip(final UpdateInfo info) {
		if(!StorageUtils.hasExternalStorage()){
			showToast(ApplicationInit.baseContext.getString(R.string.common_cardIsNotExist), showToast);
			return;
		}
		
		if (info != null) {
			final String fileUrl = info.getFileUrl();
			String content = info.getContent();

			if (TextUtils.isEmpty(fileUrl)) {
				return;
			}

			final DownloadData data = new DownloadData();
			data.setName(FileUtil.getFileName(fileUrl, "/"));
			data.setDownloadUrl(fileUrl);
			data.setType(1);
			
			if (data.getType() == 1) {
				data.setTypeName(ApplicationInit.baseContext.getString(R.string.label_install_immediately));
			}
			data.setInstallState(1);
			SQLiteDatabase db = ApplicationInit.baseContext.openOrCreateDatabase(DownloadDBUtil.DATABASE_NAME, Context.MODE_PRIVATE, null);
			DownloadDBUtil.initDownloadManagerDB(ApplicationInit.baseContext, db);

			String tempFilePath = data.prepareFilePath();
			if (!TextUtils.isEmpty(fileUrl)) {
				String postfix = DownloadHelper.getRedirectUrlPostfix(fileUrl, data.getType());
				if (!TextUtils.isEmpty(postfix)) {
					// append the redirect postfix only when the file name has no extension
					int dotIndex = tempFilePath.lastIndexOf('.');
					int separatorIndex = tempFilePath.lastIndexOf(File.separator);
					// A dot before the last separator belongs to a directory, not the file: for
					// "/a/b.c/pkg" the dot is at 4 and the separator at 6, so the postfix is
					// appended.
					if (dotIndex < 0 || dotIndex < separatorIndex) {
						tempFilePath = tempFilePath + postfix;
					}
				}
			}
			final String filePath = tempFilePath;

			// The id joins the type prefix, file name and version, e.g. "app.apk" with "2.1" gives
			// "1_app.apk2.1", so each version gets its own download record.
			data.setId("1_" + data.getName() + info.getUpdateVer());
			final int state = DownloadDBUtil.getDownloadState(ApplicationInit.baseContext, data.getType(), data.getId(), data.getPath());
			// A download that is already running, paused or waiting is resumed instead of showing
			// the dialog again.
			if (state == DownloadDBUtil.DOWNLOAD_STATE_DOWNLOAD || state == DownloadDBUtil.DOWNLOAD_STATE_PAUSE || state == DownloadDBUtil.DOWNLOAD_STATE_WAIT) {
				DownloadHelper.reStartDownloadTask(activity, data);
				showToast(ApplicationInit.baseContext.getString(R.string.magazine_download_label), showToast);
			} else {
				if (activity != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					View view = View.inflate(activity, R.layout.layout_update,
							null);
					TextView detail = (TextView) view.findViewById(R.id.detail);
					detail.setScrollContainer(true);
					content = !TextUtils.isEmpty(content) ? content
							: ApplicationInit.baseContext.getString(R.string.upgrade_hint);
					detail.setText(Html.fromHtml(content));

					View checkHint = view.findViewById(R.id.check_hint);
					checkHint.setSelected(UpdateHelper.getCheckNoHint());
					checkHint.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Flips the selection and persists it at once, so the choice holds
							// even if the dialog is then dismissed with the other button.
							boolean isSelected = !v.isSelected();
							v.setSelected(isSelected);
							UpdateHelper.setCheckNoHint(isSelected);
						}
					});
					checkHint.setVisibility(showHint ? View.VISIBLE : View.GONE);

					builder.setView(view);
					builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null)
								dialog.dismiss();
							// A finished download is installed from the new_version file name
							// inside the folder of filePath, not from filePath itself; any other
							// state hands the data to the download panel.
							if (state == DownloadDBUtil.DOWNLOAD_STATE_END) {
								Utils.installApp(activity, redirectPath(getFatherPath(filePath)));
							} else {
								data.setName(activity.getString(R.string.new_version));
								showShelfUpdateTip(data);
							}
						}
					});

					builder.setNegativeButton("稍后", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null)
								dialog.dismiss();
						}
					});
					// Automatic checks respect the persisted no-hint choice, while manual checks
					// show the dialog whenever the activity is not finishing. hasUpdate is set
					// either way.
					if (isAutoUpdate) {
						if (activity != null && !activity.isFinishing() && !UpdateHelper.getCheckNoHint())
							builder.show();
					} else {
						if (activity != null && !activity.isFinishing())
							builder.show();
					}
					hasUpdate = true;
				}
			}
		}
	}
	
	private void showShelfUpdateTip(DownloadData data) {
		if (activity != null) {
			Intent downloadPanelIntent = new Intent(activity, NewDownloadPanel.class);
			downloadPanelIntent.putExtra("download_data", data);
			activity.startActivity(downloadPanelIntent);
		}
	}
	
	/**
	 * Stored before the thread starts because showUpdateTip reads this field, not its own
	 * argument, when deciding whether the no-hint choice applies.
	 */
	public void fetchOnThread(final boolean isAutoUpdate) {
		this.isAutoUpdate = isAutoUpdate;
		showWait(showToast);
		new Thread() {
			@Override
			public void run() {
				super.run();

				UpdateInfo info = fetchUpdateInfo();
				// Result code 0 with a file URL means an update is available. Code 0 without a URL
				// means the client is current, and the server's content, when present, replaces
				// the default toast text.
				if (info != null
						&& info.getResultCode() == 0) {
					if (!TextUtils.isEmpty(info.getFileUrl())) {
						hideWait(showToast);
						showUpdateTip(info, isAutoUpdate);
					} else {
						hideWait(showToast);
						String msg = ApplicationInit.baseContext.getString(R.string.softUpdate_label_alreadyLast,
										ApplicationInit.clientVer);
						if (!TextUtils.isEmpty(info.getContent())) {
							msg = info.getContent();
						}
						showToast(msg, showToast);
					}
				} else {
					// Any nonzero result code, including the default 1 from fetchUpdateInfo, is
					// reported as a failed check.
					hideWait(showToast);
					String msg = ApplicationInit.baseContext.getString(R.string.softUpdate_label_UpdateFail);
					if (!TextUtils.isEmpty(info.getContent())) {
						msg = info.getContent();
					}
					showToast(msg, showToast);
				}
			}
		}.start();
	}

	private UpdateInfo fetchUpdateInfo() {
		// Starts as a failure and switches to 0 only when the reply's status/code is "0" and the
		// return-data fields have been read without an exception.
		UpdateInfo result = new UpdateInfo();
		result.setResultCode(1);

		if (activity != null) {
			String url = getAppUpdateUrl(activity);
			Document doc = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).getDocument(url, -1);

			if (doc != null && doc.getDocumentElement() != null) {
				Element ele = doc.getDocumentElement();
				String code = DomUtils.getElementText(ele, "status/code");
				if (!TextUtils.isEmpty(code) && code.equals("0")) {
					try {
						result.setFileUrl(DomUtils.getElementText(ele, "data/returndata/filelist/file"));
						result.setContent(DomUtils.getElementText(ele, "data/returndata/content"));
						result.setUpdateVer(DomUtils.getElementText(ele, "data/returndata/version"));
						result.setResultCode(0);
					} catch (Exception e) {
						Log.e(e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Builds a GET query from a fixed mt value, the client version, the package name and the
	 * channel id; only the channel id is URL-encoded.
	 */
	public static String getAppUpdateUrl(Context context) {
		StringBuffer sb = new StringBuffer(
				"http://au.update-service.example/Api.ashx?");
		sb.append("mt=");
		sb.append("4");
		sb.append("&version=");
		sb.append(ApplicationInit.clientVer);
		sb.append("&packageid=");
		sb.append(context.getPackageName());
		sb.append("&channelid=");
		sb.append(URLEncoder.encode(ApplicationInit.chl));
		return sb.toString();
	}
	
	/**
	 * Keeps everything up to and including the last '/': "/x/y/app.apk" becomes "/x/y/". With no
	 * slash, last + 1 is 0 and the path comes back unchanged.
	 */
	private String getFatherPath(String tempPath) {
		String temp = tempPath;
		if (!TextUtils.isEmpty(temp)) {
			int last = temp.lastIndexOf('/');
			if (last + 1 > 0) {
				temp = temp.substring(0, (last + 1));
			}
		}
		return temp;
	}
	
	/**
	 * Gives null for an empty folder; otherwise the folder, followed by the new_version string and
	 * ".apk".
	 */
	private String redirectPath(String fatherPath){
		return TextUtils.isEmpty(fatherPath) ? null : fatherPath + activity.getString(R.string.new_version) + ".apk";
	}
}

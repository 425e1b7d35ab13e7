/*
 * Asks the user to confirm cancelling a download, shown as a dialog in an activity whose window is
 * 85% of the display width. Intent extras supply the app tag, download type, task id and install
 * path. On confirm it deletes the task's notification, removes the task from the bound
 * DownloadService, deletes its database record, stops the push download for the tag, and then
 * finishes. The service is bound in onResume and unbound in onDestroy. If confirm is pressed with
 * a task id before the service has connected, pendingCancel defers the same cleanup to the
 * connection callback.
 */
package com.obterix.move.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.obterix.move.R;
import com.obterix.move.db.DownloadDBUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.ServiceManager;

public class DownloadAppDialogActivity extends Activity {
	private int id;//应用tag
	private int type;//dowanload类型
	private String idstr;//下载的taskid
	private String path;//安装默认路径
	private DownloadService downloadService = null;
	/**
	 * Guards the bind, because onResume runs on every resume and would otherwise bind repeatedly.
	 */
	private boolean isConnect;
	private boolean pendingCancel;
	private ServiceConnection connection = new DownloadServiceConnection() {
		@Override
		public void onConnectedListener() {
			try {
				downloadService = getService();
			} catch (Exception e) {
				Log.e(e);
			}
			// Only the confirm button sets pendingCancel, and only when the service was not yet
			// connected; it is cleared before the cleanup runs so that work happens once.
			if (pendingCancel && downloadService != null) {
				pendingCancel = false;
				finishPendingCancel();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Display display = this.getWindowManager().getDefaultDisplay();
		final WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// For example, a 1080 px wide display gives a window width of (int)(1080 × 0.85) = 918 px.
		params.width = (int) (display.getWidth() * 0.85f);
		this.getWindow().setAttributes(params);
		id = this.getIntent().getIntExtra("id", 0);
		type = this.getIntent().getIntExtra("type",0);
		idstr = this.getIntent().getStringExtra("idstr");
		path = this.getIntent().getStringExtra("path");
		// Dialog id 0 is the confirmation built in onCreateDialog.
		showDialog(0);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			builder.setMessage("是否取消下载？").setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The dialog closes but the activity stays open until the service
							// connects and finishPendingCancel finishes it.
							if(!TextUtils.isEmpty(idstr) && downloadService == null){
								pendingCancel = true;
								dialog.dismiss();
								return;
							}
							// With an empty task id, the task cleanup is skipped and only the push
							// download task is stopped.
							if(!TextUtils.isEmpty(idstr)){
								try{
									DownloadNotification.getInstance().delete(idstr);
									downloadService.removeTask(type,idstr);		
		
									DownloadDBUtil.deleteDownloadData(DownloadAppDialogActivity.this,type,idstr,path);	
								
								}catch(Exception e){
									Log.e(e);
								}
							}
							// The qualified field is needed because the click parameter named id
							// shadows the activity's app tag.
							PushAppDownloadService.stopDownloadTask(DownloadAppDialogActivity.this.id);
							dialog.dismiss();
							DownloadAppDialogActivity.this.finish();
						}
					 }
					).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							DownloadAppDialogActivity.this.finish();
						}
					});
			dialog = builder.create();
			break;
		default:
			// Any other dialog id falls back to the platform default.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		connectService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		disConnectService();
	}
	
	/**
	 * Repeats the confirm-button cleanup for the deferred case and is reached only once
	 * downloadService is non-null.
	 */
	private void finishPendingCancel() {
		try{
			DownloadNotification.getInstance().delete(idstr);
			downloadService.removeTask(type,idstr);
			DownloadDBUtil.deleteDownloadData(this,type,idstr,path);
		}catch(Exception e){
			Log.e(e);
		}
		PushAppDownloadService.stopDownloadTask(id);
		finish();
	}

	private void connectService() {
		if(!isConnect){
			ServiceManager.getInstance().bindService(
					getApplicationContext(), DownloadManagerService.class,
					null, connection, Context.BIND_AUTO_CREATE, true);
			isConnect = true;
		}
	}
	
	private void disConnectService() {
		if(isConnect){
			// 如果有下载任务，则保持不结束service
			ServiceManager.getInstance().unbindService(getApplication(),
					DownloadManagerService.class, connection,
					!DownloadDBUtil.hasDownloading());
			// Reset after unbinding so the guard matches the real binding state.
			isConnect = false;
		}
	}
}

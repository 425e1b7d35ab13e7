/*
 * Activity shown as a dialog at 85% of screen width that tracks one download passed in the intent
 * under "download_data". Each time it resumes it binds DownloadManagerService; once connected it
 * registers its DownloadClient stub and adds the task. The service then calls back into the stub
 * to move the progress bar or close the panel. The cancel button asks the service to remove the
 * task, and the other button hands the download to the background and closes. The binding is
 * released on every pause, passing along whether any download is still running.
 */
package com.obterix.move.download;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.db.DownloadDBUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.ServiceManager;

public class NewDownloadPanel extends BaseActivity {
	/**
	 * The download this panel tracks. The client callbacks ignore events whose type and id differ
	 * from it.
	 */
	private DownloadData data = null;
	/**
	 * Null until the connection callback runs. The cancel button just closes the panel while it is
	 * still null.
	 */
	private DownloadService downloadService = null;
	private TextView progressText;
	private ProgressBar progressBar;
	/**
	 * Keeps bind and unbind paired across resume and pause, so a repeated resume does not bind
	 * twice.
	 */
	private boolean isConnect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_progress);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Makes the window 85% of the display width, e.g. 1080 px gives 918 px.
		lp.width = (int) (display.getWidth() * 0.85F);
		getWindow().setAttributes(lp);

		data = getIntent().getParcelableExtra("download_data");
		// Marks the task UNSHOW_NOTIFICATION before onConnectedListener adds it to the service.
		data.setShowNotification(DownloadManagerService.UNSHOW_NOTIFICATION);

		TextView title = (TextView) findViewById(R.id.alertTitle);
		title.setText(R.string.loading_text);

		progressBar = (ProgressBar) findViewById(R.id.pgb_common);
		progressBar.setVisibility(View.VISIBLE);

		progressText = (TextView) findViewById(R.id.tv_common_notice);
		progressText.setText(R.string.percent_zero);

		TextView btn_left = (TextView) findViewById(R.id.btn_cancle);
		btn_left.setText(R.string.label_cancel_download);
		btn_left.setOnClickListener(listener);

		TextView btn_right = (TextView) findViewById(R.id.btn_ok);
		btn_right.setText(R.string.label_download_background);
		btn_right.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding on every resume means the connection callback, and with it addTask, runs again
		// each time the panel returns to the foreground.
		connectService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		disConnectService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void enterAnimation() {
		// Zero resources open the panel with no transition animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// Hands the task to background download through DownloadDBUtil, then closes; the
				// unbind happens in onPause.
				DownloadDBUtil.downloadBackground(data);
				finish();
				break;
			case R.id.btn_cancle:
				try {
					if (downloadService != null) {
						// The panel is not finished here; it closes when the service reports
						// deleteItemView for this same type and id.
						downloadService.removeTask(data.getType(), data.getId());
					} else {
						finish();
					}
				} catch (RemoteException e) {
					Log.e(e);
				}
				break;
			default:
				break;
			}
		}
	};

	private ServiceConnection connection = new DownloadServiceConnection() {
		@Override
		public void onConnectedListener() {
			try {
				downloadService = getService();
				// The client is registered before addTask, so this panel is already the receiver
				// of callbacks when the task starts.
				downloadService.setClient(client);
				downloadService.addTask(data);
			} catch (RemoteException e) {
				Log.e(e);
			}
		}
	};

	private void connectService() {
		if (!isConnect) {
			ServiceManager
					.getInstance()
					.bindService(getApplicationContext(),
							DownloadManagerService.class, null, this.connection,
							Context.BIND_AUTO_CREATE, true);
			isConnect = true;
		}
	}

	private void disConnectService() {
		if (isConnect) {
			ServiceManager.getInstance().unbindService(getApplication(),
					DownloadManagerService.class, this.connection,
					!DownloadDBUtil.hasDownloading());
			isConnect = false;
		}
	}

	private DownloadClient.Stub client = new DownloadClient.Stub() {

		@Override
		public void setProcessView(int type, String id, int process)
				throws RemoteException {
			if (data == null || data.getId() == null) {
				return;
			}
			if (data.getType() == type && data.getId().equals(id)) {
				// process is in tenths of a percent: 537 becomes 53.7, the bar gets (int) 53 and
				// the text shows "53.7%".
				float progress = (process) / 10.f;
				progressBar.setProgress((int) progress);
				progressText.setText(progress + "%");
			}
		}

		@Override
		public void pauseItemView(int type, String id) throws RemoteException {
			// Closes the panel for any paused task, without comparing type or id.
			finish();
		}

		@Override
		public void onItemError(int type, String id) throws RemoteException {
			// An error is handled like a pause, so it also closes the panel.
			pauseItemView(type, id);
		}

		@Override
		public void startItemView(int type, String id) throws RemoteException {

		}

		@Override
		public void setDownloadRateView(int type, String id, long rate)
				throws RemoteException {
		}

		@Override
		public void waitItemView(int type, String id) throws RemoteException {
		}

		@Override
		public void deleteItemView(int type, String id) throws RemoteException {
			if (data == null || data.getId() == null) {
				return;
			}
			// Closes only when the deleted task is the one shown, which completes the cancel flow
			// started by the cancel button.
			if (data.getType() == type && data.getId().equals(id)) {
				finish();
			}
		}

		@Override
		public void setDownloadSize(int type, String id, long downloadedSize, long totalSize) throws RemoteException {
			
		}

		@Override
		public void notifyDataView() throws RemoteException {
			
		}

	};
}

/*
 * Covers two paths that show a download notification. The first test goes from the About screen's
 * update offer through the download panel to a background download, reads the progress out of the
 * notification's RemoteViews, and then follows its content intent to DownloadAppDialogActivity to
 * confirm a cancel. The second test starts PushAppDownloadService directly and also checks that a
 * package already saved is installed at once. setUp binds a Robolectric-built
 * DownloadManagerService so that the app's bindService calls reach it, and tearDown resets the
 * chunk delay and destroys the service.
 */
package com.obterix.move.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obterix.move.AboutActivity;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.db.DownloadDBUtil;
import com.obterix.move.server.ServerStore;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Download notifications: the update's progress and its cancel dialog; an app package pushed to the user. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {

	private ServerStore store;
	private ServiceController<DownloadManagerService> service;
	private final Application app = RuntimeEnvironment.getApplication();
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		store = AppRun.server().getStore();
		AppRun.reset();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the system's part: binding DownloadManagerService reaches this instance's binder
		service = Robolectric.buildService(DownloadManagerService.class).create();
		// Robolectric does not start a real service on bindService; this maps the component to the
		// binder of the instance built above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadManagerService.class),
				service.get().onBind(new Intent(app, DownloadManagerService.class)));
	}

	@After
	public void tearDown() {
		// The chunk delay lives in the shared store, so it is set back to 0 for the next test.
		store.downloadChunkDelayMs = 0;
		service.destroy();
	}

	private String shown(Notification notification, int id) {
		// contentView is a RemoteViews; inflating it into a throwaway FrameLayout lets its text be
		// read back.
		View view = notification.contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theUpdateDownloadShowsItsProgressAndItsNotificationCancelsIt() throws Exception {
		// 600 KB sent with 40 ms between chunks keeps the download running long enough to be seen
		// partway through.
		store.downloadFiles.put("/apk/move-2.0.apk", new byte[600 * 1024]);
		store.offeredFile = "/apk/move-2.0.apk";
		store.offeredVersion = "2.0";
		store.offeredContent = "新版本";
		store.downloadChunkDelayMs = 40;
		Activity about = AppRun.open(new Intent(app, AboutActivity.class));
		about.findViewById(R.id.panel_new_version).performClick();
		AppRun.settle(1500);
		Dialog offer = ShadowDialog.getLatestDialog();
		AppRun.findText(offer.getWindow().getDecorView(), "立即更新", true).performClick();
		// Tapping 立即更新 starts the panel activity without opening it, so the test takes that intent
		// and opens the activity itself.
		Intent panelIntent = shadowOf(app).getNextStartedActivity();
		// The DownloadData in the extra supplies the id, type and file path that are checked
		// later.
		DownloadData data = panelIntent.getParcelableExtra("download_data");
		Activity panel = AppRun.open(panelIntent);
		AppRun.settle(300);
		// "后台下载": the panel closes and the download goes on under a notification
		panel.findViewById(R.id.btn_ok).performClick();
		assertTrue(panel.isFinishing());
		AppRun.settle(1000);

		// The notification is posted under the hashCode of the download id.
		Notification shownNote = shadowOf(notifications).getNotification(data.getId().hashCode());
		assertNotNull("the download shows a notification", shownNote);
		assertEquals(data.getName(), shown(shownNote, R.id.title));
		String percent = shown(shownNote, R.id.precent);
		// The text must be digits followed by % and must not be 100%, which proves it was read
		// mid-download.
		assertTrue(percent, percent.matches("\\d+%") && !percent.equals("100%"));

		// its click asks whether to cancel; confirming removes the task and the notification
		Intent click = shadowOf(shownNote.contentIntent).getSavedIntent();
		assertEquals(DownloadAppDialogActivity.class.getName(), click.getComponent().getClassName());
		Activity ask = AppRun.open(click);
		AppRun.settle(200);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(1500);
		assertTrue(ask.isFinishing());
		assertNull(shadowOf(notifications).getNotification(data.getId().hashCode()));
		// Once the cancel is confirmed, the stored state reads -1 and the partial file is gone.
		assertEquals(-1, DownloadDBUtil.getDownloadState(app, data.getType(), data.getId(), data.prepareFilePath()));
		assertFalse(new File(data.prepareFilePath()).exists());
		about.finish();
	}

	/**
	 * A pushed app package: its notification starts at 0% and its click cancels the task; a
	 * package already saved (under md5("") in temp/, where the service keeps it) is installed at once.
	 */
	@Test
	public void aPushedAppPackageShowsItsNotificationThatCancelsItAndASavedOneIsInstalled() throws Exception {
		Intent start = new Intent(app, PushAppDownloadService.class);
		start.putExtra(PushAppDownloadService.KEY_ID, 7);
		start.putExtra(PushAppDownloadService.KEY_URL, "xaction:aspx(http://dl.moveapp.example/apk/other.apk)");
		start.putExtra(PushAppDownloadService.KEY_PACKAGE, "com.example.other");
		ServiceController<PushAppDownloadService> push = Robolectric.buildService(PushAppDownloadService.class, start).create();
		// onStart is called directly because create on the controller only runs onCreate and does
		// not deliver the start intent.
		push.get().onStart(start, 1);
		AppRun.settle(300);
		Notification started = shadowOf(notifications).getNotification(7);
		assertNotNull(started);
		assertEquals("开始下载", String.valueOf(started.tickerText));
		assertEquals("0%", shown(started, R.id.precent));

		Intent click = shadowOf(started.contentIntent).getSavedIntent();
		assertEquals(DownloadAppDialogActivity.class.getName(), click.getComponent().getClassName());
		// The notification id 7 is passed to the dialog as the "id" extra.
		assertEquals(7, click.getIntExtra("id", 0));
		Activity ask = AppRun.open(click);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(200);
		assertTrue(ask.isFinishing());
		assertNull(shadowOf(notifications).getNotification(7));

		// This is the path the method comment gives for a saved package, built the same way the
		// service builds it.
		File apk = new File(Utils.fileNameFilter(StorageUtils.getAbsolutePath("temp", 20971520L)) + "/" + Utils.md5("") + ".apk");
		apk.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[1024]);
		}
		// With a file already at that path, the second start launches the installer instead of
		// downloading.
		push.get().onStart(start, 2);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer gets a file URI and the package-archive MIME type.
		assertEquals(Uri.parse("file://" + apk.getPath()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		push.destroy();
	}
}

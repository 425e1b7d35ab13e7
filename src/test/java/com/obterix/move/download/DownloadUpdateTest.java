/*
 * Exercises the app-update flow and DownloadManagerService downloads against files held in
 * ServerStore.downloadFiles. setUp binds a Robolectric-built service so the app's bindService
 * calls reach it. file() makes repeatable random content, so a saved file can be compared byte for
 * byte. checkUpdate opens About and taps the new-version panel, after which an offer dialog or a
 * toast appears depending on offeredVersion. The third test drives the service through
 * DownloadService to add, pause, restart and fail tasks, reading each state back from
 * DownloadDBUtil.
 */
package com.obterix.move.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.obterix.move.AboutActivity;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.db.DownloadDBUtil;
import com.obterix.move.server.ServerStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadUpdateTest {

    private ServerStore store;
    private ServiceController<DownloadManagerService> service;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
        // the system's part: binding DownloadManagerService reaches this instance's binder
        service = Robolectric.buildService(DownloadManagerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadManagerService.class),
                service.get().onBind(new Intent(app, DownloadManagerService.class)));
    }

    @After
    public void tearDown() {
        store.downloadChunkDelayMs = 0;
        service.destroy();
    }

    /**
     * A fixed seed gives the same bytes on every run, and seeds 1, 2 and 3 keep the three files
     * different.
     */
    private static byte[] file(int size, long seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    private Activity checkUpdate() throws Exception {
        Activity about = AppRun.open(new Intent(app, AboutActivity.class));
        about.findViewById(R.id.panel_new_version).performClick();
        // 1500 ms lets the version check return and its dialog or toast appear.
        AppRun.settle(1500);
        return about;
    }

    @Test
    public void aNewerVersionIsOfferedAndThePanelDownloadsItWithProgress() throws Exception {
        byte[] apk = file(200 * 1024, 1);
        store.downloadFiles.put("/apk/move-1.2.apk", apk);
        store.offeredFile = "/apk/move-1.2.apk";
        store.offeredVersion = "1.2";
        store.offeredContent = "新增语音播报";
        // 200 KB with a 40 ms delay per chunk keeps the download running when the percent is first
        // read.
        store.downloadChunkDelayMs = 40;
        Activity about = checkUpdate();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppRun.findText(dialog.getWindow().getDecorView(), "新增语音播报", true));
        AppRun.findText(dialog.getWindow().getDecorView(), "立即更新", true).performClick();
        Intent panelIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDownloadPanel.class.getName(), panelIntent.getComponent().getClassName());
        DownloadData data = panelIntent.getParcelableExtra("download_data");

        Activity panel = AppRun.open(panelIntent);
        AppRun.settle(300);
        TextView percent = panel.findViewById(R.id.tv_common_notice);
        // The percent is read 300 ms after the panel opens, while the download is still under way.
        String midway = percent.getText().toString();
        // asked again while it downloads: told so, and the download goes on
        about.findViewById(R.id.panel_new_version).performClick();
        AppRun.settle(500);
        assertEquals(app.getString(R.string.magazine_download_label), ShadowToast.getTextOfLatestToast());
        AppRun.settle(4000);

        File saved = new File(data.prepareFilePath());
        // The panel shows one decimal place, so a finished download would read 100.0%, and the
        // midway text must not.
        assertTrue(midway, midway.endsWith("%") && !midway.equals("100.0%"));
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The panel closes itself once the download ends.
        assertTrue(panel.isFinishing());
        assertEquals(DownloadManagerService.DOWNLOAD_STATE_END,
                DownloadDBUtil.getDownloadState(app, data.getType(), data.getId(), saved.getPath()));
        about.finish();
    }

    @Test
    public void theSameOrAnOlderVersionIsReportedAsTheLatest() throws Exception {
        store.offeredVersion = "1.0";
        checkUpdate();
        // The toast is formatted with 1.0 even when 0.9.9 is offered below, so the version it
        // names is not the offered one.
        assertEquals(app.getString(R.string.softUpdate_label_alreadyLast, "1.0"), ShadowToast.getTextOfLatestToast());
        // No started activity means no download panel was opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        store.offeredVersion = "0.9.9";
        // The toast is reset so the next assertion reads only the toast from the second check.
        ShadowToast.reset();
        checkUpdate();
        assertEquals(app.getString(R.string.softUpdate_label_alreadyLast, "1.0"), ShadowToast.getTextOfLatestToast());
    }

    /** Two downloads through the service: the second one waits its turn; one paused and restarted resumes. */
    @Test
    public void aPausedDownloadResumesFromItsPartAndAFailingUrlShowsTheError() throws Exception {
        byte[] one = file(160 * 1024, 2), two = file(40 * 1024, 3);
        store.downloadFiles.put("/files/one.zip", one);
        store.downloadFiles.put("/files/two.zip", two);
        store.downloadChunkDelayMs = 25;
        // the table, made as UpdateObserver makes it before it hands a task on
        DownloadDBUtil.initDownloadManagerDB(app, app.openOrCreateDatabase("KUQI", 0, null));
        DownloadServiceConnection connection = new DownloadServiceConnection();
        // bindService reaches the service built in setUp through the mapping made there. The
        // settle lets the connection callback run before getService is called.
        app.bindService(new Intent(app, DownloadManagerService.class), connection, 0);
        AppRun.settle(100);
        DownloadService downloads = connection.getService();

        DownloadData first = data("one.zip");
        downloads.addTask(first);
        AppRun.settle(500);
        // 500 ms into a 160 KB download at 25 ms per chunk, part of the file is written but not
        // all of it.
        downloads.pauseTask(first.getType(), first.getId());
        AppRun.settle(300);
        // The unfinished download sits beside its target with a .temp suffix, and its length is
        // where a restart continues.
        File part = new File(first.prepareFilePath() + ".temp");
        long partLength = part.length();
        assertTrue(partLength > 0 && partLength < one.length);
        assertEquals(DownloadManagerService.DOWNLOAD_STATE_PAUSE,
                DownloadDBUtil.getDownloadState(app, first.getType(), first.getId(), first.prepareFilePath()));

        DownloadData second = data("two.zip");
        downloads.addTask(second);
        // The second task is added before the first is restarted, and both files must still end up
        // complete and byte-identical.
        downloads.reStartTask(first.getType(), first.getId(), null, null);
        AppRun.settle(4000);
        assertArrayEquals(two, Files.readAllBytes(new File(second.prepareFilePath()).toPath()));
        assertArrayEquals(one, Files.readAllBytes(new File(first.prepareFilePath()).toPath()));

        // downloadFiles holds no gone.zip, so this request fails.
        DownloadData missing = data("gone.zip");
        downloads.addTask(missing);
        AppRun.settle(800);
        assertEquals(DownloadManagerService.DOWNLOAD_STATE_ERROR,
                DownloadDBUtil.getDownloadState(app, missing.getType(), missing.getId(), missing.prepareFilePath()));
        // The toast is the file name, a colon, and the failure message.
        assertEquals("gone.zip:" + app.getString(R.string.toast_msg_download_index_fail), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Type 2 with id "2_" + name; the URL points at the /files/ paths that the test stores in
     * downloadFiles.
     */
    private static DownloadData data(String name) {
        DownloadData data = new DownloadData();
        data.setName(name);
        data.setDownloadUrl("http://dl.moveapp.example/files/" + name);
        data.setType(2);
        data.setId("2_" + name);
        data.setTypeName("files");
        return data;
    }
}

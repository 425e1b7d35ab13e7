/*
 * Runs UploadLogService the way the settings entry starts it and checks its effect on the server
 * store. Each crash log in the crash folder is stored as an object. The object keys are reported
 * in one log upload for the signed-in user, the local files are deleted and a success toast is
 * shown. With no log files, the service only shows a toast and reports nothing.
 */
package com.obterix.move.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obterix.move.AppRun;
import com.obterix.move.server.ServerStore;
import com.obterix.move.util.storage.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /** The service as settings' "upload log" entry starts it. */
    private void startUpload() throws Exception {
        // create and startCommand run the service's start, and the 3000 ms settle gives the
        // uploads and the report time to finish before the store is read.
        Robolectric.buildService(UploadLogService.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadLogService.class)).create().startCommand(0, 1);
        AppRun.settle(3000);
    }

    @Test
    public void crashLogsGoThroughOssAndTheirKeysAreReported() throws Exception {
        ServerStore.User user = AppRun.storeSession(store, "loguser1", "pw1");
        AppRun.launch();
        File dir = new File(StorageUtils.getAbsolutePath("/crash/", 1024));
        dir.mkdirs();
        // Both files sit in the crash folder, and each starts with java.lang., so the stored bytes
        // can be matched against that prefix.
        File a = new File(dir, "crash_20240101_100000_000.log");
        File b = new File(dir, "crash_20240102_100000_000.log");
        Files.write(a.toPath(), "java.lang.IllegalStateException: a".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "java.lang.NullPointerException: b".getBytes(StandardCharsets.UTF_8));
        // The count is taken first because the store may already hold objects; only the two added
        // are checked.
        int objects = store.ossObjects.size();

        startUpload();

        assertEquals(objects + 2, store.ossObjects.size());
        // The newest report is the last in logUploads.
        ServerStore.LogUpload upload = store.logUploads.get(store.logUploads.size() - 1);
        assertEquals(user.uid, upload.uid);
        assertEquals(2, upload.fileUrls.size());
        for (String key : upload.fileUrls) {
            // Each reported key ends with one of the local file names and must be present in
            // ossObjects.
            assertTrue(key, key.endsWith(a.getName()) || key.endsWith(b.getName()));
            byte[] stored = store.ossObjects.get(key);
            assertTrue(new String(stored, StandardCharsets.UTF_8), new String(stored, StandardCharsets.UTF_8).startsWith("java.lang."));
        }
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals("上传异常日志成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoLogFilesNothingIsSent() throws Exception {
        AppRun.storeSession(store, "loguser2", "pw2");
        AppRun.launch();
        // The upload count is compared with its earlier value, so reports already in the store do
        // not matter.
        int uploads = store.logUploads.size();
        startUpload();
        assertEquals("无异常日志！", ShadowToast.getTextOfLatestToast());
        assertEquals(uploads, store.logUploads.size());
    }
}

/*
 * Drives the settings screen the way a user reaches it, from the home screen's account tab. The
 * tests check where each entry leads, the push switch's round trip to the server store, and cache
 * clearing. The cache tests write zero-filled files of exact sizes into storage folders, so the
 * shown size and the removed files can be checked byte for byte. openSettings is the entry for
 * three tests, while the size test calls ClearCacheActivity.initCacheInfo directly.
 */
package com.obterix.move.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obterix.move.AboutActivity;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.account.AccountEditActivity;
import com.obterix.move.home.AccountFragment;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.map.baidu.BaiduOfflineActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.tts.TtsSettingActivity;
import com.obterix.move.upload.UploadLogService;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.storage.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
        // SettingContent.setting is static, so it is cleared here to keep a value from an earlier
        // test out of this one.
        SettingContent.setting = null;
    }

    /** Home, the account tab, its settings button: the settings screen as the app opens it. */
    private SettingActivity openSettings(String name, File... cached) throws Exception {
        // The sizes of the files passed in are recorded first, because the cache folders are
        // emptied after launch and these files are then rewritten at the same lengths.
        long[] lengths = new long[cached.length];
        for (int i = 0; i < cached.length; i++) {
            lengths[i] = cached[i].length();
        }
        // A stored session with password pw-<name> makes the launch open signed in on the home
        // screen, which the cast below relies on.
        AppRun.storeSession(store, name, "pw-" + name);
        HomeActivity home = (HomeActivity) AppRun.launch();
        // only the test's files in the cache folders (the start leaves its data cache in temp/)
        for (String folder : new String[] { "/temp/", "/images/", "/riding/", "/screenshot/" }) {
            // listFiles gives null for a missing folder, which the loop condition allows for; only
            // files directly inside each folder are deleted.
            File[] files = new File(StorageUtils.getAbsolutePathIgnoreExist(folder)).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        // The caller's files come back as zeros at their recorded sizes, so the screen sees
        // exactly what the test chose.
        for (int i = 0; i < cached.length; i++) {
            write(cached[i], (int) lengths[i]);
        }
        // Switching to the account tab and settling lets its fragment build its view before the
        // button on it is clicked.
        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(300);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) {
                f.getView().findViewById(R.id.right_view).performClick();
            }
        }
        // Robolectric records started activities instead of running them; the settings activity is
        // then built from that intent by AppRun.open.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return (SettingActivity) AppRun.open(next);
    }

    /**
     * Each call takes one intent off Robolectric's started-activity queue, so it reports what this
     * click started, or null if it started nothing.
     */
    private static Class<?> clickOpens(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    /**
     * The class is resolved by name so tests can compare it with a class literal; an unknown name
     * fails the test as an AssertionError instead of a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void entriesOpenTheirScreensAndThePushSwitchIsStoredByTheServer() throws Exception {
        SettingActivity settings = openSettings("setuser1");
        ServerStore.User user = store.userByName("setuser1");

        assertEquals(AccountEditActivity.class, clickOpens(settings, R.id.panel_account_edit));
        assertEquals(TtsSettingActivity.class, clickOpens(settings, R.id.panel_tts_edit));
        assertEquals(BaiduOfflineActivity.class, clickOpens(settings, R.id.panel_offline_map));
        assertEquals(WhitelistSetting.class, clickOpens(settings, R.id.error_explain));
        assertEquals(AboutActivity.class, clickOpens(settings, R.id.panel_about));
        // The upload log entry starts a service, not an activity, so it is checked on the
        // started-service queue.
        settings.findViewById(R.id.panel_upload_log).performClick();
        assertEquals(UploadLogService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // push starts on; the switch asks the server to turn it off, then on again
        assertTrue(settings.findViewById(R.id.check_push).isSelected());
        // The first click goes to the check_push view itself and the second to its panel, so both
        // targets are covered; each is followed by 1500 ms of settling for the server round trip.
        settings.findViewById(R.id.check_push).performClick();
        AppRun.settle(1500);
        // pushOn is keyed by uid, which ties the request to this account.
        assertEquals(Boolean.FALSE, store.pushOn.get(user.uid));
        assertFalse(settings.findViewById(R.id.check_push).isSelected());
        assertFalse(SettingContent.getInstance().isPush());
        assertEquals("消息推送已关闭", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.panel_push).performClick();
        AppRun.settle(1500);
        assertEquals(Boolean.TRUE, store.pushOn.get(user.uid));
        // The false default means this passes only if true was written under isPush in the setting
        // preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).getBoolean("isPush", false));
    }

    @Test
    public void withNothingCachedClearCacheOnlySaysSo() throws Exception {
        SettingActivity settings = openSettings("setuser2");
        // With nothing cached, no screen opens and only the none toast appears.
        assertNull(clickOpens(settings, R.id.panel_clear_cache));
        assertEquals(settings.getString(R.string.clear_cache_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheShowsTheCachedSizeAndRemovesTheFiles() throws Exception {
        // 300 KB in temp plus 212 KB in images gives the 512 KB the label must show; the 1000-byte
        // file in crash lies outside the cache folders and must survive.
        File temp = write("/temp/", "a.dat", 300 * 1024);
        File image = write("/images/", "b.jpg", 212 * 1024);
        File crash = write("/crash/", "c.log", 1000);
        SettingActivity settings = openSettings("setuser3", temp, image);

        TextView size = settings.findViewById(R.id.clear_cache);
        assertEquals(FileUtil.formatFileSize(512 * 1024), size.getText().toString());
        assertEquals(ClearCacheActivity.class, clickOpens(settings, R.id.panel_clear_cache));
        // The clear screen is opened from a fresh intent, since clickOpens only checks which class
        // the click's intent named.
        Activity clear = AppRun.open(new Intent(settings, ClearCacheActivity.class));
        clear.findViewById(R.id.btn_ok).performClick();
        AppRun.settle(1500);

        assertFalse(temp.exists());
        assertFalse(image.exists());
        assertTrue("not a cache folder", crash.exists());
        assertTrue(clear.isFinishing());
        assertEquals(settings.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheSizeCountsOnlyTheCacheFoldersAndIsShownInItsUnit() throws Exception {
        // 1023 + 1 + 1024 bytes in the three cache folders give 2048; the 5000 bytes in download
        // are not counted.
        write("/temp/", "a.dat", 1023);
        write("/riding/", "b.dat", 1);
        write("/screenshot/", "c.png", 1024);
        write("/download/", "d.apk", 5000);
        // initCacheInfo is static and sets the static cacheSize, so it can be checked without
        // opening a screen.
        ClearCacheActivity.initCacheInfo();
        assertEquals(2048, ClearCacheActivity.cacheSize);

        // One decimal is shown, and the unit changes at 1024 of the smaller one: 1023 bytes rounds
        // up to 1.0 KB, 1 MiB minus one byte stays 1024.0 KB, exactly 1 MiB is 1.0 MB, and 1.5 GiB
        // is 1.5 GB.
        assertEquals("1.0 KB", FileUtil.formatFileSize(1023));
        assertEquals("1024.0 KB", FileUtil.formatFileSize(1024 * 1024 - 1));
        assertEquals("1.0 MB", FileUtil.formatFileSize(1024 * 1024));
        assertEquals("1.5 GB", FileUtil.formatFileSize(3L * 512 * 1024 * 1024));
    }

    /**
     * Writes a zero-filled file of the given byte count into a storage folder, creating the folder
     * first; an existing file of that name is overwritten.
     */
    static File write(String folder, String name, int bytes) throws Exception {
        File dir = new File(StorageUtils.getAbsolutePathIgnoreExist(folder));
        dir.mkdirs();
        return write(new File(dir, name), bytes);
    }

    /**
     * Parent folders are created here too, so a file recorded before its folder was emptied can be
     * rewritten at the same path.
     */
    static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }
}

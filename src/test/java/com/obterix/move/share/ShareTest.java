/*
 * Checks the two ways the app shares: the watermark share screen that follows a saved photo, and a
 * web page's share link handed to the share action. Each share is followed by the toast its screen
 * shows, fail when no client is installed and cancel when one is. The watermark screen is also
 * checked for copying the picture into the camera album byte for byte. Both tests first launch
 * signed in, so the share screens open from the home activity, and native graphics mode lets the
 * test pictures be drawn as real bitmaps.
 */
package com.obterix.move.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Environment;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.ShareActivity;
import com.obterix.move.ndaction.NdAction;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.photo.PhotoProcesTest;
import com.obterix.move.photo.RidingWatermarkInfo;
import com.obterix.move.photo.WatermarkHelper;
import com.obterix.move.photo.WatermarkShareActivity;
import com.obterix.move.server.ServerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Sharing: the share stand-in never succeeds, so each screen shows what the code shows on error
 * (no client) or cancel (client there); the watermarked picture is still saved to the album.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /** The screen PhotoProcesActivity opens after saving, with the extras it passes. */
    private static Activity openShare(Activity from, String path, RidingWatermarkInfo info) throws Exception {
        // watermarkTag carries the picture's path and watermarkInfo the ride data; both pictures
        // below share the same info.
        Intent intent = new Intent(from, WatermarkShareActivity.class);
        intent.putExtra("watermarkTag", path);
        intent.putExtra("watermarkInfo", info);
        return AppRun.open(intent);
    }

    private static String savedPath(String toast) {
        // Everything after the path label in the save toast is taken as the saved file's path; the
        // 3 skips the label's three characters.
        return toast.substring(toast.indexOf("路径：") + 3);
    }

    @Test
    public void twoWatermarkedPicturesAreSavedAndTheirSharesFail() throws Exception {
        AppRun.storeSession(store, "share1", "secret1");
        HomeActivity home = (HomeActivity) AppRun.launch();
        RidingWatermarkInfo info = WatermarkHelper.createRidingWatermarkInfo(WatermarkHelper.getWatermarkTag(7), 7,
                "2024-05-01 08:00:00", "", "90", 1800, 9000, 5);
        // The saved copy's path must start under the DCIM/Camera folder of external storage.
        String camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";

        // the first picture: saved to the album; WeChat is not installed, so the share fails
        String first = PhotoProcesTest.picture("proces_1_0.jpg", 320, 240, Color.RED, Color.BLUE);
        Activity share = openShare(home, first, info);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("保存至相册成功！ 路径：" + camera));
        // The album copy must match the source picture byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(first).toPath()), Files.readAllBytes(new File(savedPath(toast)).toPath()));
        assertTrue(AppRun.texts(share).contains("分享"));
        share.findViewById(R.id.share_weixin).performClick();
        AppRun.settle(300);
        assertEquals(share.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());

        // the second picture: QQ is installed, and the share comes back cancelled
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering that package with the shadow package manager turns the next share's result
        // from fail into cancel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        AppRun.settle(1100);
        // The second picture is portrait, 240 by 320, where the first was landscape, 320 by 240.
        String second = PhotoProcesTest.picture("proces_1_1.jpg", 240, 320, Color.GREEN, Color.WHITE);
        share = openShare(home, second, info);
        toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("保存至相册成功！ 路径：" + camera));
        assertArrayEquals(Files.readAllBytes(new File(second).toPath()), Files.readAllBytes(new File(savedPath(toast)).toPath()));
        share.findViewById(R.id.share_qq).performClick();
        AppRun.settle(300);
        assertEquals(share.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());

        // done closes the share screen
        share.findViewById(R.id.show_community).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void aPageIsSharedThroughThePlatformPicker() throws Throwable {
        AppRun.storeSession(store, "share2", "secret2");
        HomeActivity home = (HomeActivity) AppRun.launch();
        // a page's share link, as the web screens hand it to the share action
        NdAction.Entity entity = NdAction.Entity.parse(
                "xaction:share(1,晒一晒,一起骑,,http://aa.moveapp.example/sun.html)");
        // execute returns 0 when the link is accepted and -1 when it is refused, as the last call
        // shows with the url left empty.
        assertEquals(0, NdAction.createNdAction(home, "share").execute(entity));
        // AppRun.follow opens the activity the home screen started, which must be the share
        // picker, showing its platform choices in a dialog.
        Activity picker = AppRun.follow(home);
        assertTrue(picker.getClass().getName(), picker instanceof ShareActivity);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing the circle entry ends like the first watermark share, with the fail toast.
        dialog.findViewById(R.id.share_weixincircle).performClick();
        AppRun.settle(300);
        assertEquals(picker.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());

        // a link with no url is refused
        assertEquals(-1, NdAction.createNdAction(home, "share").execute(NdAction.Entity.parse("xaction:share(1,晒一晒,一起骑,,)")));
    }
}

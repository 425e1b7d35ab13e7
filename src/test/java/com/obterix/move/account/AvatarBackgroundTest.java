/*
 * Changes the avatar and the background picture from the account tab under Robolectric, and checks
 * each image from pick or photo through crop, upload, profile save and display. Each test stores a
 * session, launches the home screen on the account page and empties the queue of activities the
 * app already started for a result. It then clicks a picture view, taps a dialog entry and answers
 * the camera, album and crop intents through the shadow activity. The uploaded bytes are read back
 * from the server store's object map, locking on the store as the test does for every read of it.
 */
package com.obterix.move.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.AccountFragment;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.server.ServerStore;
import com.obterix.move.sessionmanage.SessionManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The avatar (album, then crop) and the background (camera, then crop) changed from the account
 * tab: each picture goes up through the OSS package to the stand-in, then 2002 takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarBackgroundTest {

    /**
     * Set in setUp. Each test adds its user here and later reads back the uploaded objects and the
     * img and bgImg fields the app saved.
     */
    private ServerStore store;

    /**
     * Every test starts after AppRun.reset() and then stores its own session with storeSession
     * before it launches the app.
     */
    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /** The saves raise the app's static reload flags, which outlive the test in this process. */
    @After
    public void tearDown() {
        // Both flags are static, so clearing them keeps a later assertion on
        // needUpdateAccountCenter from passing on a value an earlier test set.
        AccountCenterActivity.needUpdate = false;
        HomeActivity.needUpdateAccountCenter = false;
    }

    /**
     * Returns a solid-colour ARGB_8888 bitmap. Its width is what the checks read back after the
     * upload: 200 for the avatar and 720 for the cropped background.
     */
    private static Bitmap picture(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Writes what a camera or crop app would: the bitmap as a quality-90 JPEG at the path of the
     * uri the app passed as EXTRA_OUTPUT. It creates the parent directories first, because the app
     * only chose the path and did not create the file.
     */
    private static void writeJpeg(Uri uri, Bitmap bitmap) throws Exception {
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Picks the dialog's entry, as a user taps it. */
    private static void choose(String entry) {
        // Searches the whole window of the latest dialog for a view showing the entry text. The
        // entry is the assertion message, so a failure names the missing item.
        View button = AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry, true);
        assertNotNull(entry, button);
        button.performClick();
    }

    /**
     * Turns a public object URL into its store key by cutting everything up to and including
     * ".example/". For example, a URL ending in ".example/header/5/a.jpg" gives the key
     * "header/5/a.jpg".
     */
    private byte[] object(String url) {
        synchronized (store) {
            return store.ossObjects.get(url.substring(url.indexOf(".example/") + ".example/".length()));
        }
    }

    /**
     * Checks the condition up to 60 times and lets the app run 100 ms between checks, so it gives
     * up after about six seconds. It does not fail by itself; the assertions that follow report
     * the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            AppRun.settle(100);
        }
    }

    /** The camera left without a photo, for the background and for the avatar: no crop is asked for. */
    @Test
    public void theCameraLeftWithoutAPhotoAsksForNoCrop() throws Exception {
        AppRun.storeSession(store, "pic2", "secret2");
        HomeActivity home = (HomeActivity) AppRun.launch();
        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(1000);
        View tab = null;
        // Takes the view of the account tab from the added fragments. If more than one matches,
        // the last one is used.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) {
                tab = f.getView();
            }
        }
        ShadowActivity shadow = shadowOf(home);
        // Empties the queue of activities started for a result, so the next
        // getNextStartedActivityForResult returns only what the click below starts.
        while (shadow.getNextStartedActivityForResult() != null) {
            // the screens the app opened on its way here
        }

        tab.findViewById(R.id.account_background).performClick();
        choose(home.getString(R.string.picture_camera_cover));
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is cancelled with no data intent. The assertNull that follows proves the app
        // started no crop after it.
        shadow.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());

        tab.findViewById(R.id.avatar).performClick();
        choose(home.getString(R.string.picture_camera_avatar));
        camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadow.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void theAvatarAndTheBackgroundAreUploadedSavedAndShownOnTheAccountTab() throws Exception {
        // The server-side record of the user. Its img and bgImg fields show what the app finally
        // saved.
        ServerStore.User me = AppRun.storeSession(store, "pic1", "secret1");
        HomeActivity home = (HomeActivity) AppRun.launch();
        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(1000);
        AccountFragment tab = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) {
                tab = (AccountFragment) f;
            }
        }
        ShadowActivity shadow = shadowOf(home);
        while (shadow.getNextStartedActivityForResult() != null) {
            // the screens the app opened on its way here
        }
        // Counts the objects first, so the later check can prove that the cancelled pick and the
        // avatar together added exactly one upload.
        int objectsBefore;
        synchronized (store) {
            objectsBefore = store.ossObjects.size();
        }

        // the album left with nothing picked: no crop, nothing uploaded
        tab.getView().findViewById(R.id.avatar).performClick();
        choose(home.getString(R.string.picture_album_avatar));
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The cancelled album pick must start nothing, neither a crop nor an upload.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
        AppRun.settle(1000);

        // the avatar: from the album, then the system's crop hands back the picture inline
        tab.getView().findViewById(R.id.avatar).performClick();
        choose(home.getString(R.string.picture_album_avatar));
        pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album answers with a content uri, and the app must pass it unchanged as the crop
        // intent's data.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.intent.getData());
        // The crop answers with the bitmap inline in the "data" extra rather than as a file. It is
        // 200 by 200, and the uploaded JPEG must decode to that same width.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(200, 200, Color.RED)));
        // Waits until the server record's img is non-empty and matches the session's avatar, that
        // is until both the upload and the profile save have finished.
        waitFor(() -> me.img.equals(SessionManage.getSessionUserInfo().getuImg()) && me.img.length() > 0);
        // The object path holds the user's uid under a header folder. The background uses a
        // background folder below.
        assertTrue(me.img, me.img.contains("/header/" + me.uid + "/"));
        byte[] avatar = object(me.img);
        assertNotNull("the object was PUT to the stand-in", avatar);
        assertEquals(me.img, SessionManage.getSessionUserInfo().getuImg());
        synchronized (store) {
            assertEquals("the cancelled pick uploaded nothing", 1, store.ossObjects.size() - objectsBefore);
        }
        Bitmap stored = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertEquals(200, stored.getWidth());

        // the background: the camera writes the photo, the crop writes over the same file
        tab.getView().findViewById(R.id.account_background).performClick();
        choose(home.getString(R.string.picture_camera_cover));
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app chooses the output uri, and the test writes a 1440 by 1080 photo there as a
        // camera would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(output, picture(1440, 1080, Color.BLUE));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop = shadow.getNextStartedActivityForResult();
        // The crop must write over that same uri. The second JPEG, 720 by 540, replaces the photo,
        // so the upload must carry width 720 and not 1440.
        assertEquals(output, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writeJpeg(output, picture(720, 540, Color.BLUE));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> me.bgImg.equals(SessionManage.getSessionUserInfo().getBgImg()) && me.bgImg.length() > 0);
        assertTrue(me.bgImg, me.bgImg.contains("/background/" + me.uid + "/"));
        byte[] background = object(me.bgImg);
        assertNotNull(background);
        assertEquals(me.bgImg, SessionManage.getSessionUserInfo().getBgImg());
        assertEquals(720, BitmapFactory.decodeByteArray(background, 0, background.length).getWidth());

        // back on the tab it reloads and fetches both new pictures from their URLs
        assertTrue(HomeActivity.needUpdateAccountCenter);
        // Resumes the tab by hand, which is what makes it reload once the flag is set.
        tab.onResume();
        // getDrawablePath gives the local cache file for each URL. Those files exist only after
        // the reloading tab has downloaded both pictures.
        DrawablePullover paths = new DrawablePullover();
        File avatarFile = new File(paths.getDrawablePath("", me.img));
        File backgroundFile = new File(paths.getDrawablePath("", me.bgImg));
        waitFor(() -> avatarFile.exists() && backgroundFile.exists());
        // The downloaded files must match the uploaded bytes exactly.
        assertArrayEquals(avatar, Files.readAllBytes(avatarFile.toPath()));
        assertArrayEquals(background, Files.readAllBytes(backgroundFile.toPath()));
    }
}

/*
 * Covers sending a post from ReleaseCommunityActivity in several ways: with pictures drawn into
 * the album folder, with no pictures but a ride picked from the record list, and as a shared web
 * page. The tests launch the home screen with a logged-in session and open the release screen
 * themselves from intents they build. They then check the store's newest post, the objects
 * uploaded to store.ossObjects and the feed row for the post. setUp resets the posts and the page
 * size as CommunityFeedTest does. The entryView here finds a row by post id rather than by title,
 * because a post made from a ride alone has an empty title.
 */
package com.obterix.move.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.image.selector.ImageSelectorActivity;
import com.obterix.move.riding.RidingRecordListActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.view.SpecialListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ReleaseCommunityTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
        synchronized (store) {
            store.posts.clear();
            store.communityPageSize = 10;
        }
    }

    /** A picture in the phone's album folder. */
    static String picture(String name, int rgb) throws Exception {
        File dir = new File(StorageUtils.SDCARD_BASEPATH, "DCIM");
        dir.mkdirs();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++)
                image.setRGB(x, y, rgb);
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void aPostWithTwoPicturesGoesUpThroughOssAndShowsInTheFollowTab() throws Exception {
        ServerStore.User rider = AppRun.storeSession(store, "releaserider", "secret");
        CommunityFeedTest.addPost(store, rider, "旧帖", 1700000000000L);
        // The store's uploads are not cleared in setUp, so the count is taken first and the check
        // below sees only this post's uploads.
        int objectsBefore = store.ossObjects.size();

        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.communitytab).performClick();
        AppRun.settle(1500);
        // The release button only starts the picture chooser. The test checks that intent, then
        // opens the release screen itself instead of driving the chooser.
        home.findViewById(R.id.btn_release).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());

        // the screen PhotoProcesActivity opens with the pictures picked (no watermark)
        ArrayList<String> images = new ArrayList<String>();
        images.add(picture("a.png", 0xff0000));
        images.add(picture("b.png", 0x00ff00));
        Intent intent = new Intent(home, ReleaseCommunityActivity.class);
        intent.putStringArrayListExtra("images", images);
        // The second test leaves these extras out entirely, so both forms of the intent are
        // exercised.
        intent.putExtra("watermarkInfo", (java.io.Serializable) null);
        intent.putExtra("watermarkTag", (String) null);
        intent.putExtra("needWatermark", false);
        ReleaseCommunityActivity release = (ReleaseCommunityActivity) AppRun.open(intent);
        ((EditText) release.findViewById(R.id.content)).setText("新车首骑");
        // right_view is the send button. Settling gives the thumbnailing, the two uploads and the
        // post time to finish.
        release.findViewById(R.id.right_view).performClick();
        AppRun.settle(5000);

        assertTrue(release.isFinishing());
        // The last post in the store's list is taken as the one just sent.
        ServerStore.Post post = store.posts.get(store.posts.size() - 1);
        assertEquals("新车首骑", post.title);
        assertEquals(rider.uid, post.uid);
        assertEquals(2, post.imgKeys.size());
        // Exactly two objects were added, one per picture.
        assertEquals(objectsBefore + 2, store.ossObjects.size());
        // each picture went up as its own thumbnail
        assertFalse(java.util.Arrays.equals(store.ossObjects.get(post.imgKeys.get(0)), store.ossObjects.get(post.imgKeys.get(1))));
        // the draft is gone once the stand-in has the post
        assertTrue(ReleaseCommunityHelper.getDynamicEntityList(home, true) == null);

        // The row for the new title holds a server entity, not a draft, and its RDID is the
        // store's id for the post.
        StyleForm1.DynamicEntity shown = CommunityFeedTest.entry(CommunityFeedTest.dynamicPage(home), "新车首骑");
        assertFalse(shown.isTemp);
        assertEquals(post.id, shown.RDID);
        assertNotNull(AppRun.findText(CommunityFeedTest.dynamicPage(home), "关注", true));
    }

    /** Here the screen's clock is Robolectric's, so both thumbnails are made in the same millisecond. */
    @Test
    @Config(instrumentedPackages = "com.obterix.move.community")
    public void twoPicturesThumbnailedInOneMillisecondEachGoUp() throws Exception {
        AppRun.storeSession(store, "samemsrider", "secret");
        HomeActivity home = (HomeActivity) AppRun.launch();
        ArrayList<String> images = new ArrayList<String>();
        images.add(picture("e.png", 0xff00ff));
        images.add(picture("f.png", 0x00ffff));
        Intent intent = new Intent(home, ReleaseCommunityActivity.class);
        intent.putStringArrayListExtra("images", images);
        ReleaseCommunityActivity release = (ReleaseCommunityActivity) AppRun.open(intent);
        ((EditText) release.findViewById(R.id.content)).setText("两张图");
        release.findViewById(R.id.right_view).performClick();
        AppRun.settle(5000);

        ServerStore.Post post = store.posts.get(store.posts.size() - 1);
        assertEquals("两张图", post.title);
        assertEquals(2, post.imgKeys.size());
        // Equal bytes would mean both keys point at the same upload.
        assertFalse(java.util.Arrays.equals(store.ossObjects.get(post.imgKeys.get(0)), store.ossObjects.get(post.imgKeys.get(1))));
    }

    @Test
    public void withNoTextAndNoPictureNothingGoesUpUntilARideIsChosenFromTheRecordList() throws Exception {
        ServerStore.User rider = AppRun.storeSession(store, "riderelease", "secret");
        // The first ride's 12000 is the distance later shown as "12.0".
        AppRun.addRide(store, rider, 12000, 2400);
        AppRun.addRide(store, rider, 30500, 6100);
        // The first ride is given the smaller start time, so it is the older of the two.
        store.rides.get(store.rides.size() - 2).startTime = 1700000000000L;
        store.rides.get(store.rides.size() - 1).startTime = 1700090000000L;
        HomeActivity home = (HomeActivity) AppRun.launch();

        // the screen WatermarkShareActivity opens with its pictures; the rider takes both out
        ArrayList<String> images = new ArrayList<String>();
        images.add(picture("c.png", 0x0000ff));
        images.add(picture("d.png", 0xffff00));
        Intent intent = new Intent(home, ReleaseCommunityActivity.class);
        intent.putStringArrayListExtra("images", images);
        ReleaseCommunityActivity release = (ReleaseCommunityActivity) AppRun.open(intent);
        // Each tap hits the second child of the first picture cell. After one picture is removed,
        // the other moves into that cell, so the same path taken twice removes both.
        android.view.ViewGroup grid = release.findViewById(R.id.img_panel);
        for (int i = 0; i < 2; i++)
            ((android.view.ViewGroup) ((android.view.ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        // The test's own list empties, which shows the screen removes pictures from the very list
        // it was handed.
        assertTrue(images.isEmpty());
        assertFalse("nothing to post: the button is off", release.findViewById(R.id.right_view).isEnabled());

        // 添加骑行记录 opens the rider's records for a result; the older ride is picked
        release.findViewById(R.id.add_record_panel).performClick();
        // The record list is started for a result. The test opens that intent itself, taps the row
        // at position 1 (the older ride), and passes the list's result code and intent back
        // through receiveResult.
        Intent listIntent = shadowOf(release).getNextStartedActivityForResult().intent;
        RidingRecordListActivity list = (RidingRecordListActivity) AppRun.open(listIntent);
        AppRun.settle(1500);
        SpecialListView listView = list.findViewById(R.id.listView);
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        assertTrue(list.isFinishing());
        shadowOf(release).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(release.findViewById(R.id.right_view).isEnabled());
        assertEquals(View.VISIBLE, release.findViewById(R.id.record_layout).getVisibility());
        // The record card shows the older ride's distance of 12000 as "12.0".
        assertEquals("12.0", ((TextView) release.findViewById(R.id.record_distance)).getText().toString());
        String saved = ((TextView) release.findViewById(R.id.save_time)).getText().toString();
        // The saved-time label is checked only by its start and its "骑行" ending.
        assertTrue(saved, saved.startsWith("11月1") && saved.endsWith("骑行"));

        release.findViewById(R.id.right_view).performClick();
        AppRun.settle(3000);
        ServerStore.Post post = store.posts.get(store.posts.size() - 1);
        // The post is tied to the older ride's id and has no text and no images.
        assertEquals(store.rides.get(store.rides.size() - 2).id, post.rrid);
        assertEquals("", post.title);
        assertTrue(post.imgKeys.isEmpty());
        // the follow tab shows it with the ride's card, as the stand-in lists it
        View row = entryView(CommunityFeedTest.dynamicPage(home), post.id);
        assertFalse(((StyleForm1.DynamicEntity) row.getTag()).isTemp);
        // The row's ride card shows the same distance the release screen showed.
        assertEquals(View.VISIBLE, row.findViewById(R.id.record_panel).getVisibility());
        assertEquals("12.0", ((TextView) row.findViewById(R.id.record_distance)).getText().toString());
    }

    @Test
    public void aSharedPageGoesUpAsAnArticleWithItsCoverAndOpensFromTheFeed() throws Exception {
        ServerStore.User rider = AppRun.storeSession(store, "articlerider", "secret");
        CommunityFeedTest.addPost(store, rider, "旧帖", 1700000000000L);
        // The cover is encoded to PNG and stored under "other/cover.png", the path at the end of
        // article_img. The uploaded image is compared against these exact bytes below.
        java.io.ByteArrayOutputStream cover = new java.io.ByteArrayOutputStream();
        ImageIO.write(ImageIO.read(new File(picture("cover.png", 0x336699))), "png", cover);
        store.ossObjects.put("other/cover.png", cover.toByteArray());
        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.communitytab).performClick();
        AppRun.settle(1500);

        // the intent ShareDialogHelper builds for a page shared to the community
        Intent intent = new Intent(home, ReleaseCommunityActivity.class);
        intent.putExtra("is_article", true);
        intent.putExtra("article_url", "http://www.moveapp.example/news/42.html");
        intent.putExtra("article_img", "http://move-bucket.oss.moveapp.example/other/cover.png");
        intent.putExtra("article_title", "春季骑行路线推荐");
        ReleaseCommunityActivity release = (ReleaseCommunityActivity) AppRun.open(intent);
        AppRun.settle(1000);
        // In article mode the picture area and the ride panel are hidden, and sending is allowed
        // with no text.
        assertEquals(View.GONE, release.findViewById(R.id.img_layout).getVisibility());
        assertEquals(View.GONE, release.findViewById(R.id.add_record_panel).getVisibility());
        assertTrue("an article may go up without text", release.findViewById(R.id.right_view).isEnabled());
        ((EditText) release.findViewById(R.id.content)).setText("值得一看");
        release.findViewById(R.id.right_view).performClick();
        AppRun.settle(4000);

        ServerStore.Post post = store.posts.get(store.posts.size() - 1);
        assertEquals("值得一看", post.title);
        // webType 1 marks the post as an article that carries a title and an address.
        assertEquals(1, post.webType);
        assertEquals("春季骑行路线推荐", post.webTitle);
        assertEquals("http://www.moveapp.example/news/42.html", post.webUrl);
        assertEquals(1, post.imgKeys.size());
        // The one uploaded image is byte for byte the stored cover.
        assertTrue(java.util.Arrays.equals(cover.toByteArray(), store.ossObjects.get(post.imgKeys.get(0))));

        View row = entryView(CommunityFeedTest.dynamicPage(home), post.id);
        assertNotNull(AppRun.findText(row, "春季骑行路线推荐", true));
        row.findViewById(R.id.article_panel).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.obterix.move.webview.ShowInfoBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The check uses startsWith, so the browser address may carry more after the article's
        // address.
        assertTrue(page.getStringExtra("code_visit_url"), page.getStringExtra("code_visit_url").startsWith("http://www.moveapp.example/news/42.html"));
    }

    /** The entry row of the post with this id. */
    static View entryView(View view, String rdid) {
        if (view.getTag() instanceof StyleForm1.DynamicEntity && rdid.equals(((StyleForm1.DynamicEntity) view.getTag()).RDID))
            return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = entryView(((android.view.ViewGroup) view).getChildAt(i), rdid);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}

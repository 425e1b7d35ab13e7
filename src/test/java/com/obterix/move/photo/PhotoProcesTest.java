/*
 * Runs the picture-processing flow with real native graphics. A test ContentProvider registered
 * under the MediaStore authority serves the JPEG paths that picture writes, and rideWatermark
 * builds the ride's watermark info from a map snapshot and a three-point track. The selector,
 * processing and share activities are then stepped through with clicks, synthetic touches and
 * AppRun.follow. At the end the saved JPEGs are decoded and checked pixel by pixel for the filter,
 * the watermark and the sticker.
 */
package com.obterix.move.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.image.selector.ImageSelectorActivity;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.server.ServerStore;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.view.PreviewViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Processing pictures picked for a ride's watermark: the selector hands two pictures on, the first
 * gets a filter and the ride watermark, the second a sticker moved and scaled (and one deleted),
 * and the saved files hold what was drawn. Native graphics, so bitmaps are drawn for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoProcesTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /** The album as MediaStore answers the selector: the files the test wrote, newest first. */
    public static class Album extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates and the test share one list;
         * query returns one row per path, in list order.
         */
        static final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and each row holds only the path, so the
            // projection must have exactly one column: addRow throws IllegalArgumentException when
            // the lengths differ.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[] { path });
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports as a JPEG, matching the files that picture writes.
            return "image/jpeg";
        }

        /**
         * The album is read-only: inserts, deletes and updates change nothing and report nothing
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A camera picture: left half one colour, right half another, as a JPEG in the album. */
    public static String picture(String name, int w, int h, int left, int right) throws Exception {
        // The colours are exact in ARGB_8888 before compression, and quality 95 keeps each half
        // close to its colour, so later pixel checks can use small tolerances.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        // The split uses integer division, so a 400-wide picture has halves 0 to 200 and 200 to
        // 400.
        canvas.drawRect(0, 0, w / 2, h, paint);
        paint.setColor(right);
        canvas.drawRect(w / 2, 0, w, h, paint);
        File dir = new File(StorageUtils.SDCARD_BASEPATH, "DCIM/Camera");
        // mkdirs returns false without failing when the directory already exists.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getPath();
    }

    /** What the ride's detail does on its watermark button: map snapshot, info, then the selector. */
    static RidingWatermarkInfo rideWatermark(HomeActivity home, long recordId) throws Exception {
        // A real MapView is added to the activity and given 200 ms to lay out at 240 by 240 before
        // cutRidingWatermark snapshots it.
        MapView map = new MapView(home);
        home.addContentView(map, new ViewGroup.LayoutParams(240, 240));
        AppRun.settle(200);
        List<MyBDLocation> track = new ArrayList<MyBDLocation>();
        // The three points step 0.01 degrees north and east from 39.90, 116.40.
        for (int i = 0; i < 3; i++) {
            MyBDLocation point = new MyBDLocation();
            point.setLatitude(39.90 + i * 0.01);
            point.setLongitude(116.40 + i * 0.01);
            track.add(point);
        }
        // The same tag is passed to the snapshot cut and to the info, and the test later passes it
        // to the selector.
        String tag = WatermarkHelper.getWatermarkTag(recordId);
        assertTrue(WatermarkHelper.cutRidingWatermark(home, tag, map, track));
        // the address and altitude of an earlier fix, as WatermarkHelper.location caches them
        WatermarkHelper.setAddressAndAltitude("北京市东城区", 45.5);
        return WatermarkHelper.createRidingWatermarkInfo(tag, recordId, "2024-05-01 08:00:00", "", "88",
                3725, 12345, 5.5);
    }

    /**
     * Compares each channel and ignores alpha; near(0xFF4A4A4A, 68, 68, 68, 12) holds because each
     * channel is 74, 6 away.
     */
    static boolean near(int color, int r, int g, int b, int tolerance) {
        return Math.abs(Color.red(color) - r) <= tolerance && Math.abs(Color.green(color) - g) <= tolerance
                && Math.abs(Color.blue(color) - b) <= tolerance;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event whose down time and event time are both now, dispatched straight to
        // the view so no parent can intercept it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static View item(HorizontalScrollView row, int index) {
        // A HorizontalScrollView has one child, the row of options, so index picks an option
        // within that row.
        return ((ViewGroup) row.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void twoPicturesGetFilterWatermarkAndStickerAndAreSaved() throws Exception {
        AppRun.storeSession(store, "photo1", "secret1");
        HomeActivity home = (HomeActivity) AppRun.launch();
        // paths is static, so entries left by other runs are cleared first; a.jpg is a landscape
        // picture, red on the left and blue on the right, and b.jpg is a flat light grey portrait.
        Album.paths.clear();
        Album.paths.add(picture("a.jpg", 400, 300, Color.rgb(200, 40, 40), Color.rgb(40, 40, 200)));
        Album.paths.add(picture("b.jpg", 300, 400, Color.rgb(230, 230, 230), Color.rgb(230, 230, 230)));
        // Registered after both files exist, so the selector's query lists them.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);

        RidingWatermarkInfo info = rideWatermark(home, 42);
        AppRun.settle(1500);
        // The map snapshot written by cutRidingWatermark must be non-empty after the wait.
        assertTrue(new File(info.watermarkFilePath).length() > 0);
        ImageSelectorActivity.start(home, info, info.tag, true);
        Activity selector = AppRun.follow(home);
        assertTrue(selector.getClass().getName(), selector instanceof ImageSelectorActivity);

        // done with no picture picked: nothing happens
        TextView done = selector.findViewById(R.id.done_text);
        done.performClick();
        // Peeking leaves the started-activity queue as it is for the later AppRun.follow.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("完成", done.getText().toString());

        GridView grid = selector.findViewById(R.id.picture_grid);
        // Clicks grid positions 1 and 2 and leaves position 0 alone; the done label then counts
        // two of nine.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        assertEquals("完成(2/9)", done.getText().toString());
        done.performClick();
        Activity proces = AppRun.follow(selector);
        assertTrue(proces.getClass().getName(), proces instanceof PhotoProcesActivity);
        TextView title = proces.findViewById(R.id.name_label);
        assertEquals("1/2", title.getText().toString());

        // page 1: the ride watermark (chosen by default) and the black-and-white filter
        PreviewViewPager pager = proces.findViewById(R.id.preview_pager);
        // Pages are found by a view id equal to their index, so 0 and 1 here are page positions,
        // not resource ids.
        View page0 = pager.findViewById(0);
        FrameLayout marks = page0.findViewById(R.id.watermarkLayout);
        assertEquals(3, marks.getChildCount());
        proces.findViewById(R.id.btn_filter).performClick();
        HorizontalScrollView filters = proces.findViewById(R.id.filter_layout);
        assertEquals(View.VISIBLE, filters.getVisibility());
        item(filters, 2).performClick();
        // Each page's tag holds its PhotoProcresInfo, which records the index chosen in the filter
        // row.
        assertEquals(2, ((PhotoProcresInfo) page0.getTag()).filterIndex);

        // page 2: a sticker dragged and scaled; a second one added and deleted
        pager.setCurrentItem(1);
        AppRun.settle(300);
        assertEquals("2/2", title.getText().toString());
        View page1 = pager.findViewById(1);
        proces.findViewById(R.id.btn_sticker).performClick();
        HorizontalScrollView stickers = proces.findViewById(R.id.sticker_layout);
        item(stickers, 0).performClick();
        AppRun.settle(100);
        FrameLayout stickerLayout = page1.findViewById(R.id.stickerLayout);
        StickerView sticker = (StickerView) stickerLayout.getChildAt(0);
        // The first gesture drags the sticker's centre by (30, 20). The second starts at its
        // bottom right corner, 50 px right and down of the new centre, and pulls out another 50
        // px, so the distance from the centre and the scale both double.
        float cx = sticker.getWidth() / 2f;
        float cy = sticker.getHeight() / 2f;
        touch(sticker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(sticker, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(sticker, MotionEvent.ACTION_UP, cx + 30, cy + 20);
        cx += 30;
        cy += 20;
        float half = 50; // the sticker is drawn on a 100dp square, 1 px a dp here
        touch(sticker, MotionEvent.ACTION_DOWN, cx + half, cy + half);
        touch(sticker, MotionEvent.ACTION_MOVE, cx + 2 * half, cy + 2 * half);
        touch(sticker, MotionEvent.ACTION_UP, cx + 2 * half, cy + 2 * half);
        item(stickers, 3).performClick();
        AppRun.settle(100);
        assertEquals(2, stickerLayout.getChildCount());
        StickerView second = (StickerView) stickerLayout.getChildAt(1);
        // A touch 50 px up and left of the second sticker's centre lands on its top left corner;
        // ACTION_DOWN alone removes it.
        touch(second, MotionEvent.ACTION_DOWN, second.getWidth() / 2f - half, second.getHeight() / 2f - half);
        assertEquals(1, stickerLayout.getChildCount());
        assertEquals(1, ((PhotoProcresInfo) page1.getTag()).stickerViewList.size());

        // save: both pictures are written, the first goes on to sharing
        ((TextView) proces.findViewById(R.id.right_view)).performClick();
        Activity share = AppRun.follow(proces);
        assertTrue(share.getClass().getName(), share instanceof WatermarkShareActivity);
        // The share screen's watermarkTag extra is the first saved path, and the second path is
        // made from it by swapping the _0.jpg suffix for _1.jpg.
        String saved0 = share.getIntent().getStringExtra("watermarkTag");
        String saved1 = saved0.replace("_0.jpg", "_1.jpg");
        assertTrue(saved0, saved0.startsWith(StorageUtils.getAbsolutePath("/temp/photo/", 0)));

        View panel0 = page0.findViewById(R.id.photo_panel);
        Bitmap first = BitmapFactory.decodeFile(saved0);
        assertNotNull(first);
        assertEquals(panel0.getWidth(), first.getWidth());
        assertEquals(panel0.getHeight(), first.getHeight());
        // The first picture is 400 by 300, so the saved width is four thirds of the height, within
        // 2 px for rounding.
        assertEquals(4 * first.getHeight() / 3, first.getWidth(), 2);
        // the filter: the red half is grey now (0.8*200 + 1.6*40 + 0.2*40 - 163.9 = 68)
        int mid = first.getPixel(first.getWidth() / 4, first.getHeight() / 2);
        assertTrue(Integer.toHexString(mid), near(mid, 68, 68, 68, 12));
        // the watermark: coloured icons over the grey picture in the bottom left
        int coloured = 0;
        // Counts pixels in the bottom third of the left half whose red and blue differ by more
        // than 60; a grey pixel has equal channels, so only watermark drawing is counted.
        for (int x = 0; x < first.getWidth() / 2; x++) {
            for (int y = first.getHeight() * 2 / 3; y < first.getHeight(); y++) {
                int c = first.getPixel(x, y);
                if (Math.abs(Color.red(c) - Color.blue(c)) > 60) {
                    coloured++;
                }
            }
        }
        assertTrue("watermark pixels: " + coloured, coloured > 50);

        View panel1 = page1.findViewById(R.id.photo_panel);
        Bitmap second1 = BitmapFactory.decodeFile(saved1);
        assertNotNull(second1);
        assertEquals(panel1.getWidth(), second1.getWidth());
        assertEquals(panel1.getHeight(), second1.getHeight());
        // the sticker (green, 16 px, scaled twice) sits where it was dragged, not at the middle
        int sx = second1.getWidth() / 2 + 30;
        int sy = second1.getHeight() / 2 + 20;
        assertTrue(near(second1.getPixel(sx + 12, sy + 12), 0x41, 0xd6, 0x74, 20));
        // Just up and left of the panel centre, where the stickers started, the picture's flat 230
        // grey shows, so neither sticker remains there.
        assertTrue(near(second1.getPixel(second1.getWidth() / 2 - 6, second1.getHeight() / 2 - 6), 230, 230, 230, 12));
    }
}

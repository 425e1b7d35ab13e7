/*
 * Drives the photo processing screen with one ride's watermark info, checks the figures, texts and
 * gravities of the watermark views, then checks the bitmap filter that clears a map background.
 * The first test opens the screen from HomeActivity after storing a session on the test server. It
 * reads each piece through two small helpers and switches watermark styles by clicking children of
 * the style row. The switches run in sequence on the same watermarkLayout, which each click
 * refills before the next assertions read it.
 */
package com.obterix.move.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The watermark rules WatermarkHelper computes from a ride: which text goes where, and how figures read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkRulesTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        // The store is taken from the shared server before AppRun.reset(); the session stored in
        // it later supplies the name that watermark_5 shows.
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /**
     * Reads the text of the TextView with the given id inside one watermark piece; a view of
     * another type under that id fails the cast.
     */
    private static String text(View piece, int id) {
        return ((TextView) piece.findViewById(id)).getText().toString();
    }

    /**
     * Gravity is how each watermark child is placed inside its FrameLayout; a view with other
     * layout params would fail the cast.
     */
    private static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    @Test
    public void figuresTextsAndPlacesFollowTheRide() throws Exception {
        AppRun.storeSession(store, "mark1", "secret1");
        HomeActivity home = (HomeActivity) AppRun.launch();
        // no map snapshot and no cached address: altitude 0, address empty
        RidingWatermarkInfo info = WatermarkHelper.createRidingWatermarkInfo(WatermarkHelper.getWatermarkTag(9), 9,
                "2024-05-01 08:00:00", "", "70", 59.6, 999.9, 2.75);
        ArrayList<String> images = new ArrayList<String>();
        images.add(PhotoProcesTest.picture("r.jpg", 400, 300, Color.GRAY, Color.DKGRAY));
        PhotoProcesActivity.startProces(home, images, 0, false, info, info.tag, true);
        Activity proces = AppRun.follow(home);

        // figures: km with one decimal, m/s as km/h, seconds as hh:mm:ss
        for (int id : new int[] { R.id.watermark_location_left, R.id.watermark_0, R.id.watermark_1, R.id.watermark_2,
                R.id.watermark_3, R.id.watermark_4, R.id.watermark_5 }) {
            View piece = proces.findViewById(id);
            // Worked figures from the info built above: 999.9 m is 0.9999 km, shown as 1.0; 2.75
            // m/s times 3.6 is 9.9 km/h; 59.6 s shows as 00:00:59, so the fraction is dropped, not
            // rounded.
            assertEquals("1.0", text(piece, R.id.distance));
            assertEquals("9.9", text(piece, R.id.avgspeed));
            assertEquals("00:00:59", text(piece, R.id.durationtime));
        }
        // The pattern stops at minutes, so 08:00:00 reads as 08:00 after the date.
        assertEquals(DateUtils.getFormatDate("yyyy-MM-dd HH:mm", info.time),
                text(proces.findViewById(R.id.watermark_location_right), R.id.time));
        assertEquals("", text(proces.findViewById(R.id.watermark_location_top), R.id.altitude));
        assertEquals(View.INVISIBLE, proces.findViewById(R.id.addressPanel).getVisibility());
        assertEquals("mark1", text(proces.findViewById(R.id.watermark_5), R.id.name));

        // the location watermark with no snapshot: details bottom left, time bottom right
        FrameLayout marks = proces.findViewById(R.id.preview_pager).findViewById(0).findViewById(R.id.watermarkLayout);
        // Exactly two children, details and time, since no snapshot was given.
        assertEquals(2, marks.getChildCount());
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, gravity(marks.getChildAt(0)));
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, gravity(marks.getChildAt(1)));

        // 超越自我: badge top right, figures bottom left
        FrameLayout row = proces.findViewById(R.id.watermark_layout);
        ((android.view.ViewGroup) row.getChildAt(0)).getChildAt(3).performClick();
        assertEquals(2, marks.getChildCount());
        assertEquals(Gravity.RIGHT | Gravity.TOP, gravity(marks.getChildAt(0)));
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, gravity(marks.getChildAt(1)));
        // 千里走单骑: figures stacked right above the badge
        ((android.view.ViewGroup) row.getChildAt(0)).getChildAt(5).performClick();
        // Lets a layout pass run so the badge has a measured height, which the next lines need
        // above zero and find copied into the figures' bottom margin.
        AppRun.settle(100);
        View badge = marks.getChildAt(0);
        FrameLayout.LayoutParams above = (FrameLayout.LayoutParams) marks.getChildAt(1).getLayoutParams();
        assertTrue(badge.getHeight() > 0);
        assertEquals(badge.getHeight(), above.bottomMargin);
        // 原图: no watermark
        ((android.view.ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, marks.getChildCount());
    }

    @Test
    public void theMapBackgroundTurnsTransparentAndTheTrackStays() {
        Bitmap map = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        map.eraseColor(Color.rgb(12, 34, 56));
        map.setPixel(10, 5, Color.WHITE);
        map.setPixel(11, 5, Color.rgb(239, 243, 239));
        // With the pixels set above, the dark fill and the near-white pixel (239, 243, 239) both
        // come back with alpha 0, while the pure white pixel at (10, 5) is kept as it was.
        Bitmap out = WatermarkHelper.getTransparentBitmap(map);
        assertEquals(0, Color.alpha(out.getPixel(0, 9)));
        assertEquals(0, Color.alpha(out.getPixel(11, 5)));
        assertEquals(Color.WHITE, out.getPixel(10, 5));
    }
}

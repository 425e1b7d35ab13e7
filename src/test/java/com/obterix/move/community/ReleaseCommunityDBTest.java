/*
 * Tests ReleaseCommunityDB, the on-device table of posts not yet sent, and
 * ReleaseCommunityHelper's reading of it as feed entities. A single test inserts drafts, lists
 * them, filters them by status and deletes one.
 */
package com.obterix.move.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obterix.move.netprotocol.RidingItem;
import com.obterix.move.style.form.StyleForm1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ReleaseCommunityDBTest {

    @Test
    public void draftsAreKeptNewestFirstReadBackAndFilteredByStatus() {
        Context ctx = RuntimeEnvironment.getApplication();
        ReleaseCommunityDB db = new ReleaseCommunityDB(ctx);
        RidingItem ride = new RidingItem();
        ride.RRID = 42;
        ride.Distance = "12.5";
        // The first draft has two picture paths joined by a comma and a title. The second has no
        // text or pictures, but its ride alone is enough for it to be kept.
        assertTrue(db.insert("d1", "/p/a.jpg,/p/b.jpg", "草稿一", 1000L, null, false, null, null, null));
        assertTrue(db.insert("d2", "", "", 2000L, ride, false, null, null, null));
        // a draft with nothing in it is refused
        assertFalse(db.insert("d3", "", "", 3000L, null, false, null, null, null));

        // Drafts come back newest first: d2 at time 2000 comes before d1 at 1000. The ride comes
        // back with its RRID and distance, and a draft without a ride gives null.
        ArrayList<HashMap<String, Object>> all = db.getReleaseList(true);
        assertEquals(2, all.size());
        assertEquals("d2", all.get(0).get("id"));
        assertEquals(42L, ((RidingItem) all.get(0).get("ridinditem")).RRID);
        assertEquals("12.5", ((RidingItem) all.get(0).get("ridinditem")).Distance);
        assertNull(all.get(1).get("ridinditem"));

        // The helper turns the same rows into isTemp entities and splits the comma string into two
        // images. The second image has BigImg "/p/b.jpg".
        ArrayList<StyleForm1.DynamicEntity> drafts = ReleaseCommunityHelper.getDynamicEntityList(ctx, true);
        assertEquals("草稿一", drafts.get(1).Title);
        assertEquals(2, drafts.get(1).ImgUrls.size());
        assertEquals("/p/b.jpg", drafts.get(1).ImgUrls.get(1).BigImg);
        assertTrue(drafts.get(1).isTemp);

        // one being uploaded is left out of the status-0 list
        assertTrue(db.updateStatus("d1", ReleaseCommunityHelper.STATUS_UPLOADING));
        assertEquals(1, db.getReleaseList(false).size());
        assertEquals("d2", db.getReleaseList(false).get(0).get("id"));

        // After d2 is deleted, d1 remains and its thumbnails string is unchanged.
        assertTrue(db.delete("d2"));
        assertEquals(1, db.getReleaseList(true).size());
        assertEquals("/p/a.jpg,/p/b.jpg", db.getThumbnailsStr("d1"));
    }
}

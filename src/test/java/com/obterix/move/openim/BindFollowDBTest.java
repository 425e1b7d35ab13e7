/*
 * Exercises BindFollowDB on the Robolectric application: single-pair writes go through
 * insertOrUpdate, lookups through getFollowState, wipes through deleteAll, and batch writes
 * through insert with a FollowBothCheckData that rows builds. Each test creates its own
 * BindFollowDB, and a pair with no row reads back as state 0.
 */
package com.obterix.move.openim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterix.move.netprotocol.FollowBothCheckData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The follow state kept per (user, other user): one row per pair, updated in place. */
@RunWith(RobolectricTestRunner.class)
public class BindFollowDBTest {

    /**
     * Takes uid and state in alternating pairs, so rows("2", 2, "3", 0) gives two items; an odd
     * count throws ArrayIndexOutOfBoundsException, and a wrong type at either position throws
     * ClassCastException.
     */
    private static FollowBothCheckData rows(Object... uidStates) {
        FollowBothCheckData data = new FollowBothCheckData();
        data.Rows = new ArrayList<FollowBothCheckData.FollowBothCheckItem>();
        for (int i = 0; i < uidStates.length; i += 2) {
            // FollowBothCheckItem is an inner class, so each item is created through data.new,
            // bound to this data.
            FollowBothCheckData.FollowBothCheckItem item = data.new FollowBothCheckItem();
            item.UID = (String) uidStates[i];
            item.FollowState = (Integer) uidStates[i + 1];
            data.Rows.add(item);
        }
        return data;
    }

    @Test
    public void statesAreKeptPerUserAndUpdatedInPlace() {
        BindFollowDB db = new BindFollowDB(RuntimeEnvironment.getApplication());
        assertEquals("no row", 0, db.getFollowState("1", "2"));
        assertTrue(db.insertOrUpdate("1", "2", 1));
        assertTrue(db.insertOrUpdate("1", "2", 2));
        assertTrue(db.insertOrUpdate("9", "2", 1));
        assertEquals(2, db.getFollowState("1", "2"));
        assertEquals("another user's row apart", 1, db.getFollowState("9", "2"));
        assertFalse("no user", db.insertOrUpdate("", "2", 2));
        assertTrue(db.deleteAll());
        assertEquals(0, db.getFollowState("1", "2"));
    }

    @Test
    public void aBatchUpdatesKnownRowsAndTheEarlierOfTwiceListedWins() {
        BindFollowDB db = new BindFollowDB(RuntimeEnvironment.getApplication());
        db.insertOrUpdate("1", "2", 1);
        // Pair (1,2) already holds 1 from the call above, so the batch updates it to 2; uid 3 is
        // listed twice, and the first state, 2, is the one read back, not the later 0.
        assertTrue(db.insert("1", rows("2", 2, "3", 2, "3", 0)));
        assertEquals(2, db.getFollowState("1", "2"));
        assertEquals(2, db.getFollowState("1", "3"));
        assertFalse("empty batch", db.insert("1", rows()));
        assertFalse("no user", db.insert("", rows("4", 2)));
        // The refused batch leaves no row under the empty user.
        assertEquals(0, db.getFollowState("", "4"));
    }
}

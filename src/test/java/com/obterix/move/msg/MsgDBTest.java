/*
 * Checks MsgDB's local message history. batch() builds a server-style list, newest first. insert
 * stores it and returns false for null or empty input. getMsgList(lastId) returns the next page of
 * up to 10 older rows, and 0 starts from the newest. hasMoreHistory(lastId) says whether any row
 * lies beyond that id.
 */
package com.obterix.move.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterix.move.netprotocol.MsgListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** MsgDB's history paging: newest first, 10 a page, by the last local id. */
@RunWith(RobolectricTestRunner.class)
public class MsgDBTest {

    /** a batch as the server lists it: newest first */
    private static MsgListData batch(int from, int to) {
        MsgListData data = new MsgListData();
        data.Rows = new ArrayList<MsgListData.MsgItem>();
        // Counts down, so batch(1, 0) has no rows and batch(1, 3) holds m3, m2, m1.
        for (int i = to; i >= from; i--) {
            MsgListData.MsgItem item = data.createMsgItem();
            item.NickName = "m" + i;
            data.Rows.add(item);
        }
        return data;
    }

    @Test
    public void pagesGoFromTheNewestDownAcrossBatches() {
        MsgDB db = new MsgDB(RuntimeEnvironment.getApplication());
        assertFalse(db.hasMoreHistory(0));
        // 12 plus 13 makes 25 rows, stored as two batches.
        assertTrue(db.insert(batch(1, 12)));
        assertTrue(db.insert(batch(13, 25)));

        MsgListData page1 = db.getMsgList(0);
        assertEquals(10, page1.Rows.size());
        assertEquals("m25", page1.Rows.get(0).NickName);
        assertEquals("m16", page1.Rows.get(9).NickName);
        // Ids are assigned by the database on insert. The next page starts after this one.
        int last = page1.Rows.get(9).id;
        assertTrue(db.hasMoreHistory(last));

        MsgListData page2 = db.getMsgList(last);
        assertEquals("m15", page2.Rows.get(0).NickName);
        last = page2.Rows.get(9).id;
        MsgListData page3 = db.getMsgList(last);
        // 25 = 10 + 10 + 5, so the third page ends at the oldest row, m1.
        assertEquals(5, page3.Rows.size());
        assertEquals("m1", page3.Rows.get(4).NickName);
        assertFalse(db.hasMoreHistory(page3.Rows.get(4).id));
        assertEquals(0, db.getMsgList(page3.Rows.get(4).id).Rows.size());
    }

    @Test
    public void emptyBatchesAreNotStoredAndDeleteAllEmptiesTheHistory() {
        MsgDB db = new MsgDB(RuntimeEnvironment.getApplication());
        // Both an empty batch and null are refused.
        assertFalse(db.insert(batch(1, 0)));
        assertFalse(db.insert(null));
        assertTrue(db.insert(batch(1, 3)));
        assertTrue(db.deleteAll());
        assertFalse(db.hasMoreHistory(0));
        assertEquals(0, db.getMsgList(0).Rows.size());
    }
}

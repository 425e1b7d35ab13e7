/*
 * Checks the two kinds of rows RidingDB keeps, using the Robolectric application context. Saving
 * the ride in progress twice under RIDING_ERROR_ID leaves one row holding the later JSON. A row
 * made with STATUS_UPLOAD_FAIL goes to the upload-fail list, stays there after deleteError, and is
 * removed by delete with its own id.
 */
package com.obterix.move.riding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** RidingDB: the ride being recorded (not status 1) and the uploads that failed (status 1). */
@RunWith(RobolectricTestRunner.class)
public class RidingDBTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final RidingDB db = new RidingDB();

	@Test
	public void theRideInProgressIsOneRowUpdatedAndFailedUploadsAreKeptApart() {
		db.updateOrInsert(RidingUploadHelper.createData(RidingDB.RIDING_ERROR_ID, "", "{\"distance\":10.0}", 0), context);
		// The second save replaces the first, so getLastErrorData returns the 250.0 JSON.
		db.updateOrInsert(RidingUploadHelper.createData(RidingDB.RIDING_ERROR_ID, "", "{\"distance\":250.0}", 0), context);
		db.updateOrInsert(RidingUploadHelper.createData("", "", "{\"distance\":900.0}", RidingUploadHelper.STATUS_UPLOAD_FAIL), context);

		HashMap<String, Object> ride = db.getLastErrorData(context);
		assertEquals("{\"distance\":250.0}", ride.get("jsonStr"));
		assertEquals(1, db.getUploadFailList(context).size());
		assertEquals("{\"distance\":900.0}", db.getUploadFailList(context).get(0).get("jsonStr"));

		db.deleteError(context);
		assertNull(db.getLastErrorData(context));
		assertEquals(1, db.getUploadFailList(context).size());
		// createData was given an empty id for this row, so the id passed here is the one the fail
		// list reports for it.
		db.delete((String) db.getUploadFailList(context).get(0).get("id"), context);
		assertEquals(0, db.getUploadFailList(context).size());
	}
}

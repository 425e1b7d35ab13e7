/*
 * Stores riding records in a private SQLite database, one row per id holding an image path, a JSON
 * string, an integer status and the time of the last write. Each public method opens the database
 * through prepare, runs its statements and closes it again, so no connection is kept between
 * calls. Rows with status 1 and rows with any other status are read and deleted as separate
 * groups.
 */
package com.obterix.move.riding;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obterix.move.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 骑行数据库
 * 
 */
public class RidingDB {
	private final String RIDING_DATABASE = "ridingDB";
	private final String RIDING_TABLE = "riding";
	/**骑行出问题**/
	public static final String RIDING_ERROR_ID = "riding_error_id";
	/**
	 * Runs CREATE TABLE IF NOT EXISTS on every open, so callers never meet a missing table. On
	 * failure the exception is logged and the handle is returned as far as it got, possibly null;
	 * the callers' own catch blocks absorb the resulting errors.
	 */
	private SQLiteDatabase prepare(Context context) {
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase(RIDING_DATABASE,
					Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + RIDING_TABLE
					+ " (id VARCHAR, imgPath VARCHAR, jsonStr VARCHAR, status int, lastupdatetime long);");
			db.getVersion();
		} catch (Exception e) {
			Log.e(e);
		}
		return db;
	}
	/**
	 * Upserts by id: a SELECT decides between INSERT and UPDATE, and both set lastupdatetime to
	 * System.currentTimeMillis(). Returns false for a null map or any exception. String.valueOf
	 * turns a missing imgPath, jsonStr or id into the text "null", so a map without an id writes
	 * to the row whose id is "null".
	 */
	public synchronized boolean updateOrInsert(HashMap<String, Object> map,
			Context context) {
		boolean isSuccess = false;
		if (map != null) {
			SQLiteDatabase db = prepare(context);
			Cursor c = null;
			try {
				// 值通过参数绑定传入，避免引号等字符破坏语句
				String id = String.valueOf(map.get("id"));
				c = db.rawQuery("SELECT id FROM " + RIDING_TABLE
						+ " WHERE id=?;", new String[] { id });
				// A count above zero takes the UPDATE branch, which rewrites every row carrying
				// this id.
				if (c.getCount() == 0) {
					db.execSQL("INSERT INTO " + RIDING_TABLE
							+ " (id,imgPath,jsonStr,status,lastupdatetime) VALUES (?,?,?,?,"
							+ System.currentTimeMillis() + ");",
							new Object[] { id,
									String.valueOf(map.get("imgPath")),
									String.valueOf(map.get("jsonStr")),
									map.get("status") });
				} else {
					db.execSQL("UPDATE "
							+ RIDING_TABLE
							+ " SET imgPath=?,jsonStr=?,status=?,lastupdatetime="
							+ System.currentTimeMillis() + " WHERE id=?;",
							new Object[] {
									String.valueOf(map.get("imgPath")),
									String.valueOf(map.get("jsonStr")),
									map.get("status"), id });
				}
				c.close();
				db.close();
				isSuccess = true;
			} catch (Exception e) {
				if (c != null) c.close();
			}
			if (db != null) db.close();
		}
		return isSuccess;
	}

	public boolean deleteAll(Context context) {
		SQLiteDatabase db = prepare(context);
		boolean isSuccess = false;
		try {
			db.execSQL("delete from " + RIDING_TABLE + ";");
			isSuccess = true;
		} catch (Exception e) {

		}
		if (db != null) db.close();
		return isSuccess;
	}

	public boolean delete(String id, Context context) {
		SQLiteDatabase db = prepare(context);
		boolean isSuccess = false;
		try {
			db.execSQL("delete from " + RIDING_TABLE + " WHERE id=?;",
					new Object[] { String.valueOf(id) });
			isSuccess = true;
		} catch (Exception e) {

		}
		if (db != null) db.close();
		return isSuccess;
	}

	/**
	 * Deletes every row whose status is not 1, the opposite of deleteUpload; under SQL rules a
	 * NULL status matches neither condition.
	 */
	public boolean deleteError(Context context) {
		SQLiteDatabase db = prepare(context);
		boolean isSuccess = false;
		try {
			db.execSQL("delete from " + RIDING_TABLE
					+ " WHERE status<>1;");
			isSuccess = true;
		} catch (Exception e) {

		}
		if (db != null) db.close();
		return isSuccess;
	}

	public boolean deleteUpload(Context context) {
		SQLiteDatabase db = prepare(context);
		boolean isSuccess = false;
		try {
			db.execSQL("delete from " + RIDING_TABLE + " WHERE status=1;");
			isSuccess = true;
		} catch (Exception e) {

		}
		if (db != null) db.close();
		return isSuccess;
	}

	/**
	 * Returns the status-1 rows, newest lastupdatetime first, as maps with the same keys as the
	 * insert map; lastupdatetime is not included. Columns are read by positions 0 to 3, so they
	 * depend on the CREATE TABLE order. An empty list means no rows matched; null means the query
	 * failed before the list was built.
	 */
	public ArrayList<HashMap<String, Object>> getUploadFailList(Context context) {
		ArrayList<HashMap<String, Object>> arrayList = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = prepare(context);
			c = db.rawQuery("SELECT * FROM " + RIDING_TABLE
					+ " where status= 1"
					+ " order by lastupdatetime desc", null);
			arrayList = new ArrayList<HashMap<String, Object>>();
			while (c.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", c.getString(0));
				map.put("imgPath", c.getString(1));
				map.put("jsonStr", c.getString(2));
				map.put("status", c.getInt(3));
				arrayList.add(map);
			}
		} catch (Exception e) {
			Log.e(e);
		} finally {
			// Closing in finally releases the cursor and database even when the read loop throws.
			if (c != null && !c.isClosed()) {
				try {
					c.close();
				} catch (Exception e) {
					Log.v(e);
				}
			}
			if (db != null && db.isOpen()) {
				try {
					db.close();
				} catch (Exception e) {
					Log.v(e);
				}
			}
		}
		return arrayList;
	}

	/**
	 * Keeps only the first row of the descending sort, which is the most recently written row
	 * whose status is not 1. Returns null when there is no such row or the query fails.
	 */
	public HashMap<String, Object> getLastErrorData(Context context) {
		HashMap<String, Object> map = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = prepare(context);
			c = db.rawQuery("SELECT * FROM " + RIDING_TABLE
					+ " where status<> 1"
					+ " order by lastupdatetime desc", null);
			if (c.moveToNext()) {
				map = new HashMap<String, Object>();
				map.put("id", c.getString(0));
				map.put("imgPath", c.getString(1));
				map.put("jsonStr", c.getString(2));
				map.put("status", c.getInt(3));
			}
		} catch (Exception e) {
			Log.e(e);
		} finally {
			if (c != null && !c.isClosed()) {
				try {
					c.close();
				} catch (Exception e) {
					Log.v(e);
				}
			}
			if (db != null && db.isOpen()) {
				try {
					db.close();
				} catch (Exception e) {
					Log.v(e);
				}
			}
		}
		return map;
	}

}

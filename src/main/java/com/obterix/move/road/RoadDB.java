/*
 * Stores a follow state for each pair of user IDs (uid, ruid) in a private SQLite database. Each
 * public method opens the database through prepare, which also creates the table if it is absent,
 * does its work and closes it again, so no connection is held between calls. Writes first look the
 * pair up and then insert or update, because the table has no key that would reject duplicates.
 * Any exception in a write is swallowed and reported as false.
 */
package com.obterix.move.road;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obterix.move.netprotocol.FollowBothCheckData;
import com.obterix.move.util.Log;

/**
 * 关注状态数据库
 */
public class RoadDB {
	private final String BIND_FOLLOW_DATABASE = "roadDB";
	private final String BIND_FOLLOW_TABLE = "road_table";

	private Context ctx = null;

	public RoadDB(Context context) {
		ctx = context;
	}

	private SQLiteDatabase prepare() {
		SQLiteDatabase database = null;
		try {
			// MODE_PRIVATE keeps the file to this app; if opening or creating fails the error is
			// logged and null is returned.
			database = ctx.openOrCreateDatabase(BIND_FOLLOW_DATABASE, Context.MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE IF NOT EXISTS " + BIND_FOLLOW_TABLE + " (uid VARCHAR, ruid VARCHAR, followstate int);");
		} catch (Exception e) {
			Log.e(e);
		}
		return database;
	}

	public boolean insert(String uid, FollowBothCheckData data) {
		boolean isSuccess = false;
		// Returns false without opening the database when there are no rows or no uid.
		if (data == null || data.Rows == null || data.Rows.isEmpty() || TextUtils.isEmpty(uid)) {
			return isSuccess;
		}
		SQLiteDatabase db = prepare();
		try {
			int size = data.Rows.size();
			FollowBothCheckData.FollowBothCheckItem item;
			Cursor mCursor;
			// Rows are applied from last to first; each one is looked up by (uid, UID) and
			// inserted if absent, or has its followstate overwritten if present.
			for (int i = size - 1; i >= 0; i--) {
				item = data.Rows.get(i);
				mCursor = db.rawQuery("SELECT * FROM " + BIND_FOLLOW_TABLE
								+ " WHERE uid=? and ruid=?;"
						, new String[]{uid, String.valueOf(item.UID)});
				boolean absent = mCursor.getCount() == 0;
				mCursor.close();
				if (absent) {
					db.execSQL("INSERT INTO "
							+ BIND_FOLLOW_TABLE
							+ " (uid, ruid, followstate) values(?,?,?);",
							new Object[]{uid, String.valueOf(item.UID), item.FollowState});
				} else {
					db.execSQL("UPDATE " + BIND_FOLLOW_TABLE + " SET ruid=?, followstate=? WHERE uid=? and ruid=?;",
							new Object[]{String.valueOf(item.UID), item.FollowState, uid, String.valueOf(item.UID)});
				}
			}
			// Reached only when every row was written; a failure part way leaves earlier rows
			// written and returns false.
			isSuccess = true;
		} catch (Exception e) {}
		db.close();
		return isSuccess;
	}

	public boolean insertOrUpdate(String uid, String ruid, int followstate) {
		boolean isSuccess = false;
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(ruid)) {
			return isSuccess;
		}
		SQLiteDatabase db = prepare();
		try {
			Cursor mCursor = db.rawQuery("SELECT * FROM " + BIND_FOLLOW_TABLE
							+ " WHERE uid=? and ruid=?;"
					, new String[]{uid, ruid});
			boolean absent = mCursor.getCount() == 0;
			mCursor.close();
			// The lookup decides between insert and update, so repeated calls for one pair keep a
			// single row.
			if (absent) {
				db.execSQL("INSERT INTO "
						+ BIND_FOLLOW_TABLE
						+ " (uid, ruid, followstate) values(?,?,?);",
						new Object[]{uid, ruid, followstate});
			} else {
				db.execSQL("UPDATE " + BIND_FOLLOW_TABLE + " SET ruid=?, followstate=? WHERE uid=? and ruid=?;",
						new Object[]{ruid, followstate, uid, ruid});
			}
			isSuccess = true;
		} catch (Exception e) {}
		db.close();
		return isSuccess;
	}

	public boolean deleteAll() {
		SQLiteDatabase db = prepare();
		boolean isSuccess = false;
		try {
			// Removes the rows of every uid, not just one user.
			db.execSQL("delete from " + BIND_FOLLOW_TABLE + ";");
			isSuccess = true;
		} catch (Exception e) {}
		db.close();
		return isSuccess;
	}
	
	public int getFollowState(String uid, String ruid) {
		// 0 is returned when no row matches or when the query fails.
		int followstate = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.prepare();
			String sql = "select followstate from " + BIND_FOLLOW_TABLE + " where uid=? and ruid=?;";
			// String.valueOf turns a null id into the text "null", so a null id simply matches no
			// row.
			c = db.rawQuery(sql, new String[]{String.valueOf(uid), String.valueOf(ruid)});
			if ((c != null) && c.moveToFirst()) {
				followstate = c.getInt(0);
			}
		} catch (Exception e) {
			Log.e(e);
		} finally {
			// Each close is guarded and its errors are only logged, so cleanup never changes the
			// returned value.
			if (c != null && !c.isClosed())
				try {
					c.close();
				} catch (Exception e) {
					Log.v(e);
				}
			if (db != null && db.isOpen())
				try {
					db.close();
				} catch (Exception e) {
					Log.v(e);
				}
		}
		return followstate;
	}
}

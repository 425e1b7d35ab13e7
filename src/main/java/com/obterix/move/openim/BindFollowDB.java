/*
 * Keeps a local SQLite table of follow states, one row per pair of login uid and other user ruid.
 * Each public method opens the database through prepare, which creates the table if needed, runs
 * its statements and closes the connection before returning, so no connection is held between
 * calls. Writes first count the rows for the pair, then insert or update. Exceptions are absorbed
 * and reported as false, or as state 0 on reads.
 */
package com.obterix.move.openim;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obterix.move.netprotocol.FollowBothCheckData;
import com.obterix.move.util.Log;

public class BindFollowDB {
	private final String BIND_FOLLOW_DATABASE = "bindFollowDB";
	private final String BIND_FOLLOW_TABLE = "bind_follow_table";
	private Context ctx;

	public BindFollowDB(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * If opening fails, null is returned; writers then fail inside their try blocks and report
	 * false.
	 */
	private SQLiteDatabase prepare() {
		SQLiteDatabase mSqLiteDatabase = null;
		try {
			mSqLiteDatabase = ctx.openOrCreateDatabase(BIND_FOLLOW_DATABASE, Context.MODE_PRIVATE, null);
			// The table has no key or unique constraint, so one row per (uid, ruid) is kept only
			// by the select-then-write steps below.
			String sql = "CREATE TABLE IF NOT EXISTS " + BIND_FOLLOW_TABLE + " (uid VARCHAR, ruid VARCHAR, followstate int);";
			mSqLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			Log.e(e);
		}
		return mSqLiteDatabase;
	}

	/**
	 * 批量新增或更新
	 * 
	 * @param uid
	 *            登录用户的uid
	 * @param fbcd
	 *            关注状态列表
	 * @return
	 */
	public boolean insert(String uid, FollowBothCheckData fbcd) {
		// Rejects a missing or empty list or a blank uid before opening the database.
		if ((fbcd == null) || (fbcd.Rows == null) || fbcd.Rows.isEmpty() || TextUtils.isEmpty(uid)) {
			return false;
		}
		SQLiteDatabase database = prepare();
		boolean result = false;
		try {
			FollowBothCheckData.FollowBothCheckItem fbc;
			int n = fbcd.Rows.size();
			// Walks the list from last to first, so if a UID appears twice, the earlier entry is
			// written last and its state wins.
			for (int i = n - 1; i >= 0; i--) {
				fbc = fbcd.Rows.get(i);
				Cursor cursor = database.rawQuery("SELECT * FROM " + BIND_FOLLOW_TABLE + " WHERE uid=? and ruid=?;", new String[] { uid, fbc.UID });
				int count = cursor.getCount();
				cursor.close();
				// No existing row for the pair inserts one; otherwise every matching row gets the
				// new state.
				if (count == 0) {
					database.execSQL("INSERT INTO " + BIND_FOLLOW_TABLE + " (uid, ruid, followstate) values(?,?,?);",
							new Object[] { uid, fbc.UID, fbc.FollowState });
				} else {
					database.execSQL("UPDATE " + BIND_FOLLOW_TABLE + " SET followstate=? WHERE uid=? and ruid=?;",
							new Object[] { fbc.FollowState, uid, fbc.UID });
				}
			}

			// True only if all rows were written; no transaction is used, so rows written before
			// an exception stay written.
			result = true;
		} catch (Exception e) {
		}
		// The connection is closed after each call whether or not the writes succeeded.
		if (database != null) database.close();

		return result;
	}

	public boolean insertOrUpdate(String uid, String ruid, int followstate) {
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(ruid)) {
			return false;
		}
		SQLiteDatabase database = prepare();
		boolean result = false;
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM " + BIND_FOLLOW_TABLE + " WHERE uid=? and ruid=?;", new String[] { uid, ruid });
			int count = cursor.getCount();
			cursor.close();
			if (count == 0) {
				database.execSQL("INSERT INTO " + BIND_FOLLOW_TABLE + " (uid, ruid, followstate) values(?,?,?);",
						new Object[] { uid, ruid, followstate });
			} else {
				database.execSQL("UPDATE " + BIND_FOLLOW_TABLE + " SET followstate=? WHERE uid=? and ruid=?;",
						new Object[] { followstate, uid, ruid });
			}

			result = true;
		} catch (Exception e) {
		}
		if (database != null) database.close();

		return result;
	}

	/**
	 * 清空关注表
	 * @return
	 */
	public boolean deleteAll() {
		SQLiteDatabase database = prepare();
		boolean result = false;
		try {
			database.execSQL("delete from " + BIND_FOLLOW_TABLE + ";");
			result = true;
		} catch (Exception e) {
		}
		if (database != null) database.close();
		return result;
	}

	public int getFollowState(String uid, String ruid) {
		Cursor cursor = null;
		SQLiteDatabase mSqLiteDatabase = null;
		// 0 is returned both when no row exists and when the query fails, so the two cases look
		// the same to callers.
		int followState = 0;
		try {
			mSqLiteDatabase = prepare();
			String sql = "select followstate from " + BIND_FOLLOW_TABLE + " where uid=? and ruid=?;";
			cursor = mSqLiteDatabase.rawQuery(sql, new String[] { uid, ruid });
			if (null != cursor && cursor.moveToFirst()) {
				followState = cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e(e);
		} finally {
			// Cursor and database are closed in finally, with close errors logged rather than
			// thrown.
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.v(e);
				}
			}
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				try {
					mSqLiteDatabase.close();
				} catch (Exception e) {
					Log.v(e);
				}
			}
		}
		return followState;
	}

}

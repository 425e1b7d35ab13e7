/*
 * Keeps a history of search strings, per search type, in a private SQLite database that is opened
 * anew for each call. Each public method calls prepare to open the database, create the table and
 * bring its schema up to date, then runs its statements and closes the database. An entry is
 * identified by its content and search type. Recording the same entry again only refreshes its
 * timestamp, and queries return the newest entries first.
 */
package com.obterix.move.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.util.Log;

public class SearchHistoryDB {
	/**
	 * The same name serves as both the database file name and the table name.
	 */
	private final String TABLE = "search_history_info";

	private SQLiteDatabase prepare() {
		SQLiteDatabase db = null;

		try {
			db = ApplicationInit.baseContext.openOrCreateDatabase(TABLE,
					Context.MODE_PRIVATE, null);
			// The created table has no searchtype column. On a new database the version is still
			// 0, so the block below adds the column and sets the version to 1. Later opens skip
			// that block.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
					+ " (id integer primary key, content VARCHAR, date long);");
			// 第一次加了搜索类型的字段 版本号从0更新到1
			if (db.getVersion() == 0) {
				db.execSQL("alter table " + TABLE
						+ " add searchtype int");
				db.setVersion(1);
			}
		} catch (Exception ex) {
			Log.e(ex);
		}

		return db;
	}

	/**
	 * Null or empty content returns false without opening the database. Synchronization stops two
	 * calls on one instance from both seeing no row and inserting duplicates.
	 */
	public synchronized boolean updateOrInsert(String strContent, int searchType) {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(strContent)) {
			SQLiteDatabase db = prepare();

			Cursor cur = null;
			try {
				cur = db.rawQuery("SELECT id FROM " + TABLE
						+ " WHERE content=? and searchtype="
						+ searchType + ";", new String[] { strContent });
				// For an existing entry only the date changes, which moves it to the top of the
				// query order.
				if (cur.moveToNext()) {
					db.execSQL("UPDATE " + TABLE + " SET date="
							+ System.currentTimeMillis() + " WHERE id="
							+ cur.getInt(0) + ";");
				} else {
					db.execSQL("INSERT INTO "
							+ TABLE
							+ " (content,date,searchtype) VALUES (?,"
							+ System.currentTimeMillis() + ","
							+ searchType + ");", new Object[] { strContent });
				}
				cur.close();
				db.close();
				isSuccess = true;
			} catch (Exception ex) {
				Log.e(ex);
				if (cur != null) {
					cur.close();
				}
			}

			db.close();
		}

		return isSuccess;
	}

	public boolean delete(String strContent, int searchType) {
		SQLiteDatabase db = prepare();
		boolean isSuccess = false;

		try {
			db.execSQL("delete from " + TABLE + " WHERE content=?"
					+ " and searchtype=" + searchType + ";", new Object[] { strContent });
			isSuccess = true;
		} catch (Exception ex) {

		}

		db.close();

		return isSuccess;
	}

	/**
	 * Removes every entry of the given type, and returns true only if the statement ran without
	 * throwing.
	 */
	public boolean deleteAll(int searchType) {
		SQLiteDatabase db = prepare();
		boolean isSuccess = false;

		try {
			db.execSQL("delete from " + TABLE
					+ " WHERE searchtype=" + searchType + ";");
			isSuccess = true;
		} catch (Exception ex) {

		}

		db.close();

		return isSuccess;
	}

	public String[] query(String strInput, int searchType) {
		String[] strResult = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			String strCondition;
			String[] selectionArgs = null;
			if (!TextUtils.isEmpty(strInput)) {
				// The input is passed to LIKE as given, with no wildcards added. So "abc" matches
				// only that text, ignoring ASCII case, unless the caller adds % itself.
				strCondition = " where content like ? and searchtype=" + searchType;
				selectionArgs = new String[] { strInput };
			} else {
				strCondition = " where searchtype=" + searchType;
			}

			db = prepare();
			cursor = db.rawQuery("SELECT content FROM " + TABLE
					+ strCondition + " order by date desc", selectionArgs);

			// Gives an empty array when no rows match. The result stays null if anything before
			// this line throws.
			strResult = new String[cursor.getCount()];
			int index = 0;
			while (cursor.moveToNext()) {
				strResult[index++] = cursor.getString(0);
			}
		} catch (Exception ex) {
			Log.e(ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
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

		return strResult;
	}
}

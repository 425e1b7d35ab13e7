/*
 * Keeps a local SQLite table of community posts, each keyed by a text id and optionally carrying
 * riding-record fields or article fields. Every public method opens the database through
 * prepare(), runs one statement and closes the handle again. Writes return true only when their
 * statement ran without throwing. getReleaseList and getThumbnailsStr return null when nothing
 * could be read. getReleaseList reads columns by position, so it depends on the CREATE TABLE
 * column order followed by the four ALTER additions.
 */
package com.obterix.move.community;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obterix.move.netprotocol.RidingItem;
import com.obterix.move.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ReleaseCommunityDB {

	private Context ctx;

	public ReleaseCommunityDB(Context ctx){
		this.ctx = ctx;
	}

	/**
	 * Fresh and old databases both report version 0, so both get the four article columns after
	 * CREATE, then move to version 1. If an ALTER throws, the version stays 0 and the handle is
	 * still returned.
	 */
	private SQLiteDatabase prepare(){
		SQLiteDatabase db = null;
		try {
			db = ctx.openOrCreateDatabase(RELEASE_COMMUNITY_DATABASE, Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS "+RELEASE_COMMUNITY_TABLE+" (id VARCHAR, thumbnails VARCHAR, rdtitle VARCHAR, lastupdatetime long, status int, rrid long, savetime VARCHAR, recordimgthumb VARCHAR, distance VARCHAR, durationtime VARCHAR, averagerate VARCHAR, score VARCHAR);");
			int v = db.getVersion();
			if (v == 0) {
				db.execSQL("alter table " + RELEASE_COMMUNITY_TABLE + " add isarticle int");
				db.execSQL("alter table " + RELEASE_COMMUNITY_TABLE + " add articleurl VARCHAR");
				db.execSQL("alter table " + RELEASE_COMMUNITY_TABLE + " add articleimg VARCHAR");
				db.execSQL("alter table " + RELEASE_COMMUNITY_TABLE + " add articletitle VARCHAR");
				db.setVersion(1);
			}
		} catch (Exception e) {
			Log.e(e);
		}

		return db;
	}

    public boolean insert(String id, String thumbnails, String rdtitle, long createTime, RidingItem mRidingItem, boolean isArticle, String articleUrl, String articleImgPath, String articleTitle) {
		boolean isSuccess = false;
		// Needs a non-empty id plus at least one of thumbnails, title, riding item or the article
		// flag. For example, id "a" with all of these empty, a null item and isArticle false
		// returns false without opening the database.
		if ( TextUtils.isEmpty(id) || ( TextUtils.isEmpty(thumbnails) && TextUtils.isEmpty(rdtitle) && mRidingItem==null && !isArticle )) return isSuccess;
		SQLiteDatabase db = prepare();
		try {
			// null values are stored as the text "null"
			Object[] rrids = {0, "", "", "", "", "", ""};
			if (mRidingItem != null) {
				rrids = new Object[] { mRidingItem.RRID, String.valueOf(mRidingItem.SaveTime),
						String.valueOf(mRidingItem.RecordImgThumb), String.valueOf(mRidingItem.Distance),
						String.valueOf(mRidingItem.DurationTime), String.valueOf(mRidingItem.AverageRate),
						String.valueOf(mRidingItem.Score) };
			}
			// Status starts at 0, which is what getReleaseList(false) keeps. createTime lands in
			// lastupdatetime, which drives sorting and deleteOverdue. No uniqueness check, so the
			// same id can be inserted twice.
			db.execSQL(
					"INSERT INTO "+RELEASE_COMMUNITY_TABLE+" " +
  		"(id,thumbnails,rdtitle,lastupdatetime,status,rrid,savetime,recordimgthumb,distance,durationtime,averagerate,score,isarticle,articleurl,articleimg,articletitle) VALUES " +
  		"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
					new Object[] { String.valueOf(id), String.valueOf(thumbnails), String.valueOf(rdtitle), createTime, 0,
							rrids[0], rrids[1], rrids[2], rrids[3], rrids[4], rrids[5], rrids[6],
							isArticle ? 1 : 0, String.valueOf(articleUrl), String.valueOf(articleImgPath),
							String.valueOf(articleTitle) });
			isSuccess = true;
		} catch (Exception e) {
		}
		db.close();
		return isSuccess;
	}

	public boolean deleteAll() {
		SQLiteDatabase db = prepare();
		boolean isSuccess = false;
		try {
			db.execSQL("delete from "+RELEASE_COMMUNITY_TABLE+";");
			isSuccess = true;
		} catch (Exception e) {
		}
		db.close();
		return isSuccess;
	}
	public boolean deleteOverdue() {
		SQLiteDatabase db = prepare();
		boolean isSuccess = false;
		try {
			// The cutoff is compared against System.currentTimeMillis(), so lastupdatetime must
			// hold epoch milliseconds. 172800000 = 2 × 24 × 3600 × 1000.
			long time = System.currentTimeMillis() - 172800000L;//只保留最近2天
			db.execSQL("delete from "+RELEASE_COMMUNITY_TABLE+" WHERE lastupdatetime < "+time+";");
			isSuccess = true;
		} catch (Exception e) {
		}
		db.close();
		return isSuccess;
	}
	public boolean delete(String id){
		SQLiteDatabase db = prepare();
		boolean isSuccess = false;
		try {
			// Removes every row with this id, including duplicates left by insert.
			db.execSQL("delete from "+RELEASE_COMMUNITY_TABLE+" WHERE id=?;", new Object[] { String.valueOf(id) });
			isSuccess = true;
		} catch (Exception e) {
		}
		db.close();
		return isSuccess;
	}

	public boolean updateStatus(String id, int status){
		SQLiteDatabase db = prepare();
		boolean isSuccess = false;
		try {
			// Any status other than 0 hides the row from getReleaseList(false) but keeps it for
			// the full list.
			db.execSQL("UPDATE "+RELEASE_COMMUNITY_TABLE+" SET status="+status+" WHERE id=?;", new Object[] { String.valueOf(id) });
			isSuccess = true;
		} catch (Exception e) {
		}
		db.close();
		return isSuccess;
	}

	public String getThumbnailsStr(String id){
		String thumbnails = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = prepare();
			// When several rows share the id, the loop keeps the last row's value. With no match
			// the result stays null.
			c = db.rawQuery("SELECT thumbnails FROM "+RELEASE_COMMUNITY_TABLE+" WHERE id=?;", new String[] { String.valueOf(id) });
			while (c.moveToNext()) {
				thumbnails = c.getString(0);
			}
		} catch (Exception e) {
			Log.e(e);
		} finally {
			if(c !=null && !c.isClosed()){
				try {
					c.close();
				} catch (Exception e2) {
					Log.v(e2);
				}
			}
			if(db !=null && db.isOpen()){
				try {
					db.close();
				} catch (Exception e2) {
					Log.v(e2);
				}
			}
		}
		return thumbnails;
	}

	/**
	 * Returns rows newest first by lastupdatetime. An exception before the list exists yields
	 * null, and one mid-loop yields the rows read so far.
	 */
	public ArrayList<HashMap<String, Object>> getReleaseList(boolean isAll) {
		ArrayList<HashMap<String, Object>> list = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			String where = "";
			if (!isAll) {
				where = " where status=0";
			}
			db = prepare();
			c = db.rawQuery("SELECT * FROM "+RELEASE_COMMUNITY_TABLE+where+" order by lastupdatetime desc", null);
			list = new ArrayList<HashMap<String, Object>>();
			while (c.moveToNext()) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("id", c.getString(0));
				item.put("thumbnails", c.getString(1));
				item.put("rdtitle", c.getString(2));
				// The lastupdatetime column is exposed under the key "createtime".
				item.put("createtime", c.getLong(3));
				final int state = c.getInt(4);
				item.put("status", state);
				long rrid = c.getLong(5);
				RidingItem mRidingItem = null;
				if (rrid > 0) {
					mRidingItem = new RidingItem();
					mRidingItem.RRID = rrid;
					mRidingItem.SaveTime = c.getString(6);
					mRidingItem.RecordImgThumb = c.getString(7);
					mRidingItem.Distance = c.getString(8);
					mRidingItem.DurationTime = c.getString(9);
					mRidingItem.AverageRate = c.getString(10);
					mRidingItem.Score = c.getString(11);
				}
				item.put("ridinditem", mRidingItem);
				// Rows whose article column is NULL read as 0 here and so count as not articles.
				item.put("isArticle", c.getInt(12)==1);
				item.put("articleUrl", c.getString(13));
				item.put("articleImg", c.getString(14));
				item.put("articleTitle", c.getString(15));
				list.add(item);
			}
		} catch (Exception e) {
			Log.e(e);
		} finally {
			if(c !=null && !c.isClosed()){
				try {
					c.close();
				} catch (Exception e2) {
					Log.v(e2);
				}
			}
			if(db !=null && db.isOpen()){
				try {
					db.close();
				} catch (Exception e2) {
					Log.v(e2);
				}
			}
		}
		return list;
	}

	/**
	 * Instance initializers run before the constructor body, so prepare() always sees these names.
	 */
	private final String RELEASE_COMMUNITY_DATABASE = "releaseCommunityDB";
	private final String RELEASE_COMMUNITY_TABLE = "releaseCommunity";
}

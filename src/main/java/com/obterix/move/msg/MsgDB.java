package com.obterix.move.msg;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obterix.move.netprotocol.MsgListData;
import com.obterix.move.util.Log;

import java.util.ArrayList;

/**
 * Messages already received, kept for "view earlier messages". The local id orders them: a newer
 * message has a larger id, and pages are read from the newest down.
 */
public class MsgDB {
	private static final String MSG_DATABASE = "msg_list_db";
	private static final String MSG_TABLE = "msg_list";
	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	private Context ctx;

	public MsgDB(Context ctx) {
		this.ctx = ctx;
	}

	private SQLiteDatabase prepare() {
		SQLiteDatabase db = null;
		try {
			db = ctx.openOrCreateDatabase(MSG_DATABASE, Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + MSG_TABLE + " (id integer primary key autoincrement, type int, uimg VARCHAR, description VARCHAR, createtime VARCHAR, content VARCHAR, imgurl VARCHAR, uid VARCHAR, nickname VARCHAR, detailhref VARCHAR, trajectoryimgurl VARCHAR);");
		} catch (Exception e) {
			Log.e(e);
		}
		return db;
	}

	/**
	 * The server lists the newest message first, so the rows are stored from the last one up and
	 * the newest gets the largest id.
	 */
	public boolean insert(MsgListData data) {
		if (data == null || data.Rows == null || data.Rows.isEmpty()) {
			return false;
		}
		boolean isSuccess = false;
		SQLiteDatabase db = prepare();
		if (db == null) {
			return false;
		}
		try {
			db.beginTransaction();
			for (int i = data.Rows.size() - 1; i >= 0; i--) {
				MsgListData.MsgItem item = data.Rows.get(i);
				if (item == null) {
					continue;
				}
				db.execSQL("INSERT INTO " + MSG_TABLE
						+ " (type,uimg,description,createtime,content,imgurl,uid,nickname,detailhref,trajectoryimgurl) VALUES (?,?,?,?,?,?,?,?,?,?);",
						new Object[] { item.Type, item.UImg, item.Description, item.CreateTime, item.Content,
								item.ImgUrl, item.UID, item.NickName, item.DetailHref, item.TrajectoryImgUrl });
			}
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			Log.e(e);
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
				Log.v(e);
			}
			db.close();
		}
		return isSuccess;
	}

	public boolean deleteAll() {
		SQLiteDatabase db = prepare();
		boolean isSuccess = false;
		if (db == null) {
			return false;
		}
		try {
			db.execSQL("DELETE FROM " + MSG_TABLE + ";");
			isSuccess = true;
		} catch (Exception e) {
			Log.e(e);
		}
		db.close();
		return isSuccess;
	}

	/**
	 * Whether messages older than lastId are stored; lastId 0 or less asks whether any are.
	 */
	public boolean hasMoreHistory(int lastId) {
		boolean hasMore = false;
		SQLiteDatabase db = prepare();
		if (db == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			if (lastId > 0) {
				cursor = db.rawQuery("SELECT COUNT(*) FROM " + MSG_TABLE + " WHERE id<?;",
						new String[] { String.valueOf(lastId) });
			} else {
				cursor = db.rawQuery("SELECT COUNT(*) FROM " + MSG_TABLE + ";", null);
			}
			if (cursor.moveToFirst()) {
				hasMore = cursor.getInt(0) > 0;
			}
		} catch (Exception e) {
			Log.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return hasMore;
	}

	/**
	 * The next page of up to 10 messages older than lastId, newest first (lastId 0 or less: from
	 * the newest). Each item's id is its local id, the cursor for the following page.
	 */
	public MsgListData getMsgList(int lastId) {
		MsgListData data = new MsgListData();
		data.Rows = new ArrayList<MsgListData.MsgItem>();
		SQLiteDatabase db = prepare();
		if (db == null) {
			return data;
		}
		Cursor cursor = null;
		try {
			String columns = "SELECT id,type,uimg,description,createtime,content,imgurl,uid,nickname,detailhref,trajectoryimgurl FROM "
					+ MSG_TABLE;
			if (lastId > 0) {
				cursor = db.rawQuery(columns + " WHERE id<? ORDER BY id DESC LIMIT " + PAGE_SIZE + ";",
						new String[] { String.valueOf(lastId) });
			} else {
				cursor = db.rawQuery(columns + " ORDER BY id DESC LIMIT " + PAGE_SIZE + ";", null);
			}
			while (cursor.moveToNext()) {
				MsgListData.MsgItem item = data.createMsgItem();
				item.id = cursor.getInt(0);
				item.Type = cursor.getInt(1);
				item.UImg = cursor.getString(2);
				item.Description = cursor.getString(3);
				item.CreateTime = cursor.getString(4);
				item.Content = cursor.getString(5);
				item.ImgUrl = cursor.getString(6);
				item.UID = cursor.getString(7);
				item.NickName = cursor.getString(8);
				item.DetailHref = cursor.getString(9);
				item.TrajectoryImgUrl = cursor.getString(10);
				data.Rows.add(item);
			}
		} catch (Exception e) {
			Log.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return data;
	}
}

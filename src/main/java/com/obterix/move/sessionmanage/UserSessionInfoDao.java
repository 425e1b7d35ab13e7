/*
 * Stores one row per user's login session in a private SQLite database and keeps a copy of the
 * database file in external storage. Every operation opens the database through prepare, which
 * first restores the file from that copy if the live file is gone and then upgrades the schema;
 * each operation closes the database afterwards. Writes refresh the backup after closing, while
 * deleting a user removes the backup. getLastLoginUserSessionInfo reads the row with the newest
 * lastupdatetime.
 */
package com.obterix.move.sessionmanage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;

/**
 * 
 * 
 * 描述：会话信息操作类
 */
public class UserSessionInfoDao {
	/**
	 * 数据库
	 */
	private final String USER_SESSION_INFO_DATABASE = "userSessionInfoDB";
	/**
	 * 数据表
	 */
	private final String USER_SESSION_INFO_TABLE = "userSessionInfo";

	/**
	 * 构造函数.
	 */
	public UserSessionInfoDao() {

	}

	/**
	 * prepare
	 * 
	 * @param ctx
	 *            activit
	 * @return sqlite
	 */
	private SQLiteDatabase prepare(Context ctx) {
		// Must run before openOrCreateDatabase, which would otherwise create an empty file, and
		// the backup would then never be restored.
		restoreDataBase(ctx);
		SQLiteDatabase db = null;
		try {
			db = ctx.openOrCreateDatabase(USER_SESSION_INFO_DATABASE,
					Context.MODE_PRIVATE, null);
			// Schema versions step through in order within one call: a new database (version 0)
			// gets the 9-column table and version 2, then bgImg makes it 3, then imp makes it 4.
			if (db.getVersion() < 1) {
				String createTableSQL = "CREATE TABLE IF NOT EXISTS "
						+ USER_SESSION_INFO_TABLE
						+ " (userId VARCHAR, userName VARCHAR, token VARCHAR, sessionId VARCHAR, status int, loginType int, lastupdatetime long, nickName VARCHAR, uImg VARCHAR);";
				db.execSQL(createTableSQL);
				db.setVersion(2);
			}
			if (db.getVersion() == 2) {
				// add use bg img column
				try {
					// A failing ALTER, such as one for a column that already exists, is logged and
					// the version still advances.
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add bgImg VARCHAR");
				} catch (Exception e) {
					Log.e(e);
				}
				db.setVersion(3);
			}
			if (db.getVersion() == 3) {
				// add im auth column
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add imp VARCHAR");
				} catch (Exception e) {
					Log.e(e);
				}
				db.setVersion(4);
			}

		} catch (Exception e) {
			// Open or migration errors are logged, and whatever handle exists, possibly null, is
			// returned.
			Log.e(e);
		}
		return db;
	}

	/**
	 * 
	 * 描述：更新或者添加一个用户的登陆记录
	 * 
	 * @param info
	 *            在数据库中获取到的用户信息.
	 * @param ctx
	 *            Context实例.
	 */
	public void updateOrInsertUserSessionInfo(UserSessionInfo info, Context ctx) {
		SQLiteDatabase db = prepare(ctx);
		// 先查询用户记录是否存在
		Cursor c = db.rawQuery("SELECT userId FROM "
				+ USER_SESSION_INFO_TABLE + " WHERE userId=?;",
				new String[] { String.valueOf(info.getUserId()) });
		// Zero matching rows means insert, otherwise every row with that userId is updated; status
		// (1 when logged in, else 0), loginType and the current time in milliseconds are written
		// as literals, and text fields as bound arguments.
		if (c.getCount() == 0) {
			// 执行新增操作
			db.execSQL("INSERT INTO "
					+ USER_SESSION_INFO_TABLE
					+ " (userId,userName,token,sessionId,status,loginType,lastupdatetime,nickName,uImg,bgImg, imp) VALUES (?,?,?,?,"
					+ (info.isLogined() ? 1 : 0) 
					+ "," + info.getLoginType()
					+ "," + System.currentTimeMillis() 
					+ ",?,?,?,?);",
					new Object[] { String.valueOf(info.getUserId()),
							valueOrNull(info.getUserName()),
							valueOrNull(info.getToken()),
							valueOrNull(info.getSessionId()),
							valueOrNull(info.getNickname()),
							valueOrNull(info.getuImg()),
							valueOrNull(info.getBgImg()),
							valueOrNull(info.getImp()) });
		} else {
			// 执行修改操作
			db.execSQL("UPDATE "
					+ USER_SESSION_INFO_TABLE
					+ " SET userName=?,token=?,sessionId=?,status=" + (info.isLogined() ? 1 : 0)
					+ ",loginType=" + info.getLoginType()
					+ ",lastupdatetime=" + System.currentTimeMillis()
					+ ",nickName=?,uImg=?,bgImg=?,imp=? WHERE userId=?;",
					new Object[] { valueOrNull(info.getUserName()),
							valueOrNull(info.getToken()),
							valueOrNull(info.getSessionId()),
							valueOrNull(info.getNickname()),
							valueOrNull(info.getuImg()),
							valueOrNull(info.getBgImg()),
							valueOrNull(info.getImp()),
							String.valueOf(info.getUserId()) });
		}
		c.close();
		db.close();
		// back db
		backUpDataBase(ctx);
	}

	/**
	 * Keeps null as SQL NULL in bound arguments instead of the text "null" that String.valueOf
	 * would produce.
	 */
	private static String valueOrNull(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * 描述：从数据库中获取最后一个登陆用户的信息.
	 * 
	 * @param ctx
	 *            the activity
	 * @return 若返回结果为null，表示未取到任何用户登陆信息
	 */
	public UserSessionInfo getLastLoginUserSessionInfo(Context ctx) {
		UserSessionInfo info = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = prepare(ctx);
			c = db.rawQuery("SELECT * FROM " + USER_SESSION_INFO_TABLE
					+ " order by lastupdatetime desc", null);
			// Only the first row, the newest by lastupdatetime, is read; column indexes follow
			// creation order with 6 (lastupdatetime) skipped, and 9 and 10 are the bgImg and imp
			// columns added by the migrations.
			if (c.moveToNext()) {
				info = new UserSessionInfo();
				// 设置用户Id
				info.setUserId(c.getString(0));
				// 设置用户姓名
				info.setUserName(c.getString(1));
				// 设置用户token
				info.setToken(c.getString(2));
				// 设置session id
				info.setSessionId(c.getString(3));
				// 是否处于登陆状态
				info.setLogined((c.getInt(4) == 1));
				// 设置用户登陆类型
				info.setLoginType(c.getInt(5));
				// 设置用户昵称
				info.setNickname(c.getString(7));
				// 设置用户头像
				info.setuImg(c.getString(8));
				// 设置用户背景
				info.setBgImg(c.getString(9));
				// 设置im认证值
				info.setImp(c.getString(10));
			}
		} catch (Exception e) {
			// On error the result stays null, or is a partly filled info if reading a column
			// failed.
			Log.e(e);
		} finally {
			// The cursor and database are closed on every path; errors while closing are only
			// logged.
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
		return info;
	}

	/**
	 * @return the relative path of the database backup file
	 */
	private String getBackUpDataBaseRelativePath() {
		// Gives /download/backup/userSessionInfoDB.db, placed under whatever base
		// StorageUtils.getAbsolutePath resolves.
		return "/" + "download" + "/backup" + "/"
				+ USER_SESSION_INFO_DATABASE + ".db";
	}

	/**
	 * 
	 * @return the absolute path of the database backup file
	 */
	public String getBackUpDataBasePath() {
		return StorageUtils.getAbsolutePath(getBackUpDataBaseRelativePath(),
				StorageUtils.DEFAULT_FILE_SIZE);
	}

	/**
	 * copy the database file to the backup path
	 * 
	 * @param ctx
	 *            the context
	 */
	public void backUpDataBase(Context ctx) {
		File dbFile = ctx.getDatabasePath(USER_SESSION_INFO_DATABASE);
		if (dbFile.exists() && dbFile.isFile()) {
			String dbBackPath = getBackUpDataBasePath();
			File dbBackFile = new File(dbBackPath);
			// Any old backup is removed and the parent folders are created before the copy.
			if (dbBackFile.exists() && dbBackFile.isFile()) {
				dbBackFile.delete();
			}
			if(dbBackFile.getParentFile() != null){
				dbBackFile.getParentFile().mkdirs();
			}
			FileUtil.copyFile(dbFile.getAbsolutePath(),
					dbBackFile.getAbsolutePath());
		}

	}

	/**
	 * restore the database file from the backup when it is missing
	 * 
	 * @param ctx
	 *            the context
	 */
	public void restoreDataBase(Context ctx) {
		File dbFile = ctx.getDatabasePath(USER_SESSION_INFO_DATABASE);
		// Restores only when the live file is missing; an existing file is never overwritten from
		// the backup.
		if (!dbFile.exists() || !dbFile.isFile()) {
			String dbBackPath = getBackUpDataBasePath();
			File dbBackFile = new File(dbBackPath);
			if (dbBackFile.exists() && dbBackFile.isFile()) {
				FileUtil.copyFile(dbBackFile.getAbsolutePath(),
						dbFile.getAbsolutePath());
			}
		}

	}

	/**
	 * delete the database backup file
	 * 
	 * @param ctx
	 *            the context
	 */
	public void deleteBackUpDataBase(Context ctx) {
		File dbFile = ctx.getDatabasePath(USER_SESSION_INFO_DATABASE);
		// The backup is removed only while the live database file exists.
		if (dbFile.exists() && dbFile.isFile()) {
			String dbBackPath = getBackUpDataBasePath();
			File dbBackFile = new File(dbBackPath);
			if (dbBackFile.exists() && dbBackFile.isFile()) {
				dbBackFile.delete();
			}
		}
	}

	/**
	 * 描述：删除用户登陆信息.
	 * 
	 * @param info
	 *            要删除的用户
	 * @param ctx
	 *            the activity
	 */
	public void deleteUserSessionInfo(UserSessionInfo info, Context ctx) {
		SQLiteDatabase db = prepare(ctx);
		// Marks every stored user as logged out before deleting this user's row.
		db.execSQL("UPDATE " + USER_SESSION_INFO_TABLE
				+ " SET status=0");
		// 先查询用户记录是否存在
		Cursor c = db.rawQuery("SELECT userId FROM "
				+ USER_SESSION_INFO_TABLE + " WHERE userId=?;",
				new String[] { String.valueOf(info.getUserId()) });
		if (c.getCount() != 0) {
			// 执行删除操作
			db.execSQL("DELETE FROM " + USER_SESSION_INFO_TABLE
					+ " WHERE userId=?;",
					new Object[] { String.valueOf(info.getUserId()) });
		}
		c.close();
		db.close();
		// Without the backup, a later loss of the live file starts from an empty database instead
		// of restoring the deleted row.
		deleteBackUpDataBase(ctx);
	}

}

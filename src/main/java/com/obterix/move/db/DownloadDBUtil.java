/*
 * Stores and queries download records in an SQLite table named Download, in a database opened by
 * name through the Context. initDownloadManagerDB creates the table and then adds columns one at a
 * time, keyed on the database user version. The read methods depend on that column order because
 * they read each column by its position. Most query and update methods open the database, run one
 * statement or query, and close it before returning, so no connection is shared between calls.
 * Most text values pass through check, which doubles single quotes before the value is spliced
 * into SQL. A static flag records whether there is a new download, and the last two methods
 * combine record reads and updates with the notification and service classes.
 */
package com.obterix.move.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obterix.move.ApplicationInit;
import com.obterix.move.download.DownloadData;
import com.obterix.move.download.DownloadManagerData;
import com.obterix.move.download.DownloadManagerService;
import com.obterix.move.download.DownloadNotification;
import com.obterix.move.util.Log;
import com.obterix.move.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 
 * 说明:下载管理工具类
 */

public class DownloadDBUtil {

	/**
	 * Name of the database every open call here uses; each call passes mode 0
	 * (Context.MODE_PRIVATE) and no cursor factory.
	 */
	public static final String DATABASE_NAME = "KUQI";
	/* 下载状态:预下载 */
	public static final int DOWNLOAD_STATE_UNDOWNLOAD = -1;
	/* 下载状态:下载中 */
	public static final int DOWNLOAD_STATE_DOWNLOAD = 0;
	/* 下载状态:暂停 */
	public static final int DOWNLOAD_STATE_PAUSE = 1;
	/* 下载状态:完成 */
	public static final int DOWNLOAD_STATE_END = 2;
	/* 下载状态:等待 */
	public static final int DOWNLOAD_STATE_WAIT = 3;
	/** 是否有新下载 **/
	private static boolean newDownLoad = false;

	/**
	 * 创建下载管理表
	 */
	public static boolean initDownloadManagerDB(Context ctx, SQLiteDatabase db) {
		// Starts true and turns false only when one of the statements below throws.
		boolean isCreate = true;
		try {
			// 创建下载表
			db.execSQL("CREATE TABLE IF NOT EXISTS Download(" + "Type INTEGER,"// 类型
					+ "Id VARCHAR,"// id
					+ "Path VARCHAR,"// 下载的文件路径
					+ "DownloadURL VARCHAR," // 下载远程地址
					+ "Size VARCHAR," // 总大小
					+ "DownloadState VARCHAR," // 下载状态，-1预下载，0.下载，1.暂停，2.完成,3:等待
					+ "DownloadSize VARCHAR," // 已下载大小
					+ "PostFileName VARCHAR," // 文件名
					+ "CreateTime VARCHAR," // 创建时间
					+ "LocalName VARCHAR," // 本地名
					+ "Name VARCHAR);"); // 名称
			// 按数据库版本逐步添加新列
			if (db.getVersion() == 0) {
				// A fresh SQLite database has user version 0, so a new install runs all five
				// ALTERs in turn, and each setVersion lets the next check pass. For example, a
				// database at version 2 skips the first two steps, adds mode, showNotification and
				// apkPkg, and ends at version 5. The added columns follow Name (position 10) at
				// positions 11 to 15, which is where the readers look for type_name, bookID, mode,
				// showNotification and apkPkg.
				db.execSQL("alter table Download add " + "type_name" + " "
						+ "VARCHAR");
				db.setVersion(1);
			}

			if (db.getVersion() == 1) {
				db.execSQL("alter table Download add " + "bookID" + " "
						+ "VARCHAR");
				db.setVersion(2);
			}

			if (db.getVersion() == 2) {
				db.execSQL("alter table Download add " + "mode" + " "
						+ "int");
				db.setVersion(3);
			}

			if (db.getVersion() == 3) {
				db.execSQL("alter table Download add " + "showNotification" + " "
						+ "int");
				db.setVersion(4);
			}
			if (db.getVersion() == 4) {
				db.execSQL("alter table Download add " + "apkPkg" + " "
						+ "VARCHAR");
				db.setVersion(5);
			}
		} catch (Exception e) {
			// The version is set only after its ALTER succeeds, so a failure leaves the version at
			// the last completed step, and the next call starts again from the step that failed.
			Log.e(e);

			isCreate = false;
		}
		return isCreate;
	}

	/**
	 * 插入下载数据
	 */
	public static boolean insertDownloadData(Context ctx,
			DownloadData downloadData) {
		// A null downloadData returns false without opening the database.
		boolean isSuccess = false;
		if (downloadData != null) {
			// Records added through this overload get size "0", the completed state, no post file
			// name (stored as an empty string by check) and the current time in milliseconds as
			// the creation time.
			isSuccess = insertDownloadData(ctx, downloadData.getType(),
					downloadData.getId(), downloadData.getPath(),
					downloadData.getDownloadUrl(), "0",
					DOWNLOAD_STATE_END + "", null,
					System.currentTimeMillis() + "", downloadData.getName(),
					downloadData.getTypeName(), downloadData.getBookId(),downloadData.getMode(),
					downloadData.getShowNotification(),downloadData.getApkPkg());
		}
		return isSuccess;
	}

	/**
	 * 插入下载数据
	 * 
	 * @param downloadState
	 *            下载状态，-1预下载，0.下载，1.暂停，2.完成,3:等待
	 */
	public static boolean insertDownloadData(Context ctx, int type, String id,
			String path, String downloadURL, String size, String downloadState,
			String postFileName, String createTime, String name,
			String typeName, String bookID,int mode,int showNotification,String apkPkg) {
		boolean isSuccess = true;
		// DownloadSize and LocalName are not in the column list, so they stay NULL until
		// updateDownloadSize or updateDownloadData sets them.
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		try {
			// Every value is wrapped in quotes, numbers included; SQLite's INTEGER affinity turns
			// text such as '3' into a number in the Type, mode and showNotification columns. Size,
			// downloadState and createTime skip check.
			db.execSQL("insert into Download("
					+ "Type,Id,Path,DownloadURL,Size,DownloadState,PostFileName,CreateTime,Name,type_name,bookID,mode,showNotification,apkPkg) values('"
					+ type + "','" + check(id) + "','" + check(path) + "','"
					+ check(downloadURL) + "','" + size + "','" + downloadState + "','"
					+ check(postFileName) + "','" + createTime + "','"
					+ check(name) + "','" + check(typeName) + "','"
					+ check(bookID) + "','" +mode +"','"+showNotification+ "','"+check(apkPkg)+"');");
		} catch (Exception e) {
			Log.e(e);

			// A failed insert is logged and reported as false, and the database is still closed
			// below.
			isSuccess = false;
		}
		db.close();
		return isSuccess;
	}

	/**
	 * 获得下载管理数据
	 * 
	 * @param magazineName
	 *            期刊名称
	 * @param magazineNumber
	 *            期刊期数
	 */
	public static DownloadManagerData getDownloadManagerData(Context ctx,
			String magazineName, String magazineNumber) {
		DownloadManagerData downloadManagerData = null;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		// Reads only the first row that matches, taking values by position from a separate
		// DownloadState table keyed by MagazineName and MagazineNumber; returns null when there is
		// no match.
		Cursor c = db
				.rawQuery("select * from DownloadState where MagazineName='"
						+ check(magazineName) + "' and MagazineNumber='"
						+ check(magazineNumber) + "';", null);
		if (c != null) {
			if (!c.moveToFirst()) {
				c.close();
				db.close();
			} else {
				downloadManagerData = new DownloadManagerData();
				downloadManagerData.setMagazineName(c.getString(0));
				downloadManagerData.setMagazineNumber(c.getString(1));
				downloadManagerData.setPath(c.getString(2));
				downloadManagerData.setDownloadURL(c.getString(3));
				downloadManagerData.setSize(Long.parseLong(c.getString(4)));
				downloadManagerData.setDownloadState(c.getString(5));
				// The downloaded size is parsed only when present. Size and CreateTime are parsed
				// unconditionally, so a NULL or non-numeric value there throws.
				if (c.getString(6) != null) {

					downloadManagerData.setDownloadSize(Long.parseLong(c
							.getString(6)));
				}
				downloadManagerData.setPostFileName(c.getString(7));
				downloadManagerData.setCreateTime(Long.parseLong(c
						.getString(8)));
				c.moveToNext();
				c.close();
				db.close();

			}
		} else {
			db.close();
		}
		return downloadManagerData;
	}

	/**
	 * 根据类型获取已下载的数据
	 */
	public static ArrayList<DownloadData> getDownloadAchieveDataByType(int type,
			Context ctx) {
		// Returns null rather than an empty list when no completed rows match, so callers must
		// check for null.
		ArrayList<DownloadData> list = null;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		// DownloadState is a VARCHAR column, so the completed state is compared as the text '2'.
		Cursor c = db.rawQuery("select * from Download where Type='" + type
				+ "' and DownloadState='" + DOWNLOAD_STATE_END + "';", null);
		if (c != null) {
			if (!c.moveToFirst()) {
				c.close();
				db.close();
			} else {
				int num = c.getCount();
				ArrayList<DownloadData> data = new ArrayList<DownloadData>();
				// Walks getCount rows with moveToNext; each field is read by its column position.
				for (int i = 0; i < num; i++) {

					DownloadData downloadData = new DownloadData();
					downloadData.setType(c.getInt(0));
					downloadData.setTypeName(c.getString(11));
					downloadData.setBookId(c.getString(12));
					downloadData.setId(c.getString(1));
					downloadData.setDownloadUrl(c.getString(3));
					downloadData.setSize(c.getString(4));
					downloadData.setName(c.getString(10));
					downloadData.setPath(c.getString(2));
					downloadData.setMode(c.getInt(13));
					downloadData.setShowNotification(c.getInt(14));
					downloadData.setApkPkg(c.getString(15));
					data.add(downloadData);
					c.moveToNext();
				}
				c.close();
				db.close();

				return data;

			}
		}
		return list;
	}

	/**
	 * 根据类型获取已下载的数据个数
	 */
	public static int getDownloadAchieveNumByType(int type, Context ctx) {
		// Counts matches by fetching the full rows and taking getCount; returns 0 when none match.
		int num = 0;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		Cursor c = db.rawQuery("select * from Download where Type='" + type
				+ "' and DownloadState='" + DOWNLOAD_STATE_END + "';", null);
		if (c != null) {
			if (!c.moveToFirst()) {
				c.close();
				db.close();
			} else {
				num = c.getCount();
				c.close();
				db.close();

				return num;

			}
		} else {
			db.close();
		}
		return num;
	}

	/**
	 * 获得所有未完成的下载数据
	 */
	public static ArrayList<DownloadData> getDownloadData(Context ctx) {

		// Starts as an empty list, so callers get an empty list, not null, when there are no rows
		// or a query fails.
		ArrayList<DownloadData> data = new ArrayList<DownloadData>(0);
		SQLiteDatabase db = null;
		try {
			db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
			Cursor c = db.rawQuery("select * from Download;", null);
			if (c != null) {
				if (!c.moveToFirst()) {
					c.close();
					db.close();

				} else {
					int num = c.getCount();
					data = new ArrayList<DownloadData>(num);
					for (int i = 0; i < num; i++) {
						// 跳过已完成的记录
						if (c.getString(5).equals("2")) {
							c.moveToNext();
							continue;
						}
						DownloadData downloadData = new DownloadData();
						downloadData.setType(c.getInt(0));
						downloadData.setTypeName(c.getString(11));
						downloadData.setBookId(c.getString(12));
						downloadData.setId(c.getString(1));
						downloadData.setDownloadUrl(c.getString(3));
						downloadData.setSize(c.getString(4));
						downloadData.setDownloadState(Integer.parseInt(c
								.getString(5)));
						downloadData.setName(c.getString(10));
						downloadData.setCurrentSize(c.getString(6));
						downloadData.setPath(c.getString(2));
						downloadData.setMode(c.getInt(13));
						downloadData.setShowNotification(c.getInt(14));
						downloadData.setApkPkg(c.getString(15));
						long cursize = (long) StringUtil.getInt(downloadData
								.getCurrentSize());
						long totalsize = (long) StringUtil
								.getInt(downloadData.getSize());

						// Progress is a percentage computed in long arithmetic. For example, a
						// current size of 512 and a total of 2048 give 100*512/2048 = 25. A total
						// of 0 leaves the progress at its default.
						if (totalsize != 0) {
							downloadData
									.setProcess((int) (100 * cursize / totalsize));
						}
						data.add(downloadData);
						c.moveToNext();
					}
					c.close();
					db.close();

				}
			}
		} catch (Exception e) {
			// Only the database is closed on failure, and the error is logged.
			if (db != null) {
				db.close();
			}
			Log.e(e);
		}
		return data;
	}

	/**
	 * 根据类型和ID获得下载过的数据
	 */
	public static DownloadData getDownloadData(Context ctx, int type, String id) {

		// Returns the first row matching type and id, or null when there is none.
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		Cursor c = db.rawQuery("select * from Download where Type='" + type
				+ "' and Id='" + check(id) + "';", null);
		DownloadData downloadData = new DownloadData();
		if (c != null) {
			if (!c.moveToFirst()) {
				c.close();
				db.close();
				downloadData = null;

			} else {
				downloadData.setType(c.getInt(0));
				downloadData.setTypeName(c.getString(11));
				downloadData.setBookId(c.getString(12));
				downloadData.setId(c.getString(1));
				downloadData.setDownloadUrl(c.getString(3));
				downloadData.setSize(c.getString(4));
				// A NULL DownloadState makes parseInt throw here; nothing in this method catches
				// it.
				int state=Integer.parseInt(c.getString(5));
				downloadData.setDownloadState(state);
				downloadData.setName(c.getString(10));
				downloadData.setCurrentSize(c.getString(6));
				downloadData.setPath(c.getString(2));
				downloadData.setMode(c.getInt(13));
				downloadData.setShowNotification(c.getInt(14));
				downloadData.setApkPkg(c.getString(15));
				long cursize = (long) StringUtil.getInt(downloadData
						.getCurrentSize());
				long totalsize = (long) StringUtil.getInt(downloadData.getSize());
				if (totalsize != 0) {
					downloadData.setProcess((int) (100 * cursize / totalsize));
				}
				// 已完成但文件不存在时删除该记录
				String filePath=c.getString(2);
				File file=new File(filePath);
				// Only the completed state triggers the cleanup: a row in any other state is
				// returned even when its file is absent. The delete removes every row with this
				// type and id.
				if(!file.exists()&&state==DOWNLOAD_STATE_END){
					db.execSQL("Delete From Download Where Type='"+type+"' and Id='"+check(id)+"';");
					c.close();
					db.close();
					downloadData=null;
				}else{
					c.close();
					db.close();

				}

			}
		} else {
			db.close();
			downloadData = null;
		}
		return downloadData;
	}
	
	/**
	 * The flag is a static in memory only, shared by the whole process, and starts false in each
	 * new process.
	 */
	public static boolean isNewDownLoad() {
		return newDownLoad;
	}

	public static void setNewDownLoad(boolean newDownLoad) {
		DownloadDBUtil.newDownLoad = newDownLoad;
	}
	
	/**
	 * 更新下载状态
	 * 
	 * @param downloadState
	 *            -1预下载，0.下载，1.暂停，2.完成
	 */
	public static boolean changeDownloadState(Context ctx, int type,
			String id, String downloadState) {
		boolean isSuccess = true;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		try {
			// downloadState is spliced in without quotes, so it must be numeric text such as "1".
			db.execSQL("update  Download set DownloadState=" + downloadState
					+ " where Type='" + type + "' and Id='" + check(id) + "';");

		} catch (Exception e) {
			// The finally block still closes the database before false is returned.
			return false;
		} finally {
			db.close();
		}
		return isSuccess;
	}

	/**
	 * 将下载的文件更换文件路径
	 */
	public static boolean changeDownloadFilePath(Context ctx, int type,
			String id, String filepath) {
		boolean isSuccess = true;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		try {
			// Moves a record to a new file path; returns false if the update throws, and closes
			// the database either way.
			db.execSQL("update  Download set Path='" + check(filepath) + "' where Type='" + type
					+ "' and Id='" + check(id) + "';");

		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return isSuccess;
	}
	
	/**
	 * 更新下载大小
	 */
	public static boolean updateDownloadSize(Context ctx, int type,
			String id, String downloadSize) {
		boolean isSuccess = true;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		try {
			// The size is stored as text; readers parse it back with Long.parseLong or
			// StringUtil.getInt.
			db.execSQL("update  Download set DownloadSize='"
					+ check(downloadSize) + "' " + "where Type='" + type + "' "
					+ "and Id='" + check(id) + "';");

		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return isSuccess;
	}

	/**
	 * 更新DownloadData
	 */
	public static boolean updateDownloadData(Context ctx,
			DownloadData downloadData) {
		boolean isSuccess = false;
		// A null downloadData returns false without opening the database.
		if (downloadData != null) {
			SQLiteDatabase db;
			db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
			try {
				// Only DownloadSize, Size and DownloadState change. The values are bound as
				// arguments, so they need no quoting through check.
				ContentValues values = new ContentValues();
				values.put("DownloadSize", downloadData.getCurrentSize());
				values.put("Size", downloadData.getSize());
				values.put("DownloadState",
						Integer.toString(downloadData.getDownloadState()));
				if (db != null && db.isOpen()) {
					db.update("Download", values, "Type=? and Id=?",
							new String[] {
									Integer.toString(downloadData.getType()),
									downloadData.getId() });
				}
				// The row count returned by update is ignored, so this is true even when no row
				// matched type and id.
				isSuccess = true;
			} catch (Exception e) {
				Log.e(e);
			} finally {
				if (db != null && db.isOpen()) {
					try {
						db.close();
					} catch (Exception e) {
						Log.v(e);
					}
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 更新下载总大小
	 */
	public static boolean updateTotalSize(Context ctx, int type, String id,
			String totalSize) {
		// Same pattern as the other setters: the update runs in a try, returns false if it throws,
		// and always closes the database.
		boolean isSuccess = true;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		try {
			db.execSQL("update  Download set Size='" + check(totalSize) + "' "
					+ "where Type='" + type + "' " + "and Id='" + check(id) + "';");

		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return isSuccess;
	}
	/**
	 * 更新是否显示提示
	 */
	public static boolean updateDownloadShowNotification(Context ctx, int type, String id,
			int showNotification) {
		boolean isSuccess = true;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		try {
			// The int is quoted like the other values; the column's int affinity stores it back as
			// a number.
			db.execSQL("update  Download set showNotification='" + showNotification + "' "
					+ "where Type='" + type + "' " + "and Id='" + check(id) + "';");

		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return isSuccess;
	}
	
	/**
	 * 获得下载状态
	 */
	public static int getDownloadState(Context ctx, int type, String id,String path) {
		// -1 equals DOWNLOAD_STATE_UNDOWNLOAD and is returned when there is no matching row, or
		// when a completed row with a missing file was just deleted.
		int downloadState = -1;
		// Stays 0 (the downloading state) when the matched row's DownloadState is NULL.
		int state = 0;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		// Matches on id or path within the type, and only the first matching row is used.
		Cursor c = db.rawQuery("select * from Download where Type='" + type
				+ "' " + "and (Id='" + check(id) + "' Or Path = '" + check(path) + "');",
				null);

		if (c != null) {
			if (!c.moveToFirst()) {
				c.close();
				db.close();
			} else {
				String str = c.getString(5);
				if (str != null) {
					state = Integer.parseInt(str);
				}
				// 已完成但文件不存在时删除该记录
				String filePath=c.getString(2);
				File file=new File(filePath);
				if(!file.exists()&&state==DOWNLOAD_STATE_END){
					// The delete binds the row's own Id and Path, so it removes only rows where
					// both equal the values found.
					db.execSQL("Delete From Download Where Type='"+type+"' and Id=? and Path=?;", new Object[] { c.getString(1), filePath });
					c.close();
					db.close();
				}else{
					c.close();
					db.close();
					downloadState=state;
				}
			}
		} else {
			db.close();
		}

		return downloadState;
	}

	/**
	 * 获得存储路径
	 */
	public static String getDownloadPath(Context ctx, int type, String id) {
		// Stays null when no row matches or when the query throws.
		String downloadPath = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
			c = db.rawQuery("select * from Download where Type='" + type
					+ "' " + "and Id='" + check(id) + "';", null);

			if (c != null) {
				if (!c.moveToFirst()) {
					c.close();
					db.close();
				} else {
					downloadPath = c.getString(2);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			// The finally block closes both the database and the cursor if they are still open,
			// including on the success path, which skips the close calls above.
			if (db != null) {
				if (db.isOpen()) {
					try {
						db.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			if (c != null) {
				if (!c.isClosed()) {
					try {
						c.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}		

		return downloadPath;
	}

	/**
	 * 删除DOWNLOAD表数据
	 */
	public static boolean deleteDownloadData(Context ctx, int type, String id,String path) {
		boolean isSuccess = true;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		try {

			// Deletes every row of this type whose id or path matches, so more than one row can
			// go.
			db.execSQL("delete  from Download where Type='" + type + "' "
					+ "and (Id='" + check(id) + "' Or Path = '" + check(path) + "');");

		} catch (Exception e) {
			isSuccess = false;
		}
		db.close();
		return isSuccess;
	}

	/**
	 * 按类型删除DOWNLOAD表数据
	 */
	public static boolean deleteDownloadDataByType(Context ctx, int type) {
		boolean isSuccess = true;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		try {

			// Removes all records of the given type in one statement.
			db.execSQL("delete  from Download where Type='" + type + "';");
		} catch (Exception e) {
			isSuccess = false;
		}
		db.close();
		return isSuccess;
	}

	/**
	 * 删除下载管理数据
	 * 
	 * @param magazineName
	 */
	public static boolean deleteDownloadManagerData(Context ctx,
			String magazineName) {
		boolean isSuccess = true;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		try {
			// A null magazineName makes trim throw inside the try, so the method returns false.
			db.execSQL("delete  from DownloadState where MagazineName='"
					+ check(magazineName.trim()) + "';");
		} catch (Exception e) {
			isSuccess = false;
		}
		db.close();
		return isSuccess;
	}

	/**
	 * 获得已经下载的大小
	 */
	public static long getDownloadCurrentSize(Context ctx, int type, String id) {
		// Returns 0 when no row matches or when DownloadSize is NULL; a non-numeric value makes
		// parseLong throw.
		long downloadSize = 0;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);

		Cursor c = db.rawQuery("select * from Download where Type='" + type
				+ "' and Id='" + check(id) + "';", null);

		if (c != null) {
			if (!c.moveToFirst()) {
				c.close();
				db.close();
			} else {
				// The string is read before the cursor is closed; the Java String stays usable
				// afterwards.
				String dl = c.getString(6);
				c.close();
				db.close();
				if (dl != null) {
					downloadSize = Long.parseLong(dl);
				}
			}
		} else {
			db.close();
		}

		return downloadSize;
	}

	/**
	 * 获得下载总大小
	 */
	public static long getDownloadTotalSize(Context ctx, int type, String id) {
		// Reads Size at position 4, with the same 0 and parse rules as getDownloadCurrentSize.
		long downloadSize = 0;
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		Cursor c = db.rawQuery("select * from Download where Type='" + type
				+ "' and Id='" + check(id) + "';", null);

		if (c != null) {
			if (!c.moveToFirst()) {
				c.close();
				db.close();
			} else {
				String dl = c.getString(4);
				c.close();
				db.close();
				if (dl != null) {
					downloadSize = Long.parseLong(dl);
				}
			}
		} else {
			db.close();
		}

		return downloadSize;
	}

	/**
	 * 处理单引号
	 */
	public static String check(String value) {
		// A null becomes an empty string, so an absent value is stored as '' rather than NULL.
		if (value == null) {
			value = "";
		} else if ((value.indexOf("'")) >= 0) {

			// Doubling quotes keeps the value inside its '...' literal: it's becomes it''s, which
			// SQLite stores as it's.
			value = value.replaceAll("'", "''");
		}

		return value;
	}
	
	
	/**
	 * 判断是否有正在下载或等待中的任务
	 */
	
	public static boolean hasDownloading(){
		// getDownloadData already drops completed rows and returns an empty list rather than null,
		// so this loop sees only unfinished records. A state of 0, 3 or 4 counts as active.
		List<DownloadData> dataList = getDownloadData(ApplicationInit.baseContext);
		if (dataList != null && !dataList.isEmpty()) {
			for (DownloadData data : dataList) {
				if(data.getDownloadState() == DownloadDBUtil.DOWNLOAD_STATE_DOWNLOAD 
						|| data.getDownloadState() == DownloadDBUtil.DOWNLOAD_STATE_WAIT
						|| data.getDownloadState() == 4){
						return true;
				}
			}
		}
	
		return false;
	}
	
	/**
	 * 隐藏设置下载进入后台
	 * 
	 * @param downloadData
	 */
	public static void downloadBackground(DownloadData downloadData) {
		if (downloadData != null) {
			// The object is updated before the store, so the value written is the one just set,
			// and the notification receives the same object.
			downloadData.setShowNotification(DownloadManagerService.SHOW_NOTIFICATION);
			DownloadDBUtil.updateDownloadShowNotification(ApplicationInit.baseContext, downloadData.getType(), downloadData.getId(),downloadData.getShowNotification());
			DownloadNotification.getInstance().setNotification(downloadData);
		}
	}
}

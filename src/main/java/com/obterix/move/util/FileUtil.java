/*
 * File-system helpers: filtered recursive copy, copy from app assets, filtered recursive deletion
 * with progress callbacks, size totals and formatting, text reading, and string and bitmap saving.
 * copyFromAssets uses checkFile to decide whether a target is already usable. deleteDir, copyFile,
 * deleteFile and getFileSize recurse over directory listings. isNeedStop is shared static state
 * read only by deleteFile, which never resets it, so a caller that sets it to halt deletion must
 * clear it before the next run.
 */
package com.obterix.move.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obterix.move.util.FileFilter.FileFilterTypes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class FileUtil {
	public static boolean isNeedStop = false; // 是否需要停止操作文件

	public static void copyFile(String srcPath, String retPath) {
		copyFile(srcPath, retPath, null);
	}

	/**
	 * 复制文件
	 */
	public static void copyFile(String srcPath, String retPath,
			FileFilter filter) {
		// An existing target file is never overwritten. The filter applies to files only: a file
		// is copied only when classed NeedDisplay, while directories are always created and
		// descended, so a fully filtered tree still leaves empty folders.
		File srcFile = new File(srcPath);
		if (srcFile.exists() == false)
			return;

		File retFile = new File(retPath);
		if (retFile != null && retFile.isFile() && retFile.exists())
			return;

		if (filter != null) {
			if (srcFile.isFile()) {
				FileFilterTypes typeResult = filter.filter(srcFile);
				if (typeResult != FileFilterTypes.NeedDisplay) {
					return;
				}
			}
		}

		if (srcFile.isFile()) {
			FileInputStream inStream = null;
			FileOutputStream outStream = null;
			boolean created = false;
			try {
				File retParentFile = retFile.getParentFile();
				if (!retParentFile.exists()) {
					retParentFile.mkdirs();
				}
				// If createNewFile returns false, the target appeared in the meantime and nothing
				// is copied. Only a target this call created is deleted after a failed copy, so no
				// partial copy remains.
				if (retFile.createNewFile()) {
					created = true;
					inStream = new FileInputStream(srcFile);
					outStream = new FileOutputStream(retFile);
					byte[] buffer = new byte[1024 * 8];
					int byteread = 0;
					while ((byteread = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, byteread);
					}
				}
			} catch (Exception e) {
				Log.e(e);
				if (created) {
					retFile.delete();
				}
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (Exception e2) {
						Log.v(e2);
					}
				}
				if (outStream != null) {
					try {
						outStream.close();
					} catch (Exception e2) {
						Log.v(e2);
					}
				}
			}
		} else if (srcFile.isDirectory()) {
			// 如果是文件夹
			if (!retFile.exists()) {
				retFile.mkdirs();
			}

			String[] fileArray = srcFile.list();
			for (int i = 0; fileArray != null && i < fileArray.length; i++) {
				copyFile(srcPath + "/" + fileArray[i], retPath + "/"
						+ fileArray[i], filter); // 执行递归
			}
		}
	}

	/**
	 * deleteFile calls only onProgress, once for each entry it removes, passing the absolute path
	 * and the length read before removal.
	 */
	public static interface OnFileExecuteListener {

		public void onPrepare();

		public void onProgress(String path, long operateLength);

		public void onFinish();
	}

	/**
	 * 从assets复制文件
	 */
	public static void copyFromAssets(Context context,
			String assessFilePath, String targetFilePath, boolean needUpdate) {
		// With needUpdate true the asset is always copied; otherwise it is copied only when
		// checkFile rejects the target, that is when it is missing, unreadable or an empty file.
		// An existing target is truncated and rewritten. Errors while preparing the target end the
		// method quietly, and other IOExceptions, including a missing asset, are printed rather
		// than thrown.
		InputStream is = null;
		FileOutputStream fs = null;
		try {
			boolean result = false;
			if (needUpdate) {
				result = false;
			} else {
				result = checkFile(targetFilePath);
			}
			if (result == false) {
				is = context.getAssets().open(assessFilePath);
				File targetFile = new File(targetFilePath);

				if (!targetFile.exists()) {
					try {
						File targetParentFile = targetFile.getParentFile();
						targetParentFile.mkdirs();
					} catch (Exception e) {
						return;
					}
				}

				if (targetFile != null && !targetFile.exists()) {
					try {
						targetFile.createNewFile();
					} catch (Exception e) {
						Log.d(e);
						return;
					}

				}
				fs = new FileOutputStream(targetFilePath);

				byte[] buffer = new byte[1024];
				int byteread = 0;
				while ((byteread = is.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				is.close();
				fs.close();

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.v(e);
				}
			}
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					Log.v(e);
				}
			}
		}

	}

	public static void deleteDir(String path) {
		if (!StringUtil.isEmpty(path)) {
			deleteDir(new File(path));
		}
	}

	/**
	 * Deletes depth first, children before their directory, because File.delete removes only empty
	 * directories. Delete results are ignored, so a failed entry and its ancestors stay in place
	 * without notice.
	 */
	public static void deleteDir(File dir) {

		if (dir == null || !dir.exists())
			return;
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; children != null && i < children.length; i++) {
				deleteDir(new File(dir, children[i]));
			}
		}
		dir.delete();
	}

	/**
	 * Below 1 MB the size is shown in KB, below 1 GB in MB, and otherwise in GB, with one decimal
	 * in the default locale. For example, 1536 gives "1.5 KB", 500 gives "0.5 KB", and a locale
	 * with a comma decimal mark gives "1,5 KB".
	 */
	static public String formatFileSize(long fileS) {

		String fileSizeString = "";

		final long KB = 1024;
		final long MB = 1048576;
		final long GB = 1073741824;
		if (fileS < MB) {
			fileSizeString = String.format(Locale.getDefault(), "%.1f KB",
					(float) fileS / KB);
		} else if (fileS < GB) {
			fileSizeString = String.format(Locale.getDefault(), "%.1f MB",
					(float) fileS / MB);
		} else {
			fileSizeString = String.format(Locale.getDefault(), "%.1f GB",
					(float) fileS / GB);
		}
		return fileSizeString;
	}

	/**
	 * Requires a non-null filter. For an accepted directory it deletes the children first, then
	 * the directory itself, which succeeds only once the directory is empty. Each entry is renamed
	 * to its path with the current milliseconds appended, and the renamed entry is then deleted; a
	 * directory that cannot be deleted is renamed back. The result covers only this entry, and
	 * isNeedStop is checked on every call.
	 */
	public static boolean deleteFile(File f, java.io.FileFilter filter,
			OnFileExecuteListener listener) {
		boolean returnValue = false;
		if (isNeedStop)
			return returnValue;

		if (f.exists()) {
			if (f.isFile() && filter.accept(f)) {
				long deleteFileLength = f.length();
				File newfile = new File(f.getAbsolutePath()
						+ System.currentTimeMillis());
				f.renameTo(newfile);
				returnValue = newfile.delete();
				if (returnValue && listener != null) {
					listener.onProgress(f.getAbsolutePath(), deleteFileLength);
				}
			} else if (f.isDirectory() && filter.accept(f)) {
				File[] files = f.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i], filter, listener);
					}
				}
				// For a directory this is File.length of the directory itself, which Java leaves
				// unspecified, not the sum of its contents.
				long deleteFileLength = f.length();
				File newfile = new File(f.getAbsolutePath()
						+ System.currentTimeMillis());
				f.renameTo(newfile);
				returnValue = newfile.delete();
				if (!returnValue) {
					newfile.renameTo(f);
				}
				if (returnValue && listener != null) {
					listener.onProgress(f.getAbsolutePath(), deleteFileLength);
				}
			}
		}
		return returnValue;
	}

	/**
	 * With a null filter every file in the tree is summed; with a filter, files are counted and
	 * directories descended only when accepted. Returns 0 for null or nonexistent input.
	 */
	public static long getFileSize(File file, java.io.FileFilter filter) {
		long returnValue = 0;
		if (file != null) {
			if (file.isFile() && filter == null) {
				returnValue += file.length();
			} else if (file.isFile() && filter.accept(file)) {
				returnValue += file.length();
			}

			if (file.isDirectory() && filter == null) {
				File[] fileArray = file.listFiles();
				if (fileArray != null) {
					for (int i = 0; i < fileArray.length; i++) {
						returnValue += getFileSize(fileArray[i], null);
					}
				}
			} else if (file.isDirectory() && filter.accept(file)) {
				File[] fileArray = file.listFiles();
				if (fileArray != null) {
					for (int i = 0; i < fileArray.length; i++) {
						returnValue += getFileSize(fileArray[i], filter);
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * 获取文件名及扩展名
	 */
	public static String getFileName(String filepath, String help) {
		String returnValue = null;
		// Returns the text after the last occurrence of help, or the whole path when help is
		// absent or found only at index 0. For example, ("/sdcard/a.txt", "/") gives "a.txt" and
		// ("/a", "/") gives "/a". Returns null when either argument is empty.
		if (!TextUtils.isEmpty(filepath) && !TextUtils.isEmpty(help)) {
			int pos = filepath.lastIndexOf(help);
			if (pos > 0) {
				returnValue = filepath.substring(pos + 1);
			} else {
				returnValue = filepath;
			}
		}
		return returnValue;

	}

	/**
	 * True for a readable existing directory, or for a readable regular file longer than zero
	 * bytes; false otherwise, including for an empty file.
	 */
	public static boolean checkFile(File f) {
		boolean returnValue = true;
		if (f == null) {
			returnValue = false;
		} else if (!f.exists()) {
			returnValue = false;
		} else if (!f.canRead()) {
			returnValue = false;
		} else if (!f.isDirectory()) {
			if (!f.isFile()) {
				returnValue = false;
			} else if (f.length() <= 0) {
				returnValue = false;
			}
		}
		return returnValue;
	}

	public static boolean checkFile(String filepath) {
		boolean returnValue = false;
		if (!StringUtil.isEmpty(filepath)) {
			File f = new File(filepath);
			returnValue = checkFile(f);
		}
		return returnValue;
	}

	/**
	 * 读取文件
	 * 
	 * @param strFilePath
	 * @return
	 */
	public static String readFile(String strFilePath, String charset) {
		// Each line is appended with "\n", so line endings become LF and a non-empty file's text
		// ends with a newline. An empty charset uses the platform default. A directory, a missing
		// file or an unsupported charset, which raises an IOException, all yield an empty string.
		String content = "";
		// 打开文件
		File file = new File(strFilePath);
		// 如果path是传递过来的参数，可以做一个非目录的判断
		if (file.isDirectory()) {
			Log.d("The File doesn't not exist.");
		} else {
			InputStream instream = null;
			try {
				instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = null;
					if (!TextUtils.isEmpty(charset)) {
						inputreader = new InputStreamReader(instream, charset);
					} else {
						inputreader = new InputStreamReader(instream);
					}
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";

					// 分行读取

					while ((line = buffreader.readLine()) != null) {
						content += line + "\n";
					}
					instream.close();

				}
			} catch (FileNotFoundException e) {
				Log.d("The File doesn't not exist.");
			} catch (IOException e) {
				Log.d(e.getMessage());
			} finally {
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e) {
						Log.v(e);
					}
				}
			}
		}
		return content;
	}

	/**
	 * 保存成文件
	 */
	public static void saveStrToFile(String strContent, String strFilePath,
			String fileName) {
		if (!TextUtils.isEmpty(strContent) && !TextUtils.isEmpty(strFilePath)
				&& !TextUtils.isEmpty(fileName)) {
			FileOutputStream fos = null;
			try {
				File fileDir = new File(strFilePath);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}

				// strFilePath and fileName are joined with no separator, so the directory must end
				// with one: "/data/dir/" plus "a.txt" gives "/data/dir/a.txt", while "/data/dir"
				// gives "/data/dira.txt". Content is encoded in the platform default charset.
				fos = new FileOutputStream(strFilePath
						+ fileName);
				fos.write(strContent.getBytes());
				fos.close();
			} catch (Exception e) {
				Log.e(e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Log.v(e);
					}
				}
			}
		}
	}

	public static boolean saveBitmapToFile(String path, Bitmap bitmap) {
		boolean result = false;
		if (!TextUtils.isEmpty(path) && bitmap != null) {
			try {
				FileOutputStream fos = new FileOutputStream(path);

				// Only a path ending in ".png" or ".PNG" is saved as PNG; anything else, including
				// ".Png", is saved as JPEG at quality 80, a setting PNG ignores.
				CompressFormat format = CompressFormat.JPEG;
				if (path.endsWith(".png") || path.endsWith(".PNG")) {
					format = CompressFormat.PNG;
				}
				result = bitmap.compress(format, 80, fos);

				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					result = false;
					e.printStackTrace();
				}
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean saveResourceToFile(Context ctx, String path,
			int resId) {
		boolean result = false;
		// Needs a positive resource id, and an undecodable resource returns false before any file
		// is opened. Quality is 100 here.
		if (ctx != null && !TextUtils.isEmpty(path) && resId > 0) {
			try {
				Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
						resId);
				if (bitmap == null) {
					return false;
				}

				FileOutputStream fos = new FileOutputStream(path);

				CompressFormat format = CompressFormat.JPEG;
				if (path.endsWith(".png") || path.endsWith(".PNG")) {
					format = CompressFormat.PNG;
				}
				result = bitmap.compress(format, 100, fos);

				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					result = false;
					e.printStackTrace();
				}
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	public static File[] getFileArray(String folder, java.io.FileFilter filter) {
		File[] returnValue = null;
		File file = new File(folder);
		// Returns null when folder is not an existing directory; otherwise it returns listFiles,
		// which gives null on an I/O error and lists every entry when filter is null.
		if (!file.isDirectory()) {
			Log.e("文件夹不存在");
		} else {
			returnValue = file.listFiles(filter);
		}
		return returnValue;
	}
}

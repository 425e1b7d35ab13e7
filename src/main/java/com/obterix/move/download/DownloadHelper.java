/*
 * Static helpers for the download code: creating GET or POST downloaders, checking connectivity,
 * working out file names and extensions from URLs or response headers, and asking the download
 * service to restart a task. getUrlFileName underlies the naming logic: it drops the query, scheme
 * and host, keeps the last path segment and URL-decodes it.
 */
package com.obterix.move.download;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.util.Log;
import com.obterix.move.util.ServiceManager;
import com.obterix.move.util.Utils;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/**
 * 下载工具入口: 取 GET/POST 下载工具、网络状态、下载文件名处理、重启下载任务
 */
public class DownloadHelper {

	/**
	 * 每次返回新的 GET 下载工具(工具上保存有单次请求的参数)
	 */
	public static HttpGetDownloadUtils getHttpGetDownloadUtils() {
		return new HttpGetDownloadUtils(ApplicationInit.baseContext);
	}

	/**
	 * Any type other than post, null included, gets a GET downloader.
	 */
	public static DownloadFactory.DownloadUtils getDownloadUtils(DownloadFactory.HttpType type) {
		if (type == DownloadFactory.HttpType.post) {
			return new HttpPostDownloadUtils(ApplicationInit.baseContext);
		}
		return getHttpGetDownloadUtils();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isConnected() {
		Context context = ApplicationInit.baseContext;
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/**
	 * 下载地址(或跳转后地址)文件名的扩展名，如 ".apk"；没有扩展名时安装包类型(1)取 ".apk"，其它为 ""
	 */
	public static String getRedirectUrlPostfix(String url, int type) {
		String fileName = getUrlFileName(url);
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			// The dot must be neither first nor last: "a.apk" gives ".apk", while ".apk" or
			// "file." fall through to the type default.
			if (dot > 0 && dot < fileName.length() - 1) {
				return fileName.substring(dot);
			}
		}
		return type == 1 ? ".apk" : "";
	}

	/**
	 * 下载完成后按响应头(Content-Disposition 的 filename)或跳转后地址重新确定文件名，
	 * 已下载的文件随之改名，返回新路径；无法确定时返回原路径
	 */
	public static String getRedirectFilePath(DownloadData data, Map<String, List<String>> headerFields) {
		String path = data.getPath();
		String fileName = null;
		if (headerFields != null) {
			for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
				if ("Content-Disposition".equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
					for (String value : entry.getValue()) {
						// Both the header key and "filename=" are matched case-insensitively.
						// Everything after those 9 characters is taken, with quotes removed, so
						// attachment; filename="x.apk" gives x.apk; when several values match, the
						// last one wins.
						int index = value != null ? value.toLowerCase().indexOf("filename=") : -1;
						if (index >= 0) {
							fileName = value.substring(index + 9).replace("\"", "").trim();
						}
					}
				}
			}
		}
		// Without a usable header, the name comes from the redirect URL if one is set and from the
		// original URL otherwise. Passing null to getRedirectUrlPostfix yields ".apk" for type 1
		// and "" for any other type.
		if (TextUtils.isEmpty(fileName)) {
			String url = !TextUtils.isEmpty(data.getRedirectionUrl()) ? data.getRedirectionUrl() : data.getDownloadUrl();
			fileName = getUrlFileName(url);
			if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf('.') <= 0) {
				fileName = fileName + getRedirectUrlPostfix(null, data.getType());
			}
		}
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(path)) {
			return path;
		}
		File oldFile = new File(path);
		File newFile = new File(oldFile.getParentFile(), Utils.fileNameFilter(fileName));
		// Renames only when the old file exists and differs from the new one; a failed rename
		// keeps the old path, while a missing old file still returns the new path.
		if (oldFile.exists() && !oldFile.equals(newFile) && !oldFile.renameTo(newFile)) {
			return path;
		}
		return newFile.getAbsolutePath();
	}

	/**
	 * 绑定下载服务并让其重新开始该任务
	 */
	public static void reStartDownloadTask(Activity activity, final DownloadData data) {
		if (activity == null || data == null) {
			return;
		}
		final Context context = activity.getApplicationContext();
		// The connection unbinds itself once the restart request has been sent, so the binding
		// lasts for this one call only.
		DownloadServiceConnection connection = new DownloadServiceConnection() {
			@Override
			public void onConnectedListener() {
				try {
					// A RemoteException is logged, and the unbind below still runs.
					getService().reStartTask(data.getType(), data.getId(), data.getPath(), data.getDownloadUrl());
				} catch (RemoteException e) {
					Log.e(e);
				}
				ServiceManager.getInstance().unbindService(context, DownloadManagerService.class, this, false);
			}
		};
		ServiceManager.getInstance().bindService(context, DownloadManagerService.class, null, connection,
				Context.BIND_AUTO_CREATE, true);
	}

	private static String getUrlFileName(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		int scheme = path.indexOf("://");
		if (scheme >= 0) {
			int slash = path.indexOf('/', scheme + 3);
			path = slash >= 0 ? path.substring(slash) : "";
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		try {
			// If decoding fails, the error is logged and the raw segment is kept.
			name = URLDecoder.decode(name, "UTF-8");
		} catch (Exception e) {
			Log.e(e);
		}
		return TextUtils.isEmpty(name) ? null : name;
	}
}

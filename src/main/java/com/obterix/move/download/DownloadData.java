/*
 * One download task held as a mutable bean that can be written to and read from a Parcel.
 * prepareFilePath derives the target file under the download directory from the name, URL, id or
 * type. downloadFinish sends the finished file to the installer when installState asks for it.
 * writeToParcel and CREATOR must list the same fields in the same order and with the same types,
 * so a new field has to be added at the same place in both.
 */
package com.obterix.move.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;

/**
 * 一个下载任务：由界面交给 DownloadService，保存在下载数据库中
 */
public class DownloadData implements IDownloadData {

	/** 下载目录(相对存储根目录) */
	private static final String PATH_DOWNLOAD = "download/";

	private int type;
	private String typeName;
	private String bookId;
	private String id;
	private String downloadUrl;
	private String redirectionUrl;
	private String size;
	private String currentSize;
	private String name;
	private String path;
	private String apkPkg;
	private int mode;
	/** 0: 显示通知 */
	private int showNotification;
	/**
	 * A new task starts in DOWNLOAD_STATE_UNDOWNLOAD with no session (-1).
	 */
	private int downloadState = DownloadManagerService.DOWNLOAD_STATE_UNDOWNLOAD;
	private int downloadSessionId = -1;
	private int process;
	/** 1: 下载完成后安装 */
	private int installState;

	public DownloadData() {
	}

	/**
	 * 任务文件的绝对路径：下载目录下的 name，name 无扩展名时按下载地址补上
	 */
	public String prepareFilePath() {
		String fileName = name;
		// Without a name, falls back to what FileUtil.getFileName returns for downloadUrl with
		// '/', then to id, and when id is empty too, to the type as text, so the name is never
		// empty.
		if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(downloadUrl)) {
			fileName = FileUtil.getFileName(downloadUrl, "/");
		}
		if (TextUtils.isEmpty(fileName)) {
			fileName = TextUtils.isEmpty(id) ? String.valueOf(type) : id;
		}
		// Slashes become underscores so the name cannot add subdirectories; fileNameFilter then
		// runs on the result.
		fileName = Utils.fileNameFilter(fileName.replace('/', '_'));
		// A dot at index 0 or no dot counts as no extension: "report" with a URL ending in "a.pdf"
		// becomes "report.pdf", and ".hidden" gets the URL postfix too.
		if (fileName.lastIndexOf('.') <= 0) {
			fileName = fileName + DownloadHelper.getRedirectUrlPostfix(downloadUrl, type);
		}
		return StorageUtils.getAbsolutePathIgnoreExist(PATH_DOWNLOAD + fileName);
	}

	/**
	 * 下载完成：需要安装的安装包交给系统安装
	 */
	public void downloadFinish() {
		process = 100;
		// Installs only when installState is 1 and the file at path exists; otherwise the task is
		// only marked finished by setting process to 100.
		if (installState == 1 && !TextUtils.isEmpty(path) && new File(path).exists()) {
			Utils.installApp(ApplicationInit.baseContext, path);
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getRedirectionUrl() {
		return redirectionUrl;
	}

	public void setRedirectionUrl(String redirectionUrl) {
		this.redirectionUrl = redirectionUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(String currentSize) {
		this.currentSize = currentSize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getApkPkg() {
		return apkPkg;
	}

	public void setApkPkg(String apkPkg) {
		this.apkPkg = apkPkg;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getShowNotification() {
		return showNotification;
	}

	public void setShowNotification(int showNotification) {
		this.showNotification = showNotification;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getDownloadSessionId() {
		return downloadSessionId;
	}

	public void setDownloadSessionId(int downloadSessionId) {
		this.downloadSessionId = downloadSessionId;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	public void setInstallState(int installState) {
		this.installState = installState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(typeName);
		dest.writeString(bookId);
		dest.writeString(id);
		dest.writeString(downloadUrl);
		dest.writeString(redirectionUrl);
		dest.writeString(size);
		dest.writeString(currentSize);
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(apkPkg);
		dest.writeInt(mode);
		dest.writeInt(showNotification);
		dest.writeInt(downloadState);
		dest.writeInt(downloadSessionId);
		dest.writeInt(process);
		dest.writeInt(installState);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<DownloadData> CREATOR = new Parcelable.Creator<DownloadData>() {

		@Override
		public DownloadData createFromParcel(Parcel source) {
			// Starts from the no-arg constructor, then overwrites every field, including the
			// downloadState and downloadSessionId defaults.
			DownloadData data = new DownloadData();
			data.type = source.readInt();
			data.typeName = source.readString();
			data.bookId = source.readString();
			data.id = source.readString();
			data.downloadUrl = source.readString();
			data.redirectionUrl = source.readString();
			data.size = source.readString();
			data.currentSize = source.readString();
			data.name = source.readString();
			data.path = source.readString();
			data.apkPkg = source.readString();
			data.mode = source.readInt();
			data.showNotification = source.readInt();
			data.downloadState = source.readInt();
			data.downloadSessionId = source.readInt();
			data.process = source.readInt();
			data.installState = source.readInt();
			return data;
		}

		@Override
		public DownloadData[] newArray(int size) {
			return new DownloadData[size];
		}
	};
}

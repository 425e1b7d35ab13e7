/*
 * Plain holder for one update check result: a result code plus the package address, notes and
 * version of the new release, with getters and setters and no checks.
 */
package com.obterix.move.update;

/**
 * 升级检查结果：resultCode为0表示有新版本
 */
public class UpdateInfo {

	/**
	 * Defaults to 0 until set, which is the value the class comment reads as a new version being
	 * available.
	 */
	private int resultCode;

	/** 新版本安装包地址 */
	private String fileUrl;

	/** 更新说明 */
	private String content;

	/** 新版本号 */
	private String updateVer;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpdateVer() {
		return updateVer;
	}

	public void setUpdateVer(String updateVer) {
		this.updateVer = updateVer;
	}
}

/*
 * Holds the record of one download task: the magazine issue, where the file comes from and where
 * it goes on disk, total and downloaded byte counts, a state string and a creation time. Each
 * field is read and set through plain accessors with no checks, so each stays null or 0 until its
 * setter runs.
 */
package com.obterix.move.download;

/**
 * 下载列表的内容类
 */
public class DownloadManagerData {

    private String magazineName = null;            // 杂志名字

    private String magazineNumber = null;        // 杂志期数

    private String path = null;                    // 文件存放的完整路径名

    private String downloadURL = null;                    // 下载地址

    private long size = 0;        // 文件大小

    /**
     * Free-form state text. Nothing here limits its values, and it is null until set.
     */
    private String downloadState = null;

    /**
     * Bytes fetched so far. It starts at 0 and is not checked against size, so it can fall short
     * of it or pass it.
     */
    private long downloadSize = 0;

    private String postFileName = null;        // 下载到本地的文件名

    /**
     * Stays 0 until setCreateTime is called.
     */
    private long createTime = 0;                // 任务创建的时间

    public String getPostFileName() {
        return postFileName;
    }

    public void setPostFileName(String postFileName) {
        this.postFileName = postFileName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /**
     * Overwrites the count instead of adding to it, so callers pass the running total.
     */
    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getMagazineNumber() {
        return magazineNumber;
    }

    public void setMagazineNumber(String magazineNumber) {
        this.magazineNumber = magazineNumber;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public long getSize() {
        return size;
    }

    /**
     * Accepts any value, including 0 or a negative number.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

}

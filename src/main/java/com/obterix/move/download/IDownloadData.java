package com.obterix.move.download;

import android.os.Parcelable;

/**
 * 跨进程传给 DownloadService 的下载任务(AIDL parcelable)，实现类为 DownloadData
 */
public interface IDownloadData extends Parcelable {
}

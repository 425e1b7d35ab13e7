/*
 * A dialog-styled activity that confirms and then performs cache clearing. initCacheInfo must run
 * before the activity starts, because onCreate shows the static cacheSize and the progress figure
 * divides by it. On confirm, a background thread deletes the riding database records, the release
 * data and the bind-follow data, then the files under four storage subdirectories. The listener
 * adds up deleted bytes and updates the progress bar on the UI thread. When deletion ends,
 * onFinish posts a delayed message that closes the activity and shows a success toast unless
 * cancel was pressed.
 */
package com.obterix.move.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.community.ReleaseCommunityHelper;
import com.obterix.move.openim.BindFollowUtils;
import com.obterix.move.riding.RidingDB;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.StringUtil;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;

public class ClearCacheActivity extends BaseActivity {
	/**
	 * Total bytes counted by initCacheInfo; it is the denominator of the progress percentage.
	 */
	public static long cacheSize = 0;
	/**
	 * Running sum of deleted bytes; only initCacheInfo resets it to 0.
	 */
	public static long sumDelCacheSize = 0;
	/**
	 * Relative directories resolved through StorageUtils; getCacheFilter indexes exactly four
	 * entries, so this array's length must stay at four.
	 */
	static private String[] filePath = { "/temp/", "/images/", "/riding/", "/screenshot/" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_progress);
		//================================================	设置对话框宽度
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The dialog is sized to 85% of the screen width; for example, 1080 px gives 918.
		params.width = (int) (display.getWidth() * 0.85f); // 设置宽度
		getWindow().setAttributes(params);
		//==================================================================
		// Title赋值
		((TextView) this.findViewById(R.id.alertTitle)).setText(R.string.setting_cleancache);
		this.findViewById(R.id.btn_ok).setOnClickListener(onClickListener);
		((TextView) this.findViewById(R.id.btn_ok)).setText(R.string.common_btn_confirm);
		this.findViewById(R.id.btn_cancle).setOnClickListener(onClickListener);
		((TextView) this.findViewById(R.id.btn_cancle)).setText(R.string.cancel);
		this.findViewById(R.id.btn_pg_cancel).setOnClickListener(onClickListener);
		((TextView) this.findViewById(R.id.btn_pg_cancel)).setText(R.string.cancel);

		// The notice shows the size computed earlier by initCacheInfo, formatted by FileUtil.
		String tv_notice = String.format(this.getString(R.string.tv_clear_notice), FileUtil.formatFileSize(cacheSize));
		((TextView) this.findViewById(R.id.tv_common_notice)).setText(tv_notice);

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// Swaps the confirm buttons for the progress bar and its cancel button.
				ClearCacheActivity.this.findViewById(R.id.pgb_common).setVisibility(View.VISIBLE);
				ClearCacheActivity.this.findViewById(R.id.layout_check).setVisibility(View.GONE);
				ClearCacheActivity.this.findViewById(R.id.layout_cancel).setVisibility(View.VISIBLE);
				//删除
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(listener != null){
							listener.onPrepare();
						}
						// Database and app data are deleted first, then each cache directory in
						// the order getCachePath returns them.
						RidingDB ridingDb = new RidingDB();
						ridingDb.deleteAll(ClearCacheActivity.this);
						ReleaseCommunityHelper.removeReleaseData(ClearCacheActivity.this);
						BindFollowUtils.deleteAll();
						LinkedList<String> cachePathList = getCachePath();
						while (!cachePathList.isEmpty()) {
							String tmpPath = cachePathList.removeFirst();
							// Null paths are skipped; initCacheInfo skips empty paths the same
							// way.
							if(tmpPath!=null){
								FileUtil.deleteFile(new File(tmpPath), getCacheFilter(tmpPath), listener);
							}
						}
						if(listener != null){
							listener.onFinish();
						}
					}
				}).start();

				break;
			case R.id.btn_cancle:
				finish();
				break;
			case R.id.btn_pg_cancel:
				// Sets the shared FileUtil stop flag; initCacheInfo clears it, and onFinishHandler
				// checks it to suppress the success toast.
				FileUtil.isNeedStop = true;
				break;
			default:
				break;
			}

		}
	};
	private FileUtil.OnFileExecuteListener listener = new FileUtil.OnFileExecuteListener() {
		@Override
		public void onPrepare() {
			
		}
		
		@Override
		public void onProgress(String filepath, long size) {
			sumDelCacheSize += size;
			// Percentage is deleted bytes × 100 / total, so 5 MB deleted of 20 MB gives 25; the
			// result is capped at 100.
			int progress = (int) ((sumDelCacheSize * 100) / cacheSize);
			if (progress >= 100)
				progress = 100;
			final int tmpProgress = progress;
			// Views are updated through runOnUiThread because deletion runs on the background
			// thread started in onClick.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ProgressBar) ClearCacheActivity.this.findViewById(R.id.pgb_common)).setProgress(tmpProgress);
					((TextView) ClearCacheActivity.this.findViewById(R.id.tv_common_notice)).setText(Integer.toString(tmpProgress)
							+ "%");
				}
			});
		}

		@Override
		public void onFinish() {
			// Waits 500 ms, then hands off to the handler, which was created with the activity and
			// finishes it there.
			onFinishHandler.sendEmptyMessageDelayed(0, 500);
		}
	};

	private Handler onFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The success toast appears only if cancel was not pressed.
			if(!FileUtil.isNeedStop) ToastHelper.shortToastText(R.string.clear_cache_success);
			ClearCacheActivity.this.finish();
		}
	};

	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	}

	/**
	 * Returns one absolute path per entry in filePath, in the same order.
	 */
	public static LinkedList<String> getCachePath() {

		LinkedList<String> cachePath = new LinkedList<String>();
		for(int i = 0; i < filePath.length;i++){
			cachePath.add(StorageUtils.getAbsolutePathIgnoreExist(filePath[i]));
		}
		return cachePath;
	}

	/**
	 * Resets both counters and the stop flag, then sums the accepted file sizes of every non-empty
	 * cache path.
	 */
	public static void initCacheInfo() {
		cacheSize = 0;
		sumDelCacheSize = 0;
		FileUtil.isNeedStop = false;
		LinkedList<String> cachePathList = getCachePath();
		while (!cachePathList.isEmpty()) {
			String tmpPath = cachePathList.removeFirst();
			if(StringUtil.isEmpty(tmpPath)){
				continue;
			}
			File file = new File(tmpPath);
			cacheSize += FileUtil.getFileSize(file, getCacheFilter(tmpPath));
		}
	}

	/**
	 * The filter ignores the file passed in and tests only the captured directory path. If that
	 * path ends with one of the four relative directories, every file is accepted; otherwise every
	 * file is rejected. For example, ".../images/" accepts all its files.
	 */
	public static FileFilter getCacheFilter(final String filePath){
		String[] cacheRelativePath = ClearCacheActivity.filePath;
		 return new FileFilter(){
			@Override
			public boolean accept(File pathname) {
				return filePath.endsWith(cacheRelativePath[0])||filePath.endsWith(cacheRelativePath[1])||filePath.endsWith(cacheRelativePath[2])||filePath.endsWith(cacheRelativePath[3]);
			}
		};
	}
}

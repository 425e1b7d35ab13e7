/*
 * Replays recorded rides stored as files in the simulation directory onto the map, one file at a
 * time. start lists the directory and posts index 0 through the handler. Each record is read,
 * parsed into a RidingRecord, and every point is fed to a fresh RidingComputer and drawn by
 * RidingTraceHelper. The trace is then finished and a delayed message is scheduled. Any empty,
 * unreadable or failing record calls doNextRecord, which posts the next index. The fields
 * fileArray, curIndex, curFilePath, curData and computer are shared across these steps and reset
 * for each record.
 */
package com.obterix.move;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.obterix.move.data.DataPuller;
import com.obterix.move.snapshot.MapSnapshotUtil;
import com.obterix.move.session.SessionManager;
import com.obterix.move.riding.RidingConfig;
import com.obterix.move.riding.RidingComputer;
import com.obterix.move.riding.RidingTraceHelper;
import com.obterix.move.riding.RidingUploadHelper;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.LogUtil;
import com.obterix.move.util.PathValidator;
import com.obterix.move.util.ToastUtil;
import com.obterix.move.util.storage.PathUtil;

import java.io.File;

public class TestActivity extends BaseActivity
{
	private MapView mMapView;
	/**
	 * Rebuilt for every record in clearBeforeStep2, so its distance, duration and speed totals
	 * cover one ride only.
	 */
	private RidingComputer computer;
	RidingTraceHelper mRidingTraceHelper;
	private DataPuller mDataPullover;
	RidingUploadHelper mRidingUploadHelper;

	/**
	 * File names listed once per start call; stays null when the directory check fails.
	 */
	String[] fileArray;
	/**
	 * Advanced with no bound by doNextRecord; step1 ignores an out-of-range value, which is how a
	 * run ends.
	 */
	int curIndex = 0;

	// simulation records directory, requiring 20 MB of free space
	private String path = PathUtil.buildPath("/simulation/", 20971520L);

	/**
	 * Created during field initialization so it already exists when onCreate passes it to
	 * RidingUploadHelper.
	 */
	private RidingUploadHelper.OnPageChangeListener mOnPageChangeListener = new PageChangeListener(
			this);

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_aaaaaa_test);
		mMapView = (MapView) findViewById(R.id.map);
		findViewById(R.id.start).setOnClickListener(new StartClickListener(this));
		mRidingTraceHelper = new RidingTraceHelper(this, mMapView.getMap());
		mDataPullover = new DataPuller();
		mRidingUploadHelper = new RidingUploadHelper(this, mDataPullover,
				mOnPageChangeListener);
		// The MapView gets the saved state here; the lifecycle overrides below forward the
		// remaining callbacks to it.
		mMapView.onCreate(arg0);
	}

	/**
	 * Clears the previous record's trace and totals so its points never mix into the next replay.
	 */
	private void clearBeforeStep2()
	{
		if (mRidingTraceHelper != null)
			mRidingTraceHelper.reset();

		curFilePath = null;
		curData = null;
		computer = null;
		computer = new RidingComputer();
	}

	final void start()
	{
		fileArray = null;
		curIndex = 0;
		// All three failure checks show the same toast and return before any step is posted.
		if (!PathValidator.isValid(this.path))
		{
			ToastUtil.show("已无待上传的文件。。。");
			return;
		}
		File folder = new File(this.path);
		if (folder == null || !folder.exists() || !folder.isDirectory())
		{
			ToastUtil.show("已无待上传的文件。。。");
			return;
		}
		// list() gives bare names, in no guaranteed order, or null on an I/O error.
		fileArray = folder.list();
		if (fileArray == null || fileArray.length <= 0)
		{
			ToastUtil.show("已无待上传的文件。。。");
			return;
		}
		startStep1(curIndex);
	}

	final void doNextRecord()
	{
		curIndex++;
		// Goes through the handler instead of recursing, so a long run of skipped records does not
		// deepen the call stack.
		startStep1(curIndex);
	}

	final void step1(int index)
	{
		if (fileArray == null || index < 0 || index >= fileArray.length)
			return;
		clearBeforeStep2();
		// The name is appended without a separator, so path must already end with one for the file
		// to resolve.
		String curDataFile = this.path + fileArray[index];
		File recordFile = new File(curDataFile);
		step2(recordFile);
	}

	String curFilePath;

	private void step2(File recordFile)
	{
		// A missing file or a directory is skipped rather than treated as an error.
		if (recordFile != null && recordFile.exists()
				&& !recordFile.isDirectory())
		{
			curFilePath = recordFile.getPath();
			String dataString = FileUtil.readFile(curFilePath);
			step3(dataString);
		} else
			doNextRecord();
	}

	RidingRecord curData;

	private void step3(String dataString)
	{
		if (TextUtils.isEmpty(dataString))
		{
			doNextRecord();
			return;
		}
		// The catch also covers exceptions thrown from step4 and step5, so any failure during
		// replay logs and moves to the next file.
		try
		{
			com.a.a.k jsonParser = new com.a.a.k();
			curData = jsonParser.a(dataString, RidingRecord.class);
			if (curData == null || curData.points == null
					|| curData.points.isEmpty())
			{
				doNextRecord();
				return;
			}
			// The session user is switched to the record's owner before its points are replayed.
			SessionManager.setUserId(curData.userId);
			int pointListSize = curData.points.size();
			// Points are replayed in stored order, synchronously in one pass.
			for (int i = 0; i < pointListSize; i++)
			{
				RidingRecord.RidingPoint point = curData.points.get(i);
				step4(point);
			}
			step5();
		} catch (Exception e)
		{
			LogUtil.error(e);
			doNextRecord();
		}
	}

	private void step4(RidingRecord.RidingPoint point)
	{
		if (computer == null || point == null)
			return;
		// Only position, altitude and time are set; speed, bearing and accuracy stay unset.
		Location location = new Location("gps");
		location.setLatitude(point.latitude);
		location.setLongitude(point.longitude);
		location.setAltitude(point.altitude);
		location.setTime(point.time);
		AMapLocation aLocation = new AMapLocation(location);
		// The computer's location and totals are read right after update, so the drawn values
		// reflect this point.
		boolean isMoving = computer.update(aLocation);
		mRidingTraceHelper.drawPoint(
				new LatLng(point.latitude, point.longitude), computer.location,
				isMoving, computer.averageSpeed, computer.duration,
				computer.totalDistance, true);
	}

	private void step5()
	{
		// computer.location is still null if no point was accepted, and such a record is skipped.
		if (mRidingTraceHelper == null || computer == null
				|| computer.location == null || curData == null)
		{
			doNextRecord();
			return;
		}
		// Copies the record's city onto the last computed location.
		computer.location.city = curData.city;
		computer.location.citycode = curData.cityCode;
		mRidingTraceHelper.finishTrace();
		Handler mDelayedStepHandler = new DelayedStepHandler(this);
		// Message 0 reaches DelayedStepHandler 5000 ms later.
		mDelayedStepHandler.sendEmptyMessageDelayed(0, 5000L);
	}

	final void uploadRidingPic()
	{
		MapSnapshotUtil.takeSnapshot(mMapView.getMap(),
				new SnapshotCallback(this), RidingConfig.SNAPSHOT_WIDTH,
				RidingConfig.SNAPSHOT_HEIGHT);
	}

	private Handler handler = new StepHandler(this);

	private void startStep1(int step)
	{
		if (handler != null)
		{
			// Drops any pending step message so only the newest index stays queued.
			handler.removeMessages(0);
			Message msg = new Message();
			msg.arg1 = step;
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		// The map is destroyed first, the helpers are released next, and super is called last.
		mMapView.onDestroy();
		if (mRidingTraceHelper != null)
		{
			mRidingTraceHelper.release();
		}
		if (mDataPullover != null)
		{
			mDataPullover.release();
			mDataPullover = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onFlingExitExcute()
	{
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean rs = false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back exits the whole app and consumes the key; other keys fall through to the base
			// class.
			AppManager.getInstance().exitApp();
			rs = true;
			break;
		default:
			rs = super.onKeyDown(keyCode, event);
			break;
		}
		return rs;
	}
}

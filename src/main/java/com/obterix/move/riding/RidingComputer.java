/*
 * Turns a stream of location callbacks into a riding record: computeRecord checks each point for
 * timestamp order, start or continue state, a minimum interval and speed and acceleration limits,
 * and accepted points update the totals and track string in ridingJson. Three points are shared by
 * every path: lastLocation is the base for interval and speed checks, lastSaveLocation is the last
 * point written to the track, and lastCallbackLocation is the newest point received. startLocation
 * and pauseLocation are called around pause and resume, setLastErrorData restores state before
 * recording resumes, and doComplete flushes the newest point on finish. computeRecord4Chart is a
 * separate path that replays saved points to rebuild totals and fill ridingChartInfoList.
 */
package com.obterix.move.riding;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.obterix.move.chart.RidingChartInfo;
import com.obterix.move.map.baidu.BaiduMapHelper;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.setting.SettingContent;
import com.obterix.move.util.Log;

import java.util.ArrayList;

public class RidingComputer {
	public RidingJsonData ridingJson = new RidingJsonData();
	public boolean isRecordingStart = false;// 是否开始了记录
	/**
	 * Last accepted point; the next point's interval, speed and acceleration are measured from it,
	 * and a sysTime above zero marks an earlier session to continue from.
	 */
	private MyBDLocation lastLocation = new MyBDLocation();

	/**
	 * Minimum point intervals in seconds; isEffectiveTime multiplies by 1000 to compare with
	 * sysTime in milliseconds.
	 */
	private int defaultEffectiveTimes = 2;
	private int sportEffectiveTimes = 5;
	private int minEffectiveTimes = defaultEffectiveTimes;

	public double lastSpeed = 0;// m/s
	public double mCurrentSpeed = 0;

	public boolean isContinue = false;// 点了继续按钮后，会置为true，直到收到一个有效的后，置位false。
	public boolean isContinuePoint = false;// 是否为继续点
	public boolean isRest = false;
	public int restPointCount = 0;
	public boolean needResetMap = false;// 标识是否需要重置地图，缩放到某一级别

	private MyBDLocation lastCallbackLocation = new MyBDLocation();// 最新的回调点
	private MyBDLocation lastSaveLocation = new MyBDLocation();// 最新保存的点
	public ArrayList<RidingChartInfo> ridingChartInfoList = new ArrayList<RidingChartInfo>();// 图表数据

	/**
	 * 恢复时候设置上次错误时候的点和轨迹数据
	 * 
	 */
	public void setLastErrorData(RidingJsonData ridingData, MyBDLocation location) {
		ridingJson = ridingData;
		RidingUtils.copyMyBDLocation(lastLocation, location);
		RidingUtils.copyMyBDLocation(lastCallbackLocation, location);
	}

	/**
	 * Returns true when the point was accepted into the record. A point not newer than the last
	 * callback is only stored as the latest callback. The first point either starts the record or
	 * must pass canContinue against a restored point. After a manual resume it must pass
	 * canContinue. Otherwise it must pass the interval check and then checkAddLoaction.
	 */
	public boolean computeRecord(final MyBDLocation recordPoint) {
		boolean flag;
		if (null != recordPoint) {
			// The point is still copied into lastCallbackLocation, so a later point is compared
			// with this earlier or equal time.
			if (null != lastCallbackLocation && lastCallbackLocation.getSysTime() >= recordPoint.getSysTime()) {
				RidingUtils.copyMyBDLocation(lastCallbackLocation, recordPoint);
				flag = false;
				Log.e("######当前点比上次点的时间小。######" + recordPoint.getSysTime());
			} else {
				flag = true;
				isContinuePoint = false;
				RidingUtils.copyMyBDLocation(lastCallbackLocation, recordPoint);
				setCity(recordPoint);
				if (!isRecordingStart) {
					isRecordingStart = true;
					if (null != lastLocation && lastLocation.getSysTime() > 0) {
						if (canContinue(recordPoint)) {
							addTrackStr(recordPoint, 2);
							isContinuePoint = true;
							Log.e("########自动——继续点。######" + recordPoint.getSysTime());
						} else {
							Log.e("########自动——无效继续点。######" + recordPoint.getSysTime());
							// isRecordingStart is cleared, so the next point is checked again as a
							// continue point.
							isRecordingStart = false;
							return false;
						}

					} else {
						ridingJson.setStartPoint(recordPoint);
						ridingJson.maxheight = recordPoint.getAltitude();
						ridingJson.minheight = recordPoint.getAltitude();
						addTrackStr(recordPoint, 0);
						Log.e("########起点。######" + recordPoint.getSysTime());
					}
					RidingUtils.copyMyBDLocation(lastLocation, recordPoint);
				} else {
					if (isContinue) {
						if (canContinue(recordPoint)) {
							isContinue = false;
							addTrackStr(recordPoint, 2);
							isContinuePoint = true;
							RidingUtils.copyMyBDLocation(lastLocation, recordPoint);
							Log.e("########主动——继续点。######" + recordPoint.getSysTime());
						} else {
							flag = false;
							Log.e("########主动——无效继续点。######" + recordPoint.getSysTime());
						}
					} else {
						// 判断时间间隔是否到达
						if (isEffectiveTime(recordPoint)) {
							flag = checkAddLoaction(recordPoint, true);
						} else {
							flag = false;
							Log.e("########时间间隔过小，无效点。######" + recordPoint.getSysTime());
						}
					}
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * True when the two points share the same time, or share both latitude and longitude (&& binds
	 * before ||).
	 */
	private boolean isSameTime(MyBDLocation currentPoint, MyBDLocation previousPoint) {
		boolean ret = false;
		if (null != currentPoint && null != previousPoint) {
			if (currentPoint.getTime() == previousPoint.getTime()
					|| currentPoint.getLatitude() == previousPoint.getLatitude()
					&& currentPoint.getLongitude() == previousPoint.getLongitude()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 是否能做为继续点
	 * 
	 * @param recordPoint
	 * @return
	 */
	private boolean canContinue(MyBDLocation recordPoint) {
		boolean ret = true;
		// 61: GPS定位类型
		if (null != lastLocation && lastLocation.getLocType() == BDLocation.TypeGpsLocation && null != recordPoint && recordPoint.getLocType() != BDLocation.TypeGpsLocation) {
			ret = false;
		} else if (null != recordPoint && RidingUtils.isLowAccuracy(recordPoint)) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 检测点是否加入到轨迹数据中
	 * 
	 * @param isCheckSpeed
	 *            是否需要检测速度行为点 true 需要检测 false 不需要检测
	 */
	private boolean checkAddLoaction(MyBDLocation recordPoint, boolean isCheckSpeed) {
		boolean ret = false;
		if (null != recordPoint) {
			if (isRest) {
				if (isSameTime(recordPoint, lastLocation)) {
					lastLocation.setSysTime(recordPoint.getSysTime());
					lastLocation.setAltitude(recordPoint.getAltitude());
					Log.e("#######休息状态，出现相同点，判断为无效点。######" + recordPoint.getSysTime());
					return false;
				} else if (RidingUtils.isLowAccuracy(recordPoint)) {
					lastLocation.setSysTime(recordPoint.getSysTime());
					Log.e("#######休息状态，出现低精度点，判断为无效点。######" + recordPoint.getSysTime());
					return false;
				}
			}
			checkAltitude(recordPoint, lastLocation);
			double distance = RidingUtils.getHypotenuseDistance(lastLocation, recordPoint);
			double timeS = (recordPoint.getSysTime() - lastLocation.getSysTime()) / 1000.0;
			double speed_m_s = 0;
			if (timeS > 0) {
				speed_m_s = distance / timeS;
			}
			// timeS is not guarded here; the 1 m/s speed test below only runs on the result.
			double acceleration = (speed_m_s - lastSpeed) / timeS;
			if (isSameTime(recordPoint, lastLocation)) {
				setRest(recordPoint, speed_m_s);
				Log.e("########相同的点,判断是否休息。######" + recordPoint.getSysTime());
			} else if (timeS > 10 && RidingUtils.isLowAccuracy(recordPoint)) {
				lastLocation.setSysTime(recordPoint.getSysTime());
				Log.e("########间隔时间10秒，且低精度点。######" + recordPoint.getSysTime());
			} else if (speed_m_s >= 1 || !isCheckSpeed) {// 正常的点
				// Before the first save, lastSaveLocation has no time, so the current base point
				// is used.
				if (lastSaveLocation.getSysTime() <= 0) {// 第一次保存点时候，保存上次点
					RidingUtils.copyMyBDLocation(lastSaveLocation, lastLocation);
				}
				double distance2S = RidingUtils.getHypotenuseDistance(lastSaveLocation, recordPoint);
				double timeS2 = (recordPoint.getSysTime() - lastSaveLocation.getSysTime()) / 1000.0;
				double speed_m_s2 = 0;
				if (timeS2 > 0) {
					speed_m_s2 = distance2S / timeS2;
				}
				double acceleration2 = (speed_m_s2 - lastSpeed) / timeS2;
				boolean positive = true;
				boolean positive2 = true;
				if (!(acceleration <= 3.0 && speed_m_s <= 18.0)) {
					positive = false;
				}
				if (!(acceleration2 <= 3.0 && speed_m_s2 <= 18.0)) {
					positive2 = false;
				}

				if (positive) {
					ret = true;
					calculateNormalPoints(speed_m_s, timeS, recordPoint);
				} else if (positive2) {
					ret = true;
					calculateNormalPoints(speed_m_s2, timeS2, recordPoint);
				} else if (isRest && RidingUtils.isLowAccuracy(recordPoint)) {// 速度过快，休息状态时，精度大于40的点也丢弃
					lastLocation.setSysTime(recordPoint.getSysTime());
					Log.e("########休息状态，速度过快，精度大于40的点抛弃。######" + recordPoint.getSysTime() + "===" + distance + "===" + speed_m_s + "===" + timeS
							+ "===" + acceleration);
				} else if (acceleration > 10 || RidingUtils.isLowAccuracy(recordPoint)) {
					Log.e("########速度过快，偏移点过滤。######" + recordPoint.getSysTime() + "===" + distance + "===" + speed_m_s + "===" + timeS + "===" + acceleration);
				} else {
					isRest = false;
					restPointCount = 0;
					mCurrentSpeed = 0;
					lastSpeed = speed_m_s;
					addTrackStr(recordPoint, 1);
					ret = true;
					RidingUtils.copyMyBDLocation(lastLocation, recordPoint);
					Log.e("########速度过快，超速点。######" + recordPoint.getSysTime() + "===" + distance + "===" + speed_m_s + "===" + timeS + "===" + acceleration);
				}
			} else {
				setRest(recordPoint, speed_m_s);
				Log.e("########速度过慢,判断是否休息。######" + recordPoint.getSysTime() + "===" + lastLocation.getSysTime() + "===" + distance + "===" + speed_m_s
						+ "===" + timeS);
			}
		}
		return ret;
	}

	/**
	 * 如果点有效，数据处理
	 * 
	 */
	private void calculateNormalPoints(double speed, double timeS, MyBDLocation recordPoint) {
		isRest = false;
		restPointCount = 0;
		if (speed > ridingJson.maxspeed) {
			ridingJson.maxspeed = speed;
		}
		mCurrentSpeed = speed;
		lastSpeed = speed;
		double distance = RidingUtils.getHypotenuseDistance(lastSaveLocation, recordPoint);
		ridingJson.distance += distance;
		ridingJson.durationtime += timeS;

		double altitude = recordPoint.getAltitude();
		if (altitude != 0) {
			if (altitude > ridingJson.maxheight) {
				ridingJson.maxheight = altitude;
			}
			if (altitude < ridingJson.minheight) {
				ridingJson.minheight = altitude;
			}
			double heightGap = altitude - lastSaveLocation.getAltitude();
			if (heightGap > 0 && lastHeightGap > 0) {
				double steepDistance = RidingUtils.getHypotenuseDistance(lastSaveLocation, recordPoint);
				ridingJson.steephilldistance += steepDistance;
				ridingJson.cumulativerise += heightGap;
				ridingJson.steephilltime += timeS;
			}
			lastHeightGap = heightGap;
		} else {
			recordPoint.setAltitude(lastSaveLocation.getAltitude());
		}

		ridingJson.setAvgspeed();
		ridingJson.setCalories();
		ridingJson.setScore();
		addTrackStr(recordPoint, 0);

		minEffectiveTimes = sportEffectiveTimes; // 设置最小有效点时间间隔为5秒
		RidingUtils.copyMyBDLocation(lastLocation, recordPoint);
		Log.e("########有效点。######" + recordPoint.getSysTime());
	}

	/**
	 * Each slow or repeated point increments restPointCount, so rest starts on the second such
	 * point and only when auto-pause is enabled. The interval drops back to 2 s, so movement is
	 * noticed sooner.
	 */
	private void setRest(MyBDLocation recordPoint, double speed_m_s) {
		mCurrentSpeed = 0;
		lastSpeed = speed_m_s;
		minEffectiveTimes = defaultEffectiveTimes;
		RidingUtils.copyMyBDLocation(lastLocation, recordPoint);
		restPointCount += 1;
		if (restPointCount > 1 && SettingContent.getInstance().isAutoPause()) {
			isRest = true;
			lastSpeed = 0;
		}
	}

	/**
	 * Writes the point to the track and becomes lastSaveLocation. Type 0 is used for start and
	 * normal points, 1 for overspeed points and 2 for continue points. Overspeed counting: with
	 * lastSpeed above 18 m/s on three saves in a row, addCOverspeed runs on the 2nd and 3rd, and
	 * once more when a slower save ends the run, because the count then exceeds 1.
	 */
	public void addTrackStr(MyBDLocation recordPoint, int type) {
		RidingUtils.copyMyBDLocation(lastSaveLocation, recordPoint);
		if (null != ridingJson) {
			ridingJson.setTrackStr(recordPoint, type);
			if (lastSpeed > 18.0) {
				if (preContinueOverSpeedCount > 0) {
					ridingJson.addCOverspeed();
				}
				preContinueOverSpeedCount++;
			} else {
				if (preContinueOverSpeedCount > 1) {
					ridingJson.addCOverspeed();
				}
				preContinueOverSpeedCount = 0;
			}
		}
	}

	/**
	 * Number of consecutive saves made while lastSpeed was above 18 m/s.
	 */
	private int preContinueOverSpeedCount = 0;
	/**
	 * Height change of the previous step, used to require two rises in a row before counting a
	 * climb.
	 */
	private double lastHeightGap;

	/**
	 * 计算图表的数据，保存的所有的点都在这个集合里
	 * 
	 * @param recordPoint
	 *            要记录的点
	 * @param lastIsError
	 *            上一个点是否为误差点
	 */
	public void computeRecord4Chart(MyBDLocation recordPoint, boolean lastIsError) {
		double distance;
		if (null != recordPoint) {
			if (!isRecordingStart) {
				RidingUtils.copyMyBDLocation(lastLocation, recordPoint);
				ridingJson.setStartPoint(recordPoint);
				ridingJson.setEndPoint(recordPoint);
				ridingJson.maxheight = recordPoint.getAltitude();
				ridingJson.minheight = recordPoint.getAltitude();
				isRecordingStart = true;
				// Chart entries take ridingJson.endheight and the running distance after
				// setEndPoint has updated them.
				updateChartList(recordPoint, mCurrentSpeed,  ridingJson.endheight,  ridingJson.distance, false);
			} else {

				// 误差点不需要检测速度
				if (!recordPoint.isEffective()) {
					updateChartList(recordPoint, 0,  ridingJson.endheight,  ridingJson.distance, true);
				}
				checkAltitude(recordPoint, lastLocation);
				distance = RidingUtils.getHypotenuseDistance(lastLocation, recordPoint);
				double timeS = (recordPoint.getSysTime() - lastLocation.getSysTime()) / 1000.0;
				double speed_m_s = 0;
				if (timeS > 0) {
					speed_m_s = distance / timeS;
				}

				if (speed_m_s > 18.0) {// 误差点速度赋值
					speed_m_s = lastSpeed;
				}
				if ( recordPoint.isEffective() && speed_m_s > ridingJson.maxspeed) {
					ridingJson.maxspeed = speed_m_s;
				}
				mCurrentSpeed = speed_m_s;

				lastSpeed = speed_m_s;

				ridingJson.distance += distance;
				ridingJson.durationtime += timeS;

				double altitude = recordPoint.getAltitude();
				if (altitude != 0) {
					if (recordPoint.isEffective()) {// 误差点不参加
						if (altitude > ridingJson.maxheight) {
							ridingJson.maxheight = altitude;
						}
						if (altitude < ridingJson.minheight) {
							ridingJson.minheight = altitude;
						}
					}

					double heightGap = altitude - lastLocation.getAltitude();

					if (heightGap > 0 && lastHeightGap > 0) {
						double steepDistance = RidingUtils.getHypotenuseDistance(lastLocation, recordPoint);
						ridingJson.steephilldistance += steepDistance;
						ridingJson.cumulativerise += heightGap;
						ridingJson.steephilltime += timeS;
					}
					lastHeightGap = heightGap;
				} else {
					recordPoint.setAltitude(lastLocation.getAltitude());
				}

				RidingUtils.copyMyBDLocation(lastLocation, recordPoint);
				ridingJson.setEndPoint(recordPoint);
				if (!recordPoint.isEffective()) {// 第一个误差点
					updateChartList(recordPoint, 0,  ridingJson.endheight,  ridingJson.distance, true);
				} else if (lastIsError && recordPoint.isEffective()) {
					updateChartList(recordPoint, 0,  ridingJson.endheight,  ridingJson.distance, true); // 误差点补0点
					updateChartList(recordPoint, mCurrentSpeed,  ridingJson.endheight,  ridingJson.distance,false);// 补第一个有效点
				} else {
					updateChartList(recordPoint, mCurrentSpeed,  ridingJson.endheight,  ridingJson.distance, false);
				}
			}
		}
	}

	private int heightUpCount = 0;

	/**
	 * Clamps altitude jumps: a vertical speed beyond ±5 m/s replaces the altitude with the
	 * previous one. Example: +30 m in 5 s is 6 m/s, so the point is clamped. After 10 clamps in a
	 * row the next point is kept and the counter resets.
	 */
	private void checkAltitude(MyBDLocation recordPoint, MyBDLocation lastLocation) { // 处理海拔波动点
		double disH = recordPoint.getAltitude() - lastLocation.getAltitude();
		double timeH = (recordPoint.getSysTime() - lastLocation.getSysTime()) / 1000.0;
		double speedH = 0;
		if (timeH > 0) {
			speedH = disH / timeH;
		}
		if ((speedH > 5 || speedH < -5) && heightUpCount < 10) {
			recordPoint.setAltitude(lastLocation.getAltitude());
			heightUpCount++;
		} else {
			heightUpCount = 0;
		}

	}

	/**
	 * With minEffectiveTimes at 2 a point 3000 ms after lastLocation passes; at 5 it needs 5000
	 * ms.
	 */
	private boolean isEffectiveTime(MyBDLocation recordPoint) {
		boolean ret = false;
		long time = recordPoint.getSysTime() - lastLocation.getSysTime();
		if (time >= minEffectiveTimes * 1000) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns lastLocation when the newest callback point was added, otherwise null. The point
	 * skips the slow-speed rest path but not the overspeed limits.
	 */
	public MyBDLocation doComplete() {
		MyBDLocation pLastRidingPoint = null;
		Log.e("=========================doComplete:");
		setCity(lastLocation);
		Log.e("=========================doComplete:" + lastCallbackLocation);
		if (null != lastLocation && null != lastCallbackLocation && lastCallbackLocation.getSysTime() > lastLocation.getSysTime()) {
			if (checkAddLoaction(lastCallbackLocation, false)) {
				pLastRidingPoint = lastLocation;
			}
		}
		return pLastRidingPoint;
	}

	/**
	 * Rebases lastLocation on the newest callback point, so after a resume the interval and speed
	 * are measured from the last received point.
	 */
	public void startLocation(boolean isContinue) {
		if (isContinue) {
			this.isContinue = true;
		}
		isRest = false;
		restPointCount = 0;
		RidingUtils.copyMyBDLocation(lastLocation, lastCallbackLocation);
		minEffectiveTimes = defaultEffectiveTimes;
	}

	public void pauseLocation() {
		// Zero lastSpeed so acceleration after a pause is measured from standstill.
		lastSpeed = 0;
	}

	long getCityTime = 0;

	/**
	 * Fills city and citycode from the point when either is present. Otherwise it starts a reverse
	 * geocode, at most once every 2 minutes (2 * 60 * 1000 ms), while ridingJson has no city or
	 * city code. The callback writes ridingJson later and only when it has a city name.
	 */
	private void setCity(MyBDLocation recordPoint) {
		if (null != recordPoint && null != ridingJson) {
			if (System.currentTimeMillis() - getCityTime > 2 * 60 * 1000) {
				if (TextUtils.isEmpty(ridingJson.city) || TextUtils.isEmpty(ridingJson.citycode)) {
					if (!TextUtils.isEmpty(recordPoint.getCity()) || !TextUtils.isEmpty(recordPoint.getNewCityCode())) {
						ridingJson.city = recordPoint.getCity();
						ridingJson.citycode = recordPoint.getNewCityCode();
					} else {
						getCityTime = System.currentTimeMillis();
						BaiduMapHelper.getCityFronLatlng(recordPoint.getLatitude(), recordPoint.getLongitude(),
								new BaiduMapHelper.OnReverseGeoCoderListener() {

							@Override
							public void onResult(String[] array) {
								if (null != array && !TextUtils.isEmpty(array[0])) {
									ridingJson.city = array[0];
									ridingJson.citycode = array[1];
								}
							}
						});
					}

				}
			}
		}
	}

	/**
	 * Converts to chart units: speed in m/s times 3.6 gives km/h (5 m/s becomes 18), and distance
	 * in metres divided by 1000 gives km (2500 becomes 2.5).
	 */
	private void updateChartList(MyBDLocation locationPoint, double speed, double altitude, double distance, boolean isError) {

		RidingChartInfo ridingInfoPoint = new RidingChartInfo();
		LatLng point = new LatLng(locationPoint.getLatitude(), locationPoint.getLongitude());
		ridingInfoPoint.latLng = point;
		ridingInfoPoint.speed = (float)speed* 3.6f;
		ridingInfoPoint.altitude = (float)altitude;
		ridingInfoPoint.distance = (float)distance/1000.0f;
		ridingInfoPoint.isError = isError;
		ridingChartInfoList.add(ridingInfoPoint);
	}
}

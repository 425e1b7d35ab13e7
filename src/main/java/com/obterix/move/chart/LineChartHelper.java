/*
 * Turns a list of RidingChartInfo samples into a line chart of speed (type 0) or altitude (any
 * other type) against distance. Callers fill the list and set maxX, maxY and the y-axis interval,
 * then call setData, which thins the samples into entries and maps each "x_y" key back to its
 * sample. initXAxis and initLeftAxis read the chart's line data, so they come after setData. Only
 * type 2 turns on dragging and a marker, and while a gesture lasts it draws speed and distance
 * labels beside the highlighted point, passing selections and gesture start and end to an
 * OnChartListener.
 */
package com.obterix.move.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.obterix.move.R;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LineChartHelper {

	private Activity mActivity;
	private LineChart mLineChart;
	/**
	 * 0 plots speed; every other value plots altitude, and only 2 adds touch, markers and
	 * listeners.
	 */
	private int type = 0;
	private ArrayList<Entry> data;
	private double maxX;
	private double maxY;
	/**
	 * generateData starts at index 1, so the first sample is never plotted.
	 */
	public ArrayList<RidingChartInfo> ridingChartInfoList = new ArrayList<RidingChartInfo>();
	/**
	 * Keys join the float x and y as strings, matching the lookup from Highlight values; samples
	 * sharing both distance and value overwrite each other, and generateData only adds keys.
	 */
	public Map<String, RidingChartInfo> map = new HashMap<String, RidingChartInfo>();
	private int maxYAxis;
	private int minYAxis;
	/**
	 * Lists longer than this are thinned to about one point per maxX/200 of distance, e.g. maxX 40
	 * km keeps points at least 0.2 km apart.
	 */
	private double precision = 200.0;

	private OtherMarkerView speedMarker;
	private OtherMarkerView distanceMarker;
	private OnChartListener listener;
	/**
	 * Screen width, used to decide whether a label fits to the right of the touch point.
	 */
	private int width = Shape.getShape().width;
	/**
	 * Set only while thinning, at the first point whose value equals maxY; stays null for lists of
	 * 200 or fewer.
	 */
	private Highlight maxHighlight;
	/**
	 * True only between gesture start and end; the extra labels are drawn only then.
	 */
	private boolean isChartGesture = false;
	private boolean needOtherMark = false;

	public LineChartHelper(Activity mActivity, LineChart mLineChart, int type) {
		this.mActivity = mActivity;
		this.mLineChart = mLineChart;
		this.type = type;
		speedMarker = new OtherMarkerView(mActivity);
		distanceMarker = new OtherMarkerView(mActivity);
		// init runs first and disables touch, so needTouchDrag must follow it to re-enable touch
		// and drag for type 2.
		init();
		switch (type) {
		case 0://速度
			break;
		case 1:// 高度
			break;
		case 2:// 路径
			needTouchDrag();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void init() {
		mLineChart.setNoDataText("");// 无数据时显示的文字
		mLineChart.getDescription().setEnabled(false);
		mLineChart.setTouchEnabled(false);
		mLineChart.setDragEnabled(false);
		mLineChart.setScaleEnabled(false);
		mLineChart.setPinchZoom(false);
		mLineChart.setDragDecelerationEnabled(true);
		mLineChart.setDragDecelerationFrictionCoef(0.9f);
		mLineChart.setHighlightPerDragEnabled(true);
		Legend l = mLineChart.getLegend();
		l.setEnabled(false);
		mLineChart.setDrawGridBackground(false);
		mLineChart.setGridBackgroundColor(Color.argb(112, 255, 255, 255));
		if (type == 2) {
			MyMarkerView mv = new MyMarkerView(mActivity,
					R.layout.layout_chart_marker);
			mv.setChartView(mLineChart);
			mLineChart.setMarker(mv);
			// ChartListener
			mLineChart
					.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

						@Override
						public void onValueSelected(Entry e, Highlight h) {
							if (listener != null) {
								// If the highlight does not match a stored key exactly, the
								// listener receives null.
								RidingChartInfo ridingChartInfo = map.get(h
										.getX() + "_" + h.getY());
								listener.onValueSelected(ridingChartInfo);
							}
						}

						@Override
						public void onNothingSelected() {

						}

						@Override
						public void onDrawOtherMarkers(Highlight h,
								Canvas canvas, float posX, float posY) {
							// Both the caller's flag and an active gesture are needed before
							// anything is drawn.
							if (!needOtherMark || !isChartGesture) {
								return;
							}
							if (h == null || canvas == null
									|| speedMarker == null
									|| distanceMarker == null) {
								return;
							}
							RidingChartInfo ridingChartInfo = map.get(h.getX()
									+ "_" + h.getY());
							if (ridingChartInfo == null) {
								return;
							}
							String speedStr = "速度"
									+ MathUtils
											.formatDouble(
													ridingChartInfo.speed,
													new DecimalFormat("#0.00"))
									+ "km/h";
							String distanceStr = "里程"
									+ MathUtils
											.formatDouble(
													ridingChartInfo.distance,
													new DecimalFormat("#0.0"))
									+ "km";
							// Both labels flip to the left side if either one lacks room, so they
							// stay aligned; they are stacked at y 90 and 190.
							boolean rightEnough = true;
							if (!checkMarkerRightEnough(speedMarker, speedStr,
									posX)
									|| !checkMarkerRightEnough(distanceMarker,
											distanceStr, posX)) {
								rightEnough = false;
							}
							showOtherMarker(speedMarker, speedStr, canvas,
									posX, 90, rightEnough);
							showOtherMarker(distanceMarker, distanceStr, canvas,
									posX, 190, rightEnough);
						}

					});
			// ChartGestureListener
			mLineChart
					.setOnChartGestureListener(new OnChartGestureListener() {

						@Override
						public void onChartTranslate(MotionEvent me, float dX,
								float dY) {
						}

						@Override
						public void onChartSingleTapped(MotionEvent me) {
						}

						@Override
						public void onChartScale(MotionEvent me, float scaleX,
								float scaleY) {
						}

						@Override
						public void onChartLongPressed(MotionEvent me) {
						}

						@Override
						public void onChartGestureStart(MotionEvent me,
								ChartTouchListener.ChartGesture lastPerformedGesture) {
							isChartGesture = true;
							if (listener != null) {
								listener.onChartGestureStart();
							}
						}

						@Override
						public void onChartFling(MotionEvent me1,
								MotionEvent me2, float velocityX,
								float velocityY) {
						}

						@Override
						public void onChartGestureEnd(MotionEvent me,
								ChartTouchListener.ChartGesture lastPerformedGesture) {
							// Labels are hidden when the finger lifts, as drawing stops while
							// isChartGesture is false.
							isChartGesture = false;
							if (listener != null) {
								listener.onChartGestureEnd();
							}
							if (speedMarker != null) {
								speedMarker.hide();
							}
							if (distanceMarker != null) {
								distanceMarker.hide();
							}
						}

						@Override
						public void onChartDoubleTapped(MotionEvent me) {
						}
					});
		}
	}

	/**
	 * Label width is the measured text rounded to whole pixels plus 14 dp of padding; it fits if
	 * the space from posX to the screen edge is larger. E.g. width 1080, posX 900, text 150 px,
	 * padding 42 px: 192 is not less than 180, so false.
	 */
	private boolean checkMarkerRightEnough(OtherMarkerView markerView,
			String str, float posX) {
		boolean rightEnough = true;
		if (markerView == null || TextUtils.isEmpty(str)) {
			return true;
		}
		float textWidth = markerView.getPaint().measureText(str);
		int strWidth = (int) (textWidth + 0.5)
				+ Utils.dipDimensionInteger(14f);
		if (width - posX > strWidth) {
			rightEnough = true;
		} else {
			rightEnough = false;
		}
		return rightEnough;
	}

	/**
	 * When space is short, the left-facing background is used and the label is shifted left by its
	 * own width so its right edge sits at posX.
	 */
	private void showOtherMarker(OtherMarkerView markerView, String str,
			Canvas canvas, float posX, float posY, boolean rightEnough) {
		if (markerView == null || TextUtils.isEmpty(str) || canvas == null) {
			return;
		}
		float textWidth = markerView.getPaint().measureText(str);
		int strWidth = (int) (textWidth + 0.5)
				+ Utils.dipDimensionInteger(14f);
		if (rightEnough) {
			markerView.setBackgroundResource(R.drawable.gray_right_bg);
			markerView.setContent(str);
			markerView.draw(canvas, posX, posY);
		} else {
			markerView.setBackgroundResource(R.drawable.gray_left_bg);
			markerView.setContent(str);
			markerView.draw(canvas, posX - strWidth, posY);
		}
	}

	private void needTouchDrag() {
		mLineChart.setTouchEnabled(true);
		mLineChart.setDragEnabled(true);
	}

	private void generateData() {
		data = new ArrayList<Entry>();
		int len = ridingChartInfoList.size();
		// Distance of the last kept point; starting at 0 means the first point counts from
		// distance zero.
		double sx = 0;
		boolean hasAddMax = false;
		for (int i = 1; i < len; i++) {
			RidingChartInfo ri = ridingChartInfoList.get(i);
			float x = ri.distance;
			float y = 0;
			if (type == 0) {
				y = ri.speed;
			} else {
				y = ri.altitude;
			}
			Entry en = new Entry(x, y);
			// With 200 or fewer samples every one from index 1 is kept and no max highlight is
			// made.
			if (len > precision) {
				// maxY is cast to float to match the stored float value; only the first match is
				// forced in.
				if (y == (float) maxY && !hasAddMax) {
					data.add(en);
					map.put(x + "_" + y, ri);
					sx = x;
					hasAddMax = true;
					maxHighlight = new Highlight(x, y, 0);
				} else if (i == len - 1) {
					data.add(en);
					map.put(x + "_" + y, ri);
					sx = x;
				} else if ((Math.abs(sx - x) > maxX / precision)) {
					data.add(en);
					map.put(x + "_" + y, ri);
					sx = x;
				}
			} else {
				data.add(en);
				map.put(x + "_" + y, ri);
			}

		}
	}

	/**
	 * When a dataset already exists its values are replaced in place, so curColor, fillColorRid
	 * and the max highlight apply only the first time.
	 */
	public void setData(int curColor, int fillColorRid) {
		generateData();
		if (mLineChart.getData() != null
				&& mLineChart.getData().getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) mLineChart.getData()
					.getDataSetByIndex(0);
			set1.setValues(data);
			mLineChart.getData().notifyDataChanged();
			mLineChart.notifyDataSetChanged();
		} else {
			// create a dataset and give it a type
			LineDataSet set1 = new LineDataSet(data, "LineDataSet");
			set1.setDrawValues(false);
			set1.setLineWidth(0.5f);
			set1.setColor(curColor);
			set1.setCubicIntensity(0.2f);
			set1.setDrawCircles(false);// 曲线上的实心点
			set1.setDrawFilled(true);

			// Below API 18 the fill stays enabled but no drawable is set.
			if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Drawable drawable = ContextCompat.getDrawable(mActivity,
						fillColorRid);
				set1.setFillDrawable(drawable);
			}
			set1.setHighLightColor(Color.YELLOW);
			set1.setHighlightLineWidth(1f);
			set1.setDrawHorizontalHighlightIndicator(false);// 水平线

			set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			set1.setFillFormatter(new IFillFormatter() {

				@Override
				public float getFillLinePosition(ILineDataSet dataSet,
						LineDataProvider dataProvider) {
					// The fill runs down to y = -1000 instead of to the line's own baseline.
					return -1000.0f;
				}
			});

			LineData lineData = new LineData(set1);
			lineData.setValueTextSize(9.0f);
			mLineChart.setData(lineData);
			if (type == 2) {
				// maxHighlight is null here if the list was not thinned.
				mLineChart.highlightValue(maxHighlight);
			}

		}

	}

	/**
	 * Reads the line data's minimum x, so setData must run first; labels show one decimal plus
	 * "km", with count labels spaced evenly.
	 */
	public void initXAxis(int curColor, float textSize, int count) {
		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setTextSize(textSize);
		xAxis.setTextColor(curColor);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawLabels(true);
		xAxis.setValueFormatter(new IAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				return MathUtils.formatDouble(value, new DecimalFormat("#0.0"))
						+ "km";
			}

		});
		xAxis.setAxisLineWidth(1f);
		xAxis.setLabelCount(count, true);
		xAxis.setDrawLimitLinesBehindData(false);
		xAxis.setCenterAxisLabels(false);
		xAxis.setAxisMinimum(mLineChart.getLineData().getXMin());
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

	}

	/**
	 * The axis range comes from setYAxisInterval, not from the data; isEnable false only hides the
	 * right axis.
	 */
	public void initLeftAxis(int curColor, float textSize, int count,
			boolean isEnable) {
		YAxis leftAxis = mLineChart.getAxisLeft();
		leftAxis.setTextColor(curColor);
		leftAxis.setTextSize(textSize);

		mLineChart.getLineData().getYMax();
		leftAxis.setAxisMaximum(maxYAxis);
		leftAxis.setAxisMinimum(minYAxis);
		leftAxis.setDrawGridLines(true);
		leftAxis.enableGridDashedLine(10f, 5f, 0f);
		leftAxis.setDrawZeroLine(false);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawLabels(true);
		leftAxis.setLabelCount(count, true);
		leftAxis.setAxisLineWidth(1f);
		if (!isEnable) {
			mLineChart.getAxisRight().setEnabled(false);
		}
	}

	/**
	 * Each call adds another dashed line at avg without removing earlier ones.
	 */
	public void setLimitLine(double avg) {
		YAxis leftAxis = mLineChart.getAxisLeft();
		if (leftAxis != null) {
			LimitLine ll = new LimitLine((float) avg, "");
			ll.setLineColor(Color.WHITE);
			ll.setLineWidth(0.5f);
			ll.setTextColor(Color.GRAY);
			ll.setTextSize(12f);
			ll.enableDashedLine(10f, 5f, 0f);
			leftAxis.addLimitLine(ll);
		}

	}

	public void setAnimateXY(int durationMillisX, int durationMillisY) {
		mLineChart.animateXY(durationMillisX, durationMillisY);
	}

	/** 重绘图表 */
	public void invalidate() {
		mLineChart.invalidate();
	}

	/**
	 * Takes effect at the next setData call.
	 */
	public void setRidingChartInfoList(
			ArrayList<RidingChartInfo> ridingChartInfoList) {
		this.ridingChartInfoList = ridingChartInfoList;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}

	public void setYAxisInterval(int maxYAxis, int minYAxis) {
		this.maxYAxis = maxYAxis;
		this.minYAxis = minYAxis;
	}

	public void setNeedOtherMark(boolean needOtherMark) {
		this.needOtherMark = needOtherMark;
	}

	public void setOnChartListener(OnChartListener l) {
		this.listener = l;
	}

	public interface OnChartListener {

		/** 开始触摸 */
		public void onChartGestureStart();

		/** 结束触摸 */
		public void onChartGestureEnd();

		/** 选择点点事件 */
		public void onValueSelected(RidingChartInfo ridingChartInfo);
	}

}

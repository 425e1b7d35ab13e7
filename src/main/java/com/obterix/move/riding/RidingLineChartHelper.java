/*
 * Turns parallel x, y and error-flag lists into one cubic line series on a hellocharts
 * LineChartView, and sets fixed axis bounds from the caller's maxX, maxY and minY. Callers set the
 * lists, bounds and optional label format through the setters, then call start, which builds the
 * chart data, overwrites the viewport and animates. When there are more points than precision,
 * points are thinned by x distance, but the first point after index 0 whose y equals maxY is kept
 * and marked. compress is a separate recursive simplifier that keeps only points lying farther
 * than a tolerance from the chord between two endpoints.
 */
package com.obterix.move.riding;

import android.app.Activity;

import com.obterix.move.R;
import com.obterix.move.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class RidingLineChartHelper {

	private Activity mActivity;
	private LineChartView chart;
	private LineChartData data;
	/**
	 * Read as parallel lists by index, and only the first min(size) entries are used; both are
	 * held by reference, so changes made before start show in the chart.
	 */
	private ArrayList<Double> xList, yList;
	/**
	 * Indexed like xList; generateData reads it at every index it visits, so it must be non-null
	 * and at least as long as the shorter of xList and yList whenever that length exceeds 1.
	 */
	private ArrayList<Boolean> errorList;
	private double maxX, maxY, minY;	// 视图范围：x 为 0~maxX，y 的下限由 minY 决定，上限高于 maxY
	private double precision = 120;	// 点数超过该值时按 maxX/precision 的间隔取点，否则取全部
	private String labelFormat;	// 格式化最大点的label
	
	/**
	 * With a null activity or chart nothing is set up, and start later does nothing.
	 */
	public RidingLineChartHelper(Activity activity, LineChartView chart) {
		this.mActivity = activity;
		this.chart = chart;
		if (mActivity != null && chart != null) {
			init();
		}
	}
	
	public RidingLineChartHelper(Activity activity, LineChartView chart, double precision) {
		this.mActivity = activity;
		this.chart = chart;
		this.precision = precision;
		if (mActivity != null && chart != null) {
			init();
		}
	}
	
	public void start() {
		if (mActivity != null && chart != null) {
			generateData();
			// Turned off again before resetViewport so that setting the data does not replace the
			// bounds written there.
			chart.setViewportCalculationEnabled(false);
			resetViewport();
			chart.startDataAnimation();
		}
	}
	
	private void init() {
		chart.setOnValueTouchListener(new ValueTouchListener());
		chart.setViewportCalculationEnabled(false);
		chart.setZoomEnabled(false);
	}
	
	/**
	 * Example: minY -5 and maxY 40 give bottom -7 and top 60, while minY 3 gives bottom 0; x
	 * always spans 0 to maxX.
	 */
	private void resetViewport() {
		Viewport v = new Viewport(chart.getMaximumViewport());
		if (minY < 0) {
			v.bottom = (float) (minY - 2);
		} else {
			v.bottom = 0;
		}
		v.top = (float) (maxY + 20);
		v.left = 0;
		v.right = (float) maxX;
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);
	}
	
	private void generateData() {
		List<Line> lines = new ArrayList<>();
		List<PointValue> values = new ArrayList<>();
		int xSize = 0, ySize = 0, count = 0;
		boolean isError, hasMax = false;
		double x, y, tmpX = 0;
		
		if (xList != null) {
			xSize = xList.size();
		}
		if (yList != null) {
			ySize = yList.size();
		}
		count = xSize < ySize ? xSize : ySize;	// 取两数组中较小的长度
		// values
		for (int i=1; i<count; i++) {
			x = xList.get(i).doubleValue();
			y = yList.get(i).doubleValue();
			isError = errorList.get(i);
			PointValue pv = new PointValue((float) x, (float) y);
			// Thinning example: maxX 60 and precision 120 keep a point only when its x is more
			// than 0.5 from the last kept x, which starts at 0; the max point and the last point
			// are kept regardless and reset that reference.
			if (count > precision) {
				// Exact double equality, so only a y identical to maxY matches, and hasMax limits
				// the mark to the first match.
				if (y == maxY && !hasMax) {	// 最大值标记
					pv.setMax(true);
					if (labelFormat != null) {
						String label = String.format(labelFormat, MathUtils.formatDouble(y, true));
						pv.setLabel(label);
					}
					values.add(pv);
					tmpX = x;
					hasMax = true;
				} else if (i == count-1) {	// 去头取尾
					values.add(pv);
					tmpX = x;
				} else if (Math.abs(tmpX - x) > maxX / precision) {	// 按 maxX/precision 的间隔取点
					// In this branch error flags reach only points kept by the interval test, not
					// the max or last point.
					if (isError) {	// 有误点标记
						pv.setErrorPoing(true);
					}
					values.add(pv);
					tmpX = x;
				}
			} else {
				if (y == maxY && !hasMax) {	// 最大值标记
					pv.setMax(true);
					if (labelFormat != null) {
						String label = String.format(labelFormat, MathUtils.formatDouble(y, true));
						pv.setLabel(label);
					}
					tmpX = x;
				}
				if (isError) {	// 有误点标记
					pv.setErrorPoing(true);
				}
				values.add(pv);
			}
		}
		// Line
		Line line = new Line(values); 
		line.setOnlyShowMaxPoint(true);
		line.setOnlyShowMaxLabel(true);
		line.setColor(mActivity.getResources().getColor(R.color.common_yellow));
		line.setCubic(true);
		line.setHasLabels(true);
		line.setHasLines(true);
		line.setPointColor(mActivity.getResources().getColor(R.color.common_red));
		line.setStrokeWidth(1);
		line.setPointRadius(4);
		lines.add(line);
		// data
		data = new LineChartData(lines);
		Axis axisX = new Axis().setHasLines(true);
		Axis axisY = new Axis().setHasLines(true);
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		
		// chart
		data.setValueLabelBackgroundEnabled(true);
		data.setValueLabelBackgroundAuto(false);
		data.setValueLabelBackgroundColor(mActivity.getResources().getColor(R.color.transparent_black));
		chart.setLineChartData(data);
	}

	public void setxList(ArrayList<Double> xList) {
		this.xList = xList;
	}

	public void setyList(ArrayList<Double> yList) {
		this.yList = yList;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public void setLabelFormat(String labelFormat) {
		this.labelFormat = labelFormat;
	}

	private class ValueTouchListener implements LineChartOnValueSelectListener {

		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
		}

		@Override
		public void onValueDeselected() {
		}
		
	}
	
	public ArrayList<Boolean> getErrorList() {
		return errorList;
	}

	public void setErrorList(ArrayList<Boolean> errorList) {
		this.errorList = errorList;
	}
	
	/**
	 * Needs start < end within listY, and returns the kept points from start to end in order, both
	 * ends included.
	 */
	public List<PointValue> compress(List<PointValue> listY, int start, int end, double toleranceValue) {
		List<PointValue> list = new ArrayList<PointValue>();
		PointValue s = listY.get(start);
		PointValue e = listY.get(end);
		
		if (start + 1 == end) {
			list.add(s);
			list.add(e);
		} else {
			// A, B and C describe the line through s and e scaled by the chord length; if s and e
			// coincide they become NaN, no split happens, and only s and e are returned.
			double A = (s.getY() - e.getY())
					/ Math.sqrt(Math.pow((s.getY() - e.getY()), 2) + Math.pow((s.getX() - e.getX()), 2));
			double B = (e.getX() - s.getX())
					/ Math.sqrt(Math.pow((s.getY() - e.getY()), 2) + Math.pow((s.getX() - e.getX()), 2));
			double C = (s.getX() * e.getY() - e.getX() * s.getY())
					/ Math.sqrt(Math.pow((s.getY() - e.getY()), 2) + Math.pow((s.getX() - e.getX()), 2));

			int pointStart = 0;
			double dMaxValue = 0;
			for (int i = start + 1; i < end; i++) {
				PointValue node = listY.get(i);
				double dis = Math.abs(node.getX() * A + node.getY() * B + C)
						/ Math.sqrt(Math.pow(A, 2) + Math.pow(B, 2));
				// Ties move pointStart to the later index.
				if (dis < dMaxValue) {
					continue;
				} else {
					dMaxValue = dis;
					pointStart = i;
				}
			}
			
			list.add(s);
			// Example: (0,0),(1,1),(2,0) with tolerance 0.5 puts the middle point 1 from the chord
			// y=0, so both halves recurse and all three points are kept.
			if (dMaxValue > toleranceValue) {
				List<PointValue> dis1 = compress(listY, start, pointStart, toleranceValue);
				// Trimming both ends of dis1 and the last of dis2 leaves each point once: this
				// call adds s and e, and the split point comes from dis2.
				dis1.remove(0);
				dis1.remove(dis1.size() - 1);
				list.addAll(dis1);
				List<PointValue> dis2 = compress(listY, pointStart, end, toleranceValue);
				dis2.remove(dis2.size() - 1);
				list.addAll(dis2);
			}
			list.add(e);
		}
		return list;
	}
	
}

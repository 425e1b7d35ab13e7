/*
 * Fills a hellocharts column chart with one yellow bar per value in the list, or with maxX
 * zero-height bars when the list is empty. The vertical range is pinned to 0..maxY+2 and the width
 * to maxX. setList, setMaxX and setMaxY must all be called before start(), because generateData
 * and resetViewport read those fields. Zoom is off and the touch listener does nothing.
 */
package com.obterix.move.riding;

import android.app.Activity;

import com.obterix.move.R;
import com.obterix.move.util.Utils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class RidingColumnChartHelper {
	
	private Activity mActivity;
	private ColumnChartView chart;
	private int color;
	private ColumnChartData data;
	private ArrayList<Double> list;
	private double maxX;
	private double maxY;
	/**
	 * An offset added to every bar height; it is worked out in setMaxY from maxY.
	 */
	private double correctedView;

	public RidingColumnChartHelper(Activity mActivity, ColumnChartView chart) {
		this.mActivity = mActivity;
		this.chart = chart;
		if (mActivity != null && chart != null) {
			init();
		}
	}
	
	/**
	 * The fixed viewport is applied again after the new data is in place, and then the bars
	 * animate.
	 */
	public void start() {
		if (mActivity != null && chart != null) {
			generateData();
			
			resetViewport();
			
			chart.startDataAnimation();
		}
	}
	
	private void init () {
		color = mActivity.getResources().getColor(R.color.common_yellow);
		chart.setOnValueTouchListener(new ValueTouchListener());
		chart.setZoomEnabled(false);		
	}
	
	private void  resetViewport() {
		// Viewport height range is (0, maxY + 2), width up to maxX
		final Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = 0;
		v.top = (float)(maxY+2);
		v.right = (float) maxX;
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);
		chart.setViewportCalculationEnabled(false);
	}
	
	private void generateData() {
		int size = 0;
		if (list != null) {
			size = list.size();
		}		
		List<Column> columns = new ArrayList<Column>();
		if (size == 0) {
			// With an empty list, the loop runs while i < maxX, so maxX 5.5 gives 6 empty columns
			// and maxX 0 gives none.
			for (int i = 0; i < maxX; i++) {
				List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
				values.add(new SubcolumnValue(0, color));
				Column column = new Column(values);
				columns.add(column);
			}
		} else {
			for (int i = 0; i < size; i++) {
				// Each bar is lifted by correctedView, so a value of 0 still shows a short bar.
				double y = list.get(i) + correctedView;
				List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
				values.add(new SubcolumnValue((float)y, color));
				Column column = new Column(values);
				columns.add(column);
			}
		}		
		
		resetViewport();		
		
		data = new ColumnChartData(columns);
		data.setBottomCircle(true);
		Axis axisY = new Axis().setHasLines(false)
		.setHasDivider(false).setTextColor(mActivity.getResources().getColor(R.color.tabbar_text_color)).setTextSize(12);
		
		// No bottom axis is drawn; the left Y axis has no grid lines or divider.
		data.setAxisXBottom(null);
		data.setAxisYLeft(axisY);
		
		// Each column fills a quarter of its slot width.
		data.setFillRatio(0.25f);
		chart.setColumnChartData(data);
	}
	
	private class ValueTouchListener implements ColumnChartOnValueSelectListener {

		@Override
		public void onValueSelected(int columnIndex, int subcolumnIndex,
				SubcolumnValue value) {
		}

		@Override
		public void onValueDeselected() {
			
		}

	}
	
	public void setList(ArrayList<Double> list) {
		this.list = list;
	}
	
	public void setMaxX(double maxX){
		this.maxX = maxX;
	}
	
	public void setMaxY(double maxY) {
		this.maxY = maxY;
		// The lift is 22/Utils.dipDimensionFloat(150) of the viewport height maxY+2. For example,
		// if that call returned 300 and maxY were 20, correctedView would be 22·22/300 ≈ 1.61.
		correctedView = (maxY + 2) * 22 / Utils.dipDimensionFloat(150);
	}

}

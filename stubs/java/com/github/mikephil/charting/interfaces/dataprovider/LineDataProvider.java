package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

/**
 * Stand-in for MPAndroidChart's LineDataProvider: the chart that holds a LineData.
 */
public interface LineDataProvider {
	LineData getLineData();
}

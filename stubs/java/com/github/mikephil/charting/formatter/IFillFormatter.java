package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's IFillFormatter: the y value down (or up) to which a line's fill runs.
 */
public interface IFillFormatter {
	float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}

package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

/**
 * Stand-in for MPAndroidChart's ILineDataSet: what LineChart reads from a line data set to draw it.
 */
public interface ILineDataSet {
	int getEntryCount();

	Entry getEntryForIndex(int index);

	String getLabel();

	int getColor();

	float getLineWidth();

	boolean isDrawFilledEnabled();

	Drawable getFillDrawable();

	IFillFormatter getFillFormatter();

	int getHighLightColor();

	float getHighlightLineWidth();

	boolean isHorizontalHighlightIndicatorEnabled();

	boolean isDrawCirclesEnabled();

	boolean isDrawValuesEnabled();

	float getXMin();

	float getXMax();

	float getYMin();

	float getYMax();

	/** The entry whose x is nearest to the given x, or null when the set is empty. */
	Entry getEntryForXValue(float x);
}

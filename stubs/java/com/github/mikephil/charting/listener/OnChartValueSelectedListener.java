package com.github.mikephil.charting.listener;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for the OnChartValueSelectedListener of the patched MPAndroidChart the app used: besides
 * selection, the chart asks it to draw extra markers (onDrawOtherMarkers) at the highlight's pixel
 * position each time it draws a highlight.
 */
public interface OnChartValueSelectedListener {
	void onValueSelected(Entry e, Highlight h);

	void onNothingSelected();

	void onDrawOtherMarkers(Highlight h, Canvas canvas, float posX, float posY);
}

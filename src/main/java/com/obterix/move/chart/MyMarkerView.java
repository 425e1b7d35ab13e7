/*
 * Chart marker that shows the caller's layout and, through getOffset, moves itself up and left by
 * half its size so its centre lies on the highlighted point.
 */
package com.obterix.move.chart;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * 路径图选中点的标记（布局由调用者给出），标记的中心对准选中的点。
 */
public class MyMarkerView extends MarkerView {

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}

	@Override
	public MPPointF getOffset() {
		// For a marker 40 wide and 20 high the offset is (-20, -10).
		return new MPPointF(-(getWidth() / 2f), -(getHeight() / 2f));
	}
}

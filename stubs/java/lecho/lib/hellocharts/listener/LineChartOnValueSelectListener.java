package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.PointValue;

/**
 * Stand-in for hellocharts' LineChartOnValueSelectListener: a tapped point, or a tap on none.
 */
public interface LineChartOnValueSelectListener {
	void onValueSelected(int lineIndex, int pointIndex, PointValue value);

	void onValueDeselected();
}

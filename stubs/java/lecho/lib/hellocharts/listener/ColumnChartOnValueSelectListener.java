package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.SubcolumnValue;

/**
 * Stand-in for hellocharts' ColumnChartOnValueSelectListener: a tapped column, or a tap on none.
 */
public interface ColumnChartOnValueSelectListener {
	void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value);

	void onValueDeselected();
}

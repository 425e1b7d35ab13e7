/*
 * Keeps the lines, both axes, the base value and the value-label background settings as plain
 * fields; a null line list becomes an empty one.
 */
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for hellocharts' LineChartData: lines, axes, base value and label background.
 */
public class LineChartData {
	private final List<Line> lines;
	private Axis axisXBottom;
	private Axis axisYLeft;
	private float baseValue;
	private boolean labelBackgroundEnabled = true;
	private boolean labelBackgroundAuto = true;
	private int labelBackgroundColor = Color.DKGRAY;

	public LineChartData(List<Line> lines) {
		this.lines = lines == null ? new ArrayList<Line>() : lines;
	}

	public List<Line> getLines() { return lines; }
	public void setAxisXBottom(Axis axis) { axisXBottom = axis; }
	public Axis getAxisXBottom() { return axisXBottom; }
	public void setAxisYLeft(Axis axis) { axisYLeft = axis; }
	public Axis getAxisYLeft() { return axisYLeft; }
	public void setBaseValue(float baseValue) { this.baseValue = baseValue; }
	public float getBaseValue() { return baseValue; }
	public void setValueLabelBackgroundEnabled(boolean enabled) { labelBackgroundEnabled = enabled; }
	public boolean isValueLabelBackgroundEnabled() { return labelBackgroundEnabled; }
	/** When auto, a label's background takes its line's colour. */
	public void setValueLabelBackgroundAuto(boolean auto) { labelBackgroundAuto = auto; }
	public boolean isValueLabelBackgroundAuto() { return labelBackgroundAuto; }
	public void setValueLabelBackgroundColor(int color) { labelBackgroundColor = color; }
	public int getValueLabelBackgroundColor() { return labelBackgroundColor; }
}

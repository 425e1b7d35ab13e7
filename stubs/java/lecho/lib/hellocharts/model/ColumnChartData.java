package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the hellocharts ColumnChartData the app used (with setBottomCircle): columns, axes,
 * the share of a slot a bar fills, and whether a round base is drawn under each bar.
 */
public class ColumnChartData {
	private final List<Column> columns;
	private boolean bottomCircle;
	private Axis axisXBottom;
	private Axis axisYLeft;
	private float fillRatio = 0.75f;

	public ColumnChartData(List<Column> columns) {
		this.columns = columns == null ? new ArrayList<Column>() : columns;
	}

	public List<Column> getColumns() { return columns; }
	public void setBottomCircle(boolean bottomCircle) { this.bottomCircle = bottomCircle; }
	public boolean isBottomCircle() { return bottomCircle; }
	public void setAxisXBottom(Axis axis) { axisXBottom = axis; }
	public Axis getAxisXBottom() { return axisXBottom; }
	public void setAxisYLeft(Axis axis) { axisYLeft = axis; }
	public Axis getAxisYLeft() { return axisYLeft; }
	/** Share of a column slot the bar fills, 0 to 1. */
	public void setFillRatio(float fillRatio) { this.fillRatio = Math.max(0f, Math.min(1f, fillRatio)); }
	public float getFillRatio() { return fillRatio; }
}

/*
 * Keeps one line's points and drawing options as plain fields with chaining setters; a null list
 * becomes an empty one, and nothing here checks or uses the values.
 */
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the hellocharts Line the app used (with only-max point/label switches): the points
 * of one line and how they are drawn.
 */
public class Line {
	private final List<PointValue> values;
	private boolean onlyShowMaxPoint;
	private boolean onlyShowMaxLabel;
	private boolean cubic;
	private boolean hasLabels;
	private boolean hasLines = true;
	private int color = Color.DKGRAY;
	private int pointColor = Color.DKGRAY;
	private int strokeWidth = 3;
	private int pointRadius = 6;

	public Line(List<PointValue> values) {
		this.values = values == null ? new ArrayList<PointValue>() : values;
	}

	public List<PointValue> getValues() { return values; }
	public Line setOnlyShowMaxPoint(boolean only) { onlyShowMaxPoint = only; return this; }
	public boolean isOnlyShowMaxPoint() { return onlyShowMaxPoint; }
	public Line setOnlyShowMaxLabel(boolean only) { onlyShowMaxLabel = only; return this; }
	public boolean isOnlyShowMaxLabel() { return onlyShowMaxLabel; }
	public Line setCubic(boolean cubic) { this.cubic = cubic; return this; }
	public boolean isCubic() { return cubic; }
	public Line setHasLabels(boolean hasLabels) { this.hasLabels = hasLabels; return this; }
	public boolean hasLabels() { return hasLabels; }
	public Line setHasLines(boolean hasLines) { this.hasLines = hasLines; return this; }
	public boolean hasLines() { return hasLines; }
	public Line setColor(int color) { this.color = color; return this; }
	public int getColor() { return color; }
	public Line setPointColor(int pointColor) { this.pointColor = pointColor; return this; }
	public int getPointColor() { return pointColor; }
	/** Width in dp. */
	public Line setStrokeWidth(int strokeWidth) { this.strokeWidth = strokeWidth; return this; }
	public int getStrokeWidth() { return strokeWidth; }
	/** Radius in dp. */
	public Line setPointRadius(int pointRadius) { this.pointRadius = pointRadius; return this; }
	public int getPointRadius() { return pointRadius; }
}

package lecho.lib.hellocharts.model;

import android.graphics.Color;

/**
 * Stand-in for the hellocharts Axis the app used (with setHasDivider): labels, grid lines and the
 * divider line of one chart edge.
 */
public class Axis {
	private boolean hasLines;
	private boolean hasDivider = true;
	private int textColor = Color.LTGRAY;
	private int textSize = 12;

	public Axis setHasLines(boolean hasLines) { this.hasLines = hasLines; return this; }
	public boolean hasLines() { return hasLines; }
	public Axis setHasDivider(boolean hasDivider) { this.hasDivider = hasDivider; return this; }
	public boolean hasDivider() { return hasDivider; }
	public Axis setTextColor(int textColor) { this.textColor = textColor; return this; }
	public int getTextColor() { return textColor; }
	/** Text size in sp. */
	public Axis setTextSize(int textSize) { this.textSize = textSize; return this; }
	public int getTextSize() { return textSize; }
}

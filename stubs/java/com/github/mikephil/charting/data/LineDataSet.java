package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet: the entries of one line (kept in x order) and how it
 * is drawn.
 */
public class LineDataSet implements ILineDataSet {
	private List<Entry> values;
	private final String label;
	private int color = Color.rgb(140, 234, 255);
	private float lineWidth = 2.5f;
	private float cubicIntensity = 0.2f;
	private boolean drawValues = true;
	private boolean drawCircles = true;
	private boolean drawFilled;
	private Drawable fillDrawable;
	private int highLightColor = Color.rgb(255, 187, 115);
	private float highlightLineWidth = 0.5f;
	private boolean drawHorizontalHighlight = true;
	private Mode mode = Mode.LINEAR;
	/**
	 * Null unless set, unlike MPAndroidChart, which starts with a DefaultFillFormatter and puts
	 * one back when given null, so readers of getFillFormatter must handle null.
	 */
	private IFillFormatter fillFormatter;
	private float xMin, xMax, yMin, yMax;

	public enum Mode {
		LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
	}

	public LineDataSet(List<Entry> values, String label) {
		this.label = label;
		setValues(values);
	}

	public void setValues(List<Entry> values) {
		this.values = values == null ? new ArrayList<Entry>() : values;
		calcMinMax();
	}

	public List<Entry> getValues() {
		return values;
	}

	void calcMinMax() {
		xMin = Float.MAX_VALUE; xMax = -Float.MAX_VALUE; yMin = Float.MAX_VALUE; yMax = -Float.MAX_VALUE;
		for (Entry e : values) {
			xMin = Math.min(xMin, e.getX());
			xMax = Math.max(xMax, e.getX());
			yMin = Math.min(yMin, e.getY());
			yMax = Math.max(yMax, e.getY());
		}
	}

	@Override public int getEntryCount() { return values.size(); }
	@Override public Entry getEntryForIndex(int index) { return values.get(index); }
	@Override public String getLabel() { return label; }
	public void setColor(int color) { this.color = color; }
	@Override public int getColor() { return color; }
	/** Width in dp (0.2 to 10). */
	public void setLineWidth(float width) { lineWidth = Math.max(0.2f, Math.min(10f, width)); }
	/**
	 * Gives the clamped width in dp as set, while MPAndroidChart converts it to pixels in
	 * setLineWidth, so its getter returns pixels.
	 */
	@Override public float getLineWidth() { return lineWidth; }
	public void setCubicIntensity(float intensity) { cubicIntensity = Math.max(0.05f, Math.min(1f, intensity)); }
	public float getCubicIntensity() { return cubicIntensity; }
	public void setDrawValues(boolean enabled) { drawValues = enabled; }
	@Override public boolean isDrawValuesEnabled() { return drawValues; }
	public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
	@Override public boolean isDrawCirclesEnabled() { return drawCircles; }
	public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
	@Override public boolean isDrawFilledEnabled() { return drawFilled; }
	public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }
	@Override public Drawable getFillDrawable() { return fillDrawable; }
	public void setHighLightColor(int color) { highLightColor = color; }
	@Override public int getHighLightColor() { return highLightColor; }
	/** Width in dp. */
	public void setHighlightLineWidth(float width) { highlightLineWidth = width; }
	/**
	 * Gives dp as set, while MPAndroidChart converts the highlight width to pixels in its setter.
	 */
	@Override public float getHighlightLineWidth() { return highlightLineWidth; }
	public void setDrawHorizontalHighlightIndicator(boolean enabled) { drawHorizontalHighlight = enabled; }
	@Override public boolean isHorizontalHighlightIndicatorEnabled() { return drawHorizontalHighlight; }
	public void setMode(Mode mode) { this.mode = mode; }
	public Mode getMode() { return mode; }
	public void setFillFormatter(IFillFormatter formatter) { fillFormatter = formatter; }
	@Override public IFillFormatter getFillFormatter() { return fillFormatter; }
	@Override public float getXMin() { return xMin; }
	@Override public float getXMax() { return xMax; }
	@Override public float getYMin() { return yMin; }
	@Override public float getYMax() { return yMax; }

	/**
	 * Scans every entry, so unlike the library's binary search it does not depend on entries being
	 * sorted by x; when two entries are equally near, the earlier one is kept.
	 */
	@Override
	public Entry getEntryForXValue(float x) {
		Entry nearest = null;
		for (Entry e : values) {
			if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
				nearest = e;
			}
		}
		return nearest;
	}
}

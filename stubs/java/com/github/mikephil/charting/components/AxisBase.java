/*
 * The library returns computed floats for the axis minimum and maximum; here they stay null until
 * set, so LineChart falls back to the data.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's AxisBase: labels, grid lines, range and limit lines of an axis.
 * LineChart reads these when it draws.
 */
public abstract class AxisBase extends ComponentBase {
	protected boolean drawGridLines = true;
	protected boolean drawAxisLine = true;
	protected boolean drawLabels = true;
	protected boolean drawLimitLinesBehindData;
	protected boolean centerAxisLabels;
	protected IAxisValueFormatter valueFormatter;
	protected float axisLineWidth = 1f;
	protected int labelCount = 6;
	/**
	 * Forced and centred labels are only stored; LineChart always spreads labels evenly, while the
	 * library otherwise picks rounded steps.
	 */
	protected boolean forceLabels;
	protected Float axisMinimum;
	protected Float axisMaximum;
	protected float[] gridDash;
	protected final List<LimitLine> limitLines = new ArrayList<LimitLine>();

	public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
	public boolean isDrawGridLinesEnabled() { return drawGridLines; }
	public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
	public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
	public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
	public boolean isDrawLabelsEnabled() { return drawLabels; }
	public void setDrawLimitLinesBehindData(boolean enabled) { drawLimitLinesBehindData = enabled; }
	public boolean isDrawLimitLinesBehindDataEnabled() { return drawLimitLinesBehindData; }
	public void setCenterAxisLabels(boolean enabled) { centerAxisLabels = enabled; }
	public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }
	public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
	public void setAxisLineWidth(float width) { axisLineWidth = width; }
	public float getAxisLineWidth() { return axisLineWidth; }

	/** Number of labels (2 to 25); with force, they are spread evenly from minimum to maximum. */
	public void setLabelCount(int count, boolean force) {
		labelCount = Math.max(2, Math.min(25, count));
		forceLabels = force;
	}

	public int getLabelCount() { return labelCount; }
	public void setAxisMinimum(float min) { axisMinimum = min; }
	public void setAxisMaximum(float max) { axisMaximum = max; }
	public void resetAxisMinimum() { axisMinimum = null; }
	public void resetAxisMaximum() { axisMaximum = null; }
	/** The set minimum, or null when the data decides. */
	public Float getAxisMinimum() { return axisMinimum; }
	public Float getAxisMaximum() { return axisMaximum; }
	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { gridDash = new float[] {lineLength, spaceLength, phase}; }
	public float[] getGridDash() { return gridDash; }
	public void addLimitLine(LimitLine line) { limitLines.add(line); }
	public void removeAllLimitLines() { limitLines.clear(); }
	public List<LimitLine> getLimitLines() { return limitLines; }

	/** The label text for a value: the formatter's, or the value with one decimal. */
	public String getFormattedLabel(float value) {
		// The library's label lookup takes a label index, and its default formatter chooses
		// decimals from the label spacing.
		if (valueFormatter != null) {
			return valueFormatter.getFormattedValue(value, this);
		}
		return String.format(java.util.Locale.US, "%.1f", value);
	}
}

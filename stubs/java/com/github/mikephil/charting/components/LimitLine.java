package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart's LimitLine: a line across the chart at a value, optionally dashed, with a label.
 */
public class LimitLine extends ComponentBase {
	private float limit;
	private String label;
	private int lineColor = Color.rgb(237, 91, 91);
	private float lineWidth = 2f;
	private float[] dash;

	public LimitLine(float limit, String label) {
		this.limit = limit;
		this.label = label;
	}

	public float getLimit() {
		return limit;
	}

	public String getLabel() {
		return label;
	}

	public void setLineColor(int color) {
		lineColor = color;
	}

	public int getLineColor() {
		return lineColor;
	}

	/** Width in dp. */
	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
		dash = new float[] {lineLength, spaceLength, phase};
	}

	/** {line length, space length, phase}, or null for a solid line. */
	public float[] getDash() {
		return dash;
	}
}

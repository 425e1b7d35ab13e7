package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis: an AxisBase with an optional line at zero.
 */
public class YAxis extends AxisBase {
	private boolean drawZeroLine;

	public void setDrawZeroLine(boolean enabled) {
		drawZeroLine = enabled;
	}

	public boolean isDrawZeroLineEnabled() {
		return drawZeroLine;
	}
}

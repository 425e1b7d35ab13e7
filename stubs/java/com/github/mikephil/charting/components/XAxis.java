package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis: an AxisBase with a position (labels on the bottom or top).
 */
public class XAxis extends AxisBase {
	private XAxisPosition position = XAxisPosition.TOP;

	public enum XAxisPosition {
		TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}
}

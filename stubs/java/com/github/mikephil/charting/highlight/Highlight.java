package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight: a highlighted (x, y) value of one data set.
 */
public class Highlight {
	private float x;
	private float y;
	private int dataSetIndex;

	public Highlight(float x, float y, int dataSetIndex) {
		this.x = x;
		this.y = y;
		this.dataSetIndex = dataSetIndex;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}

	@Override
	public String toString() {
		return "Highlight, x: " + x + ", y: " + y + ", dataSetIndex: " + dataSetIndex;
	}
}

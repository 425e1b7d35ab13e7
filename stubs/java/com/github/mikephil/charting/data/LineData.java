package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineData: the line data sets of a LineChart and their joint x/y range.
 */
public class LineData {
	private final List<ILineDataSet> dataSets;
	private float valueTextSize = 13f;
	private float xMin, xMax, yMin, yMax;

	public LineData(ILineDataSet... dataSets) {
		this.dataSets = new ArrayList<ILineDataSet>(Arrays.asList(dataSets));
		notifyDataChanged();
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public ILineDataSet getDataSetByIndex(int index) {
		return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
	}

	public List<ILineDataSet> getDataSets() {
		return dataSets;
	}

	/** Recomputes the range after the sets' values changed. */
	public void notifyDataChanged() {
		xMin = Float.MAX_VALUE; xMax = -Float.MAX_VALUE; yMin = Float.MAX_VALUE; yMax = -Float.MAX_VALUE;
		for (ILineDataSet set : dataSets) {
			if (set instanceof LineDataSet) {
				((LineDataSet) set).calcMinMax();
			}
			if (set.getEntryCount() == 0) {
				continue;
			}
			xMin = Math.min(xMin, set.getXMin());
			xMax = Math.max(xMax, set.getXMax());
			yMin = Math.min(yMin, set.getYMin());
			yMax = Math.max(yMax, set.getYMax());
		}
	}

	public int getEntryCount() {
		int count = 0;
		for (ILineDataSet set : dataSets) {
			count += set.getEntryCount();
		}
		return count;
	}

	public float getXMin() { return xMin; }
	public float getXMax() { return xMax; }
	public float getYMin() { return yMin; }
	public float getYMax() { return yMax; }

	/** Text size in dp of drawn values. */
	public void setValueTextSize(float size) {
		// The size is only kept here, while MPAndroidChart's LineData passes it on to each of its
		// data sets.
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}
}

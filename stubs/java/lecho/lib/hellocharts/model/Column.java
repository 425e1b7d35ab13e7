package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for hellocharts' Column: the bars (subcolumns) of one column slot.
 */
public class Column {
	private final List<SubcolumnValue> values;

	public Column(List<SubcolumnValue> values) {
		this.values = values == null ? new ArrayList<SubcolumnValue>() : values;
	}

	public List<SubcolumnValue> getValues() { return values; }
}

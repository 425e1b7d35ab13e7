package lecho.lib.hellocharts.model;

/**
 * Stand-in for hellocharts' SubcolumnValue: one bar's value and colour.
 */
public class SubcolumnValue {
	private float value;
	private int color;

	public SubcolumnValue(float value, int color) {
		this.value = value;
		this.color = color;
	}

	public float getValue() { return value; }
	public int getColor() { return color; }
}

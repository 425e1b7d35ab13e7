package lecho.lib.hellocharts.model;

/**
 * Stand-in for the hellocharts PointValue the app used (with max and error marks): one (x, y) point,
 * its label, and whether it is the line's maximum or an error point.
 */
public class PointValue {
	private float x;
	private float y;
	private String label;
	private boolean isMax;
	private boolean isErrorPoint;

	public PointValue(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() { return x; }
	public float getY() { return y; }
	public PointValue setLabel(String label) { this.label = label; return this; }
	public String getLabel() { return label; }
	public void setMax(boolean isMax) { this.isMax = isMax; }
	public boolean isMax() { return isMax; }
	public void setErrorPoing(boolean isErrorPoint) { this.isErrorPoint = isErrorPoint; }
	public boolean isErrorPoint() { return isErrorPoint; }
}

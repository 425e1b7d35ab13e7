package lecho.lib.hellocharts.model;

/**
 * Stand-in for hellocharts' Viewport: the value range shown (left..right, bottom..top).
 */
public class Viewport {
	public float left;
	public float top;
	public float right;
	public float bottom;

	public Viewport() {
	}

	public Viewport(Viewport v) {
		if (v != null) {
			left = v.left;
			top = v.top;
			right = v.right;
			bottom = v.bottom;
		}
	}

	public float width() {
		return right - left;
	}

	public float height() {
		return top - bottom;
	}
}

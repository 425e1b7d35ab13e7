/*
 * Four public inset values, one for each side, all set together by the constructor.
 */
package com.obterix.move.view;

/**
 * 四边内边距
 */
public class Pad {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Pad(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}

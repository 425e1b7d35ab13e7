/*
 * Holds a width and height. getShape builds a new one from the two values Utils.getScreenWH
 * returns, taking the first as width.
 */
package com.obterix.move.util;

/**
 * 宽高尺寸；getShape() 返回屏幕尺寸（像素）
 */
public class Shape {

	public int width;

	public int height;

	public Shape(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** 当前屏幕宽高，每次调用重新读取，横竖屏切换后也正确 */
	public static Shape getShape() {
		int[] wh = Utils.getScreenWH();
		return new Shape(wh[0], wh[1]);
	}
}

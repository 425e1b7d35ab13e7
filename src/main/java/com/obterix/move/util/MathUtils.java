/*
 * Number helpers. formatDouble pads to one or two decimals through DecimalFormat, getRandomNumber
 * draws from an inclusive range using one shared Random, and isNumeric checks for an optional
 * minus sign followed by digits.
 */
package com.obterix.move.util;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * 数值格式化与常用数学工具
 */
public class MathUtils {

	private static final Random random = new Random();

	/** 保留两位小数，例如 3.14159 → "3.14"，2.0 → "2.00" */
	public static String formatDouble(double value) {
		return formatDouble(value, false);
	}

	/**
	 * @param oneDecimal true时保留一位小数（如 "12.3"），false时保留两位小数
	 */
	public static String formatDouble(double value, boolean oneDecimal) {
		return formatDouble(value, new DecimalFormat(oneDecimal ? "#0.0" : "#0.00"));
	}

	public static String formatDouble(double value, DecimalFormat format) {
		// NaN and infinities print as 0.00 or 0.0 instead of DecimalFormat's symbols.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			value = 0;
		}
		return format.format(value);
	}

	/** 返回[min, max]之间的随机整数，min>max时两者互换 */
	public static int getRandomNumber(int min, int max) {
		if (min > max) {
			int t = min;
			min = max;
			max = t;
		}
		// nextInt's bound is exclusive, hence the +1: min 3 and max 5 give 3 + nextInt(3), so the
		// result is 3, 4 or 5.
		return min + random.nextInt(max - min + 1);
	}

	/** 是否为纯数字串（可带负号），null或空串返回false */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		int start = str.charAt(0) == '-' ? 1 : 0;
		if (start == str.length()) {
			return false;
		}
		for (int i = start; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}

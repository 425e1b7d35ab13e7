/*
 * Blurs a bitmap with a one-dimensional box blur across rows, then down columns, repeated three
 * times, which approximates a Gaussian. doBlur copies the pixels into an int array, alternates
 * them with a temp array through boxBlur, and writes them back. boxBlur keeps running channel
 * sums, so each output pixel costs the same whatever the radius.
 */
package com.obterix.move.util;

import android.graphics.Bitmap;

/**
 * 图片模糊：横向、纵向各做三遍滑动窗口均值模糊（近似高斯模糊），每个像素的开销与半径无关
 */
public class ImageBlur {

	private static final int PASSES = 3;

	private static ImageBlur instance;

	public static synchronized ImageBlur getInstance() {
		if (instance == null) {
			instance = new ImageBlur();
		}
		return instance;
	}

	private ImageBlur() {
	}

	/**
	 * @param radius 模糊半径（像素），每遍的窗口半径取radius/PASSES，小于1时原样返回副本
	 * @param canReuseInBitmap true时直接写回sentBitmap（须可修改），否则在副本上模糊
	 * @return 模糊后的图片，sentBitmap为null时返回null
	 */
	public Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (sentBitmap == null) {
			return null;
		}
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888;
			bitmap = sentBitmap.copy(config, true);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Each pass uses a third of the radius: radius 10 gives r 3 and a 7-pixel window, while
		// radius 2 gives 0 and the bitmap returns unblurred.
		int r = radius / PASSES;
		if (r < 1 || w == 0 || h == 0) {
			return bitmap;
		}
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// A horizontal pass walks a row with step 1 and moves w between rows; a vertical pass
		// swaps these. Each r is capped at the line length minus one, so a 2-pixel-wide image uses
		// r 1.
		for (int i = 0; i < PASSES; i++) {
			// 横向：pixels → temp；纵向：temp → pixels
			boxBlur(pixels, temp, w, h, Math.min(r, w - 1), 1, w);
			boxBlur(temp, pixels, h, w, Math.min(r, h - 1), w, 1);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 一维均值模糊，沿每条线（长度len，共lines条）处理，越界处取边缘像素。
	 * step是线内相邻像素的下标间隔，lineStep是相邻两条线起点的下标间隔。
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		if (r < 1) {
			System.arraycopy(in, 0, out, 0, in.length);
			return;
		}
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int k = -r; k <= r; k++) {
				int c = in[base + clamp(k, len) * step];
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int x = 0; x < len; x++) {
				out[base + x * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// Slides the window by adding the pixel entering on the right and dropping the one
				// leaving on the left; clamp repeats edge pixels.
				int add = in[base + clamp(x + r + 1, len) * step];
				int sub = in[base + clamp(x - r, len) * step];
				sa += (add >>> 24) - (sub >>> 24);
				sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				sb += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}

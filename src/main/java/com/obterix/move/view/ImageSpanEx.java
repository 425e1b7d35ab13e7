package com.obterix.move.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan drawn translateY pixels lower (negative: higher) than ImageSpan would draw it. A span
 * without a drawable takes no room and draws nothing.
 */
public class ImageSpanEx extends ImageSpan {
	private final float translateY;

	public ImageSpanEx(Drawable drawable, int verticalAlignment, float translateY) {
		super(drawable, verticalAlignment);
		this.translateY = translateY;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		if (getDrawable() == null) {
			return 0;
		}
		return super.getSize(paint, text, start, end, fm);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		if (getDrawable() == null) {
			return;
		}
		canvas.save();
		canvas.translate(0, translateY);
		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		canvas.restore();
	}
}

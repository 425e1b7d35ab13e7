/*
 * Span that draws an image resource as a square of mSize pixels, in place of the characters it
 * covers. The drawable is loaded on first use and then kept. The image is centred vertically in
 * the line, leaving out the line's extra spacing.
 */
package com.obterix.move.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 表情图片 span: 以 size 大小绘制 resId, 与文字竖直居中
 */
public class EmojiSpan extends DynamicDrawableSpan {
	private final Context mContext;
	private final int mResourceId;
	private final int mSize;
	private final float mLineSpacingExtra;
	private Drawable mDrawable;

	public EmojiSpan(Context context, int resourceId, int size, float lineSpacingExtra) {
		super(ALIGN_BOTTOM);
		mContext = context;
		mResourceId = resourceId;
		mSize = size;
		mLineSpacingExtra = lineSpacingExtra;
	}

	@Override
	public Drawable getDrawable() {
		// A failed load leaves mDrawable null, so the next call tries again, and meanwhile the
		// span measures zero width and draws nothing.
		if (mDrawable == null) {
			try {
				mDrawable = mContext.getResources().getDrawable(mResourceId);
				mDrawable.setBounds(0, 0, mSize, mSize);
			} catch (Exception e) {
				// 资源不存在时不绘制
			}
		}
		return mDrawable;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		return getDrawable() == null ? 0 : mSize;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable b = getDrawable();
		if (b == null) {
			return;
		}
		// bottom includes the extra line spacing; the emoji is centred on the rest of the line.
		float lineBottom = Math.max(top + mSize, bottom - mLineSpacingExtra);
		// E.g. top 0, bottom 60, spacing 10 and size 40 give lineBottom = max(40, 50) = 50 and
		// transY = (50 - 0 - 40) / 2 = 5; when the line is shorter than the emoji, the max makes
		// transY equal top.
		float transY = top + (lineBottom - top - mSize) / 2;
		canvas.save();
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
}

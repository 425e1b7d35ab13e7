/*
 * Custom view that draws a page indicator near its bottom edge. It draws a row of dots with the
 * current page bigger and in the selected colour. When the page count is above maxCount (default
 * 6), it draws a rounded badge with the text "current/total" instead. Sizes are converted from dp
 * once in initData, and the location enum places the shapes left, centred or right. setIndex
 * redraws at once, while setCount, setMaxCount and setIndicatorLocation only store values that
 * show on the next draw.
 */
package com.obterix.move.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.obterix.move.R;

public class PagerIndicator extends View
{
	private Paint paint = null;

	private DisplayMetrics metrics = null;

	/**
	 * Zero-based selected page; text mode shows it one-based.
	 */
	private int index = 0;

	private int count = 0;

	private int maxCount = 0;

	/**
	 * Height of a band at the bottom to centre shapes in; 0 means fixed offsets (spaceY for dots,
	 * radius for the badge) are used instead.
	 */
	private int height = 0;

	private float radius = 0;

	private float radiusSel = 0;

	private float space = 0;

	private float spaceY = 0;

	private int hintUnSelColor = 0;

	private int hintSelColor = 0;

	private int textColor = 0;

	private int textBgColor = 0;

	private IndicatorLocation indicatorLocation = IndicatorLocation.centre;

	public PagerIndicator(Context context, int height)
	{
		this(context, null);
		// Set after the delegated constructor, because initData does not read it.
		this.height = height;
	}

	public PagerIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PagerIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initData();
	}

	private void initData()
	{
		metrics = getResources().getDisplayMetrics();
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		index = 0;
		count = 0;
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.7f, metrics);
		radiusSel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, metrics);
		space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, metrics);
		spaceY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, metrics);
		maxCount = 6;
		hintUnSelColor = getResources().getColor(R.color.hintUnSel);
		hintSelColor = getResources().getColor(R.color.hintSel);

		textColor = getResources().getColor(R.color.hintUnSel);
		textBgColor = getResources().getColor(R.color.hintSel);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// Nothing is drawn when the count is zero or negative.
		if (count > 0)
		{
			if (count > maxCount)
			{
				drawText(canvas);
			}
			else
			{
				drawCircle(canvas);
			}
		}
	}

	private void drawCircle(Canvas canvas)
	{
		// This is the width left over after count dots of diameter 2*radius and count+1 gaps.
		// Example: width 100, count 3, radius 2, space 5 gives 100-12-20=68; centre halves it to
		// 34, and right keeps 68, so cx is 73, 82 and 91.
		float makeUpSpace = getWidth() - count * 2 * radius - (count + 1) * space;
		switch (indicatorLocation)
		{
		case left:
			makeUpSpace = 0;
			break;
		case centre:
			makeUpSpace = makeUpSpace / 2;
			break;
		case right:
			break;
		default:
			break;
		}

		float h = spaceY;
		if (height > 0)
		{
			// Integer division: a height of 26 gives h 13, so the dots sit 13px above the bottom.
			h = height / 2;
		}

		for (int i = 0; i < count; i++)
		{
			float cx = i * 2 * radius + makeUpSpace + (i + 1) * space;
			float cy = getHeight() - h;
			// Only the selected dot gets the selected colour and the larger radius.
			paint.setColor((i != index) ? hintUnSelColor : hintSelColor);
			canvas.drawCircle(cx, cy, (i != index) ? radius : radiusSel, paint);
		}

	}

	private void drawText(Canvas canvas)
	{
		// For example, index 2 with count 9 gives "3/9".
		String text = (index + 1) + "/" + count;
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics);
		paint.setTextSize(textSize);
		float textWidth = paint.measureText(text);
		float textPad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);

		// rectF
		float rw = textWidth + 2 * textPad;
		// The badge is the text plus textPad on every side, with the text size standing in for the
		// glyph height.
		float rh = textSize + 2 * textPad;
		float left = getWidth() / 2 - rw / 2;
		float right = getWidth() / 2 + rw / 2;
		float x = (getWidth() - textWidth) / 2;

		switch (indicatorLocation)
		{
		case left:
			left = textPad;
			right = rw + 2 * textPad;
			x = 2 * textPad;
			break;
		case centre:
			break;
		case right:
			// The left and right cases pin the badge and text a pad or two away from that edge;
			// centre keeps the centred values computed above.
			left = getWidth() - rw - 2 * textPad;
			right = getWidth() - textPad;
			x = getWidth() - textWidth - 2 * textPad;
		default:
			break;
		}

		float h = radius;
		if (height > 0)
		{
			// Centres the badge in the band. For example, a height of 26 and rh of 20 give h 3, so
			// the box spans getHeight()-23 to getHeight()-3.
			h = (height - rh) / 2;
		}

		float top = getHeight() - h - rh;
		float bottom = getHeight() - h;
		RectF rectF = new RectF(left, top, right, bottom);
		float rx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
		float ry = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);

		paint.setColor(textBgColor);
		canvas.drawRoundRect(rectF, rx, ry, paint);

		// The baseline sits 2*textPad above the bottom of the box.
		float y = getHeight() - h - 2 * textPad;
		paint.setColor(textColor);
		canvas.drawText(text, x, y, paint);

	}

	public void setIndex(int index)
	{
		this.index = index;
		// This is the only setter that requests a redraw.
		invalidate();
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void setIndicatorLocation(IndicatorLocation indicatorLocation)
	{
		this.indicatorLocation = indicatorLocation;
	}

	public void setMaxCount(int maxCount)
	{
		this.maxCount = maxCount;
	}

	public int getMaxCount()
	{
		return maxCount;
	}

	public void setColorFilter(ColorFilter cf)
	{
		// One paint is shared by every shape, so the filter affects all later draws; it does not
		// trigger a redraw itself.
		if (paint != null)
		{
			paint.setColorFilter(cf);
		}
	}

	public enum IndicatorLocation
	{
		left, centre, right,
	}
}

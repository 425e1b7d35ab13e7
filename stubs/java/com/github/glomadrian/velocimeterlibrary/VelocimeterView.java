/*
 * Draws a plain arc gauge in fixed colours that jumps to each value with no animation; values
 * below zero become zero and a maximum of zero or less is ignored.
 */
package com.github.glomadrian.velocimeterlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the velocimeter library's VelocimeterView: a speed gauge that keeps the value it is
 * given and draws it as a 270-degree arc filled in proportion to the value (0 to max, default 100)
 * with the value as text in the middle.
 */
public class VelocimeterView extends View {
	private float value;
	private float max = 100f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public VelocimeterView(Context context) {
		super(context);
	}

	public VelocimeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VelocimeterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setValue(float value) {
		this.value = Math.max(0f, value);
		invalidate();
	}

	public float getValue() {
		return value;
	}

	public void setMax(float max) {
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = getResources().getDisplayMetrics().density * 8;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.argb(60, 255, 255, 255));
		canvas.drawArc(oval, 135, 270, false, paint);
		paint.setColor(Color.rgb(255, 204, 0));
		canvas.drawArc(oval, 135, 270 * Math.min(1f, value / max), false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 4);
		canvas.drawText(String.valueOf(Math.round(value)), cx, cy + paint.getTextSize() / 3, paint);
	}
}

package lecho.lib.hellocharts.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Stand-in for hellocharts' AbstractChartView: the viewport (value range shown), the data animation
 * (values grow from the base up) and tap selection shared by the column and line charts. With
 * viewport calculation on, setting data fits the viewport to it.
 */
public abstract class AbstractChartView extends View {
	protected final Viewport maximumViewport = new Viewport();
	protected final Viewport currentViewport = new Viewport();
	protected boolean viewportCalculationEnabled = true;
	protected boolean zoomEnabled = true;
	protected float animationPhase = 1f;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final RectF content = new RectF();
	private float downX, downY;

	public AbstractChartView(Context context) {
		super(context);
	}

	public AbstractChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Viewport getMaximumViewport() {
		return new Viewport(maximumViewport);
	}

	public void setMaximumViewport(Viewport v) {
		copy(v, maximumViewport);
		invalidate();
	}

	public Viewport getCurrentViewport() {
		return new Viewport(currentViewport);
	}

	public void setCurrentViewport(Viewport v) {
		copy(v, currentViewport);
		invalidate();
	}

	public void setViewportCalculationEnabled(boolean enabled) {
		viewportCalculationEnabled = enabled;
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	/** Grows the values from the base to their size over half a second. */
	public void startDataAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animationPhase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animationPhase = 0f;
		animator.start();
	}

	private static void copy(Viewport from, Viewport to) {
		if (from != null) {
			to.left = from.left;
			to.top = from.top;
			to.right = from.right;
			to.bottom = from.bottom;
		}
	}

	/** Fits both viewports to the data, when viewport calculation is on. */
	protected void onDataChanged(Viewport dataBounds) {
		if (viewportCalculationEnabled && dataBounds != null) {
			copy(dataBounds, maximumViewport);
			copy(dataBounds, currentViewport);
		}
		invalidate();
	}

	protected float dp(float v) {
		return v * getResources().getDisplayMetrics().density;
	}

	/** Sets the drawing area, leaving room on the left for the y labels when there is a y axis. */
	protected void computeContent(Axis axisY, Axis axisX) {
		float left = dp(4), bottom = dp(4);
		if (axisY != null) {
			paint.setTextSize(dp(axisY.getTextSize()));
			left = Math.max(paint.measureText(label(currentViewport.top)), paint.measureText(label(currentViewport.bottom))) + dp(6);
		}
		if (axisX != null) {
			paint.setTextSize(dp(axisX.getTextSize()));
			bottom = paint.getTextSize() + dp(6);
		}
		content.set(getPaddingLeft() + left, getPaddingTop() + dp(4), getWidth() - getPaddingRight() - dp(4), getHeight() - getPaddingBottom() - bottom);
	}

	protected float px(float x) {
		float w = currentViewport.width() == 0 ? 1 : currentViewport.width();
		return content.left + (x - currentViewport.left) / w * content.width();
	}

	protected float py(float y) {
		float h = currentViewport.height() == 0 ? 1 : currentViewport.height();
		return content.bottom - (y - currentViewport.bottom) / h * content.height();
	}

	protected static String label(float value) {
		return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format(java.util.Locale.US, "%.1f", value);
	}

	/** Draws the y labels at the bottom, middle and top of the viewport, grid lines and divider as the axis says. */
	protected void drawAxisY(android.graphics.Canvas canvas, Axis axis) {
		if (axis == null) {
			return;
		}
		paint.setTextSize(dp(axis.getTextSize()));
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= 2; i++) {
			float value = currentViewport.bottom + currentViewport.height() * i / 2f;
			float y = py(value);
			if (axis.hasLines()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				paint.setColor(0x40888888);
				canvas.drawLine(content.left, y, content.right, y, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(axis.getTextColor());
			canvas.drawText(label(value), content.left - dp(3), y + paint.getTextSize() / 3, paint);
		}
		if (axis.hasDivider()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(axis.getTextColor());
			canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
		}
	}

	/** Index of the item under a tap, or -1. */
	protected abstract int indexAt(float x, float y);

	protected abstract void onSelected(int index);

	protected abstract void onDeselected();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				if (Math.abs(event.getX() - downX) < dp(8) && Math.abs(event.getY() - downY) < dp(8)) {
					int index = indexAt(event.getX(), event.getY());
					if (index >= 0) {
						onSelected(index);
					} else {
						onDeselected();
					}
				}
				return true;
			default:
				return true;
		}
	}
}

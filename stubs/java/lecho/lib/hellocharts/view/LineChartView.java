package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Stand-in for hellocharts' LineChartView: draws each line as straight segments between its
 * points, its points (only the maximum when only-max is on; error points as rings) and labels (only
 * the maximum's when only-max-label is on) on a background; a tap near a point of the first line
 * calls the listener with its index.
 */
public class LineChartView extends AbstractChartView {
	private LineChartData data;
	private LineChartOnValueSelectListener listener;

	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnValueTouchListener(LineChartOnValueSelectListener listener) {
		this.listener = listener;
	}

	public LineChartData getLineChartData() {
		return data;
	}

	public void setLineChartData(LineChartData data) {
		this.data = data;
		Viewport bounds = null;
		if (data != null) {
			bounds = new Viewport();
			boolean first = true;
			for (Line line : data.getLines()) {
				for (PointValue p : line.getValues()) {
					if (first) {
						bounds.left = bounds.right = p.getX();
						bounds.top = bounds.bottom = p.getY();
						first = false;
					}
					bounds.left = Math.min(bounds.left, p.getX());
					bounds.right = Math.max(bounds.right, p.getX());
					bounds.bottom = Math.min(bounds.bottom, p.getY());
					bounds.top = Math.max(bounds.top, p.getY());
				}
			}
		}
		onDataChanged(bounds);
	}

	private float animatedY(float y) {
		float base = Math.max(currentViewport.bottom, Math.min(currentViewport.top, data.getBaseValue()));
		return base + (y - base) * animationPhase;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		computeContent(data.getAxisYLeft(), data.getAxisXBottom());
		drawAxisY(canvas, data.getAxisYLeft());
		for (Line line : data.getLines()) {
			if (line.hasLines() && line.getValues().size() > 1) {
				// Points are joined only by straight segments here; hellocharts can also draw
				// cubic or square lines and fill the area below a line, which this stub leaves
				// out.
				Path path = new Path();
				for (int i = 0; i < line.getValues().size(); i++) {
					PointValue p = line.getValues().get(i);
					if (i == 0) {
						path.moveTo(px(p.getX()), py(animatedY(p.getY())));
					} else {
						path.lineTo(px(p.getX()), py(animatedY(p.getY())));
					}
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(dp(line.getStrokeWidth()));
				paint.setColor(line.getColor());
				canvas.drawPath(path, paint);
			}
			for (PointValue p : line.getValues()) {
				float x = px(p.getX());
				float y = py(animatedY(p.getY()));
				paint.setColor(line.getPointColor());
				if (p.isErrorPoint()) {
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(x, y, dp(line.getPointRadius()), paint);
				} else if (!line.isOnlyShowMaxPoint() || p.isMax()) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(x, y, dp(line.getPointRadius()), paint);
				}
				if (line.hasLabels() && p.getLabel() != null && (!line.isOnlyShowMaxLabel() || p.isMax())) {
					drawLabel(canvas, line, p.getLabel(), x, y - dp(line.getPointRadius() + 4));
				}
			}
		}
	}

	private void drawLabel(Canvas canvas, Line line, String text, float x, float bottom) {
		paint.setTextSize(dp(12));
		paint.setTextAlign(Paint.Align.CENTER);
		float w = paint.measureText(text) + dp(8);
		float h = paint.getTextSize() + dp(6);
		if (data.isValueLabelBackgroundEnabled()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(data.isValueLabelBackgroundAuto() ? line.getColor() : data.getValueLabelBackgroundColor());
			canvas.drawRect(x - w / 2, bottom - h, x + w / 2, bottom, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		canvas.drawText(text, x, bottom - dp(3) - paint.descent(), paint);
	}

	@Override
	protected int indexAt(float x, float y) {
		if (data == null || data.getLines().isEmpty()) {
			return -1;
		}
		// Only the first line is searched for a touched point, unlike hellocharts, which checks
		// the points of every line.
		Line line = data.getLines().get(0);
		int best = -1;
		float bestDistance = dp(24);
		for (int i = 0; i < line.getValues().size(); i++) {
			PointValue p = line.getValues().get(i);
			float d = (float) Math.hypot(px(p.getX()) - x, py(p.getY()) - y);
			if (d <= bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	@Override
	protected void onSelected(int index) {
		if (listener != null) {
			// The line index passed to the listener is always 0 here, whereas hellocharts passes
			// the index of the line that was touched.
			listener.onValueSelected(0, index, data.getLines().get(0).getValues().get(index));
		}
	}

	@Override
	protected void onDeselected() {
		if (listener != null) {
			listener.onValueDeselected();
		}
	}
}

/*
 * Renders a simplified line chart: only the left axis sets the y range and limit lines, segments
 * are straight, legends are bare label text, and touch only moves the highlight while reporting to
 * the two listeners.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart's LineChart: a View that keeps the LineData, axes, limit lines,
 * marker and highlight it is given and draws them with plain Canvas calls (straight segments
 * between entries, the fill down to the fill formatter's position, evenly spaced axis labels).
 * With touch and drag on, a finger highlights the entry nearest its x and the gesture and
 * selection listeners are called back; a highlight also asks the selection listener to draw its
 * extra markers.
 */
public class LineChart extends View implements LineDataProvider {
	private LineData data;
	private String noDataText = "No chart data available.";
	private final Description description = new Description();
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	/**
	 * The right axis is handed out but never drawn or used for range or limit lines, whereas the
	 * library's line chart draws right axis labels by default.
	 */
	private final YAxis axisRight = new YAxis();
	private IMarker marker;
	private Highlight highlight;
	private OnChartValueSelectedListener selectedListener;
	private OnChartGestureListener gestureListener;
	private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom;
	private boolean dragDecelerationEnabled = true, highlightPerDragEnabled = true, drawGridBackground;
	private float dragDecelerationFrictionCoef = 0.9f;
	private int gridBackgroundColor = Color.rgb(240, 240, 240);
	private float phase = 1f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF content = new RectF();
	private float downX, downY;
	private boolean moved;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNoDataText(String text) { noDataText = text; }
	public Description getDescription() { return description; }
	public Legend getLegend() { return legend; }
	public XAxis getXAxis() { return xAxis; }
	public YAxis getAxisLeft() { return axisLeft; }
	public YAxis getAxisRight() { return axisRight; }
	public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
	public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
	/**
	 * Scale, pinch zoom, drag deceleration and its friction are only stored; nothing here zooms,
	 * pans or flings, unlike the library chart.
	 */
	public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
	public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
	public void setDragDecelerationEnabled(boolean enabled) { dragDecelerationEnabled = enabled; }
	public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef)); }
	public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDragEnabled = enabled; }
	public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
	public void setGridBackgroundColor(int color) { gridBackgroundColor = color; }
	public void setMarker(IMarker marker) { this.marker = marker; }
	public IMarker getMarker() { return marker; }
	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectedListener = l; }
	public void setOnChartGestureListener(OnChartGestureListener l) { gestureListener = l; }
	public boolean isTouchEnabled() { return touchEnabled; }
	public boolean isDragEnabled() { return dragEnabled; }

	public LineData getData() { return data; }
	@Override public LineData getLineData() { return data; }

	public void setData(LineData data) {
		this.data = data;
		highlight = null;
		invalidate();
	}

	/** Recomputes the range after the data changed. */
	public void notifyDataSetChanged() {
		if (data != null) {
			data.notifyDataChanged();
		}
		invalidate();
	}

	/** Highlights a value (null clears it) without calling the selection listener. */
	public void highlightValue(Highlight h) {
		highlight = h;
		invalidate();
	}

	public Highlight getHighlighted() {
		return highlight;
	}

	/** Draws the lines growing from left to right over the longer of the two durations. */
	public void animateXY(int durationMillisX, int durationMillisY) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		// The library animates x and y separately, each with its own duration; here one phase runs
		// over the longer duration, reveals entries left to right and never animates y.
		animator.setDuration(Math.max(durationMillisX, durationMillisY));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		phase = 0f;
		animator.start();
	}

	private float dp(float v) {
		return v * getResources().getDisplayMetrics().density;
	}

	private boolean hasData() {
		return data != null && data.getEntryCount() > 0;
	}

	private float xMin() { return xAxis.getAxisMinimum() != null ? xAxis.getAxisMinimum() : data.getXMin(); }
	private float xMax() {
		float max = xAxis.getAxisMaximum() != null ? xAxis.getAxisMaximum() : data.getXMax();
		return max > xMin() ? max : xMin() + 1f;
	}
	/**
	 * Without a set minimum or maximum the data's own extremes are used with no extra top or
	 * bottom spacing, while the library's y axis adds spacing by default.
	 */
	private float yMin() { return axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : data.getYMin(); }
	private float yMax() {
		float max = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : data.getYMax();
		return max > yMin() ? max : yMin() + 1f;
	}

	private float px(float x) { return content.left + (x - xMin()) / (xMax() - xMin()) * content.width(); }
	private float py(float y) { return content.bottom - (y - yMin()) / (yMax() - yMin()) * content.height(); }

	private void computeContent() {
		float left = dp(4), bottom = dp(4);
		if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
			paint.setTextSize(dp(axisLeft.getTextSize()));
			left = Math.max(paint.measureText(axisLeft.getFormattedLabel(yMax())), paint.measureText(axisLeft.getFormattedLabel(yMin()))) + dp(8);
		}
		if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
			paint.setTextSize(dp(xAxis.getTextSize()));
			bottom = paint.getTextSize() + dp(6);
		}
		content.set(getPaddingLeft() + left, getPaddingTop() + dp(8), getWidth() - getPaddingRight() - dp(8), getHeight() - getPaddingBottom() - bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setPathEffect(null);
		if (!hasData()) {
			if (noDataText != null && noDataText.length() > 0) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.rgb(247, 189, 51));
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(dp(12));
				canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			}
			return;
		}
		computeContent();
		if (content.width() <= 0 || content.height() <= 0) {
			return;
		}
		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(gridBackgroundColor);
			canvas.drawRect(content, paint);
		}
		drawYAxis(canvas);
		drawXAxis(canvas);
		if (axisLeft.isDrawLimitLinesBehindDataEnabled()) {
			drawLimitLines(canvas);
		}
		for (int i = 0; i < data.getDataSetCount(); i++) {
			drawDataSet(canvas, data.getDataSetByIndex(i));
		}
		if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) {
			drawLimitLines(canvas);
		}
		drawHighlight(canvas);
		if (description.isEnabled() && description.getText() != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(description.getTextColor());
			paint.setTextSize(dp(description.getTextSize()));
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description.getText(), content.right, content.bottom - dp(4), paint);
		}
		if (legend.isEnabled()) {
			paint.setTextSize(dp(legend.getTextSize()));
			paint.setTextAlign(Paint.Align.LEFT);
			float x = content.left;
			for (int i = 0; i < data.getDataSetCount(); i++) {
				ILineDataSet set = data.getDataSetByIndex(i);
				if (set.getLabel() == null) {
					continue;
				}
				paint.setColor(set.getColor());
				canvas.drawText(set.getLabel(), x, getHeight() - getPaddingBottom() - dp(2), paint);
				x += paint.measureText(set.getLabel()) + dp(8);
			}
		}
	}

	private void drawYAxis(Canvas canvas) {
		if (!axisLeft.isEnabled()) {
			return;
		}
		int count = axisLeft.getLabelCount();
		paint.setTextSize(dp(axisLeft.getTextSize()));
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < count; i++) {
			float value = yMin() + (yMax() - yMin()) * i / (count - 1);
			float y = py(value);
			if (axisLeft.isDrawGridLinesEnabled()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1f);
				paint.setColor(Color.argb(90, 128, 128, 128));
				float[] dash = axisLeft.getGridDash();
				paint.setPathEffect(dash != null ? new DashPathEffect(new float[] {dash[0], dash[1]}, dash[2]) : null);
				canvas.drawLine(content.left, y, content.right, y, paint);
				paint.setPathEffect(null);
			}
			if (axisLeft.isDrawLabelsEnabled()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(axisLeft.getTextColor());
				canvas.drawText(axisLeft.getFormattedLabel(value), content.left - dp(4), y + paint.getTextSize() / 3, paint);
			}
		}
		if (axisLeft.isDrawAxisLineEnabled()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
			paint.setColor(Color.GRAY);
			canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
		}
		if (axisLeft.isDrawZeroLineEnabled() && yMin() < 0 && yMax() > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			canvas.drawLine(content.left, py(0), content.right, py(0), paint);
		}
	}

	private void drawXAxis(Canvas canvas) {
		if (!xAxis.isEnabled()) {
			return;
		}
		int count = xAxis.getLabelCount();
		paint.setTextSize(dp(xAxis.getTextSize()));
		boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP || xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
		for (int i = 0; i < count; i++) {
			float value = xMin() + (xMax() - xMin()) * i / (count - 1);
			float x = px(value);
			if (xAxis.isDrawGridLinesEnabled()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1f);
				paint.setColor(Color.argb(90, 128, 128, 128));
				canvas.drawLine(x, content.top, x, content.bottom, paint);
			}
			if (xAxis.isDrawLabelsEnabled()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(xAxis.getTextColor());
				// The library centres every x label by default; here the first label is
				// left-aligned and the last right-aligned.
				paint.setTextAlign(i == 0 ? Paint.Align.LEFT : (i == count - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER));
				canvas.drawText(xAxis.getFormattedLabel(value), x, top ? content.top - dp(2) : content.bottom + paint.getTextSize() + dp(2), paint);
			}
		}
		if (xAxis.isDrawAxisLineEnabled()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
			paint.setColor(Color.GRAY);
			float y = top ? content.top : content.bottom;
			canvas.drawLine(content.left, y, content.right, y, paint);
		}
	}

	private void drawLimitLines(Canvas canvas) {
		for (LimitLine line : axisLeft.getLimitLines()) {
			float y = py(line.getLimit());
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(line.getLineColor());
			paint.setStrokeWidth(dp(line.getLineWidth()));
			float[] dash = line.getDash();
			paint.setPathEffect(dash != null ? new DashPathEffect(new float[] {dash[0], dash[1]}, dash[2]) : null);
			Path path = new Path();
			path.moveTo(content.left, y);
			path.lineTo(content.right, y);
			canvas.drawPath(path, paint);
			paint.setPathEffect(null);
			if (line.getLabel() != null && line.getLabel().length() > 0) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(line.getTextColor());
				paint.setTextSize(dp(line.getTextSize()));
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(line.getLabel(), content.right, y - dp(2), paint);
			}
		}
	}

	private void drawDataSet(Canvas canvas, ILineDataSet set) {
		int count = set.getEntryCount();
		if (count == 0) {
			return;
		}
		int shown = Math.max(1, (int) Math.ceil(count * phase));
		Path line = new Path();
		for (int i = 0; i < shown; i++) {
			Entry e = set.getEntryForIndex(i);
			if (i == 0) {
				line.moveTo(px(e.getX()), py(e.getY()));
			} else {
				line.lineTo(px(e.getX()), py(e.getY()));
			}
		}
		if (set.isDrawFilledEnabled() && shown > 1) {
			float fillY = set.getFillFormatter() != null ? set.getFillFormatter().getFillLinePosition(set, this) : yMin();
			float bottom = Math.max(content.top, Math.min(content.bottom, py(fillY)));
			Path fill = new Path(line);
			fill.lineTo(px(set.getEntryForIndex(shown - 1).getX()), bottom);
			fill.lineTo(px(set.getEntryForIndex(0).getX()), bottom);
			fill.close();
			Drawable drawable = set.getFillDrawable();
			if (drawable != null) {
				int saveId = canvas.save();
				canvas.clipPath(fill);
				drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
				drawable.draw(canvas);
				canvas.restoreToCount(saveId);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getColor());
				paint.setAlpha(85);
				canvas.drawPath(fill, paint);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(set.getColor());
		paint.setStrokeWidth(dp(set.getLineWidth()));
		canvas.drawPath(line, paint);
		if (set.isDrawCirclesEnabled()) {
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < shown; i++) {
				Entry e = set.getEntryForIndex(i);
				canvas.drawCircle(px(e.getX()), py(e.getY()), dp(3), paint);
			}
		}
		if (set.isDrawValuesEnabled()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(dp(data.getValueTextSize()));
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < shown; i++) {
				Entry e = set.getEntryForIndex(i);
				// Value texts use the left axis formatter, not the data set's own value formatter
				// as the library does.
				canvas.drawText(axisLeft.getFormattedLabel(e.getY()), px(e.getX()), py(e.getY()) - dp(5), paint);
			}
		}
	}

	private void drawHighlight(Canvas canvas) {
		if (highlight == null) {
			return;
		}
		ILineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
		if (set == null) {
			return;
		}
		float x = px(highlight.getX());
		float y = py(highlight.getY());
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(set.getHighLightColor());
		paint.setStrokeWidth(dp(set.getHighlightLineWidth()));
		canvas.drawLine(x, content.top, x, content.bottom, paint);
		if (set.isHorizontalHighlightIndicatorEnabled()) {
			canvas.drawLine(content.left, y, content.right, y, paint);
		}
		if (marker != null) {
			marker.refreshContent(set.getEntryForXValue(highlight.getX()), highlight);
			marker.draw(canvas, x, y);
		}
		if (selectedListener != null) {
			// onDrawOtherMarkers is not part of the library's selection listener, which only
			// reports selection and deselection.
			selectedListener.onDrawOtherMarkers(highlight, canvas, x, y);
		}
	}

	/** Highlights the entry of the first data set nearest to a touch x and reports it. */
	private void highlightAt(float touchX) {
		if (!hasData() || content.width() <= 0) {
			return;
		}
		float x = xMin() + (touchX - content.left) / content.width() * (xMax() - xMin());
		// Only the first data set is searched, and only by x; the library picks the nearest value
		// across all data sets.
		ILineDataSet set = data.getDataSetByIndex(0);
		Entry e = set.getEntryForXValue(x);
		// A miss keeps the old highlight and onNothingSelected is never called here, whereas the
		// library can clear a highlight on touch and report it.
		if (e == null) {
			return;
		}
		if (highlight == null || highlight.getX() != e.getX() || highlight.getY() != e.getY()) {
			highlight = new Highlight(e.getX(), e.getY(), 0);
			if (selectedListener != null) {
				selectedListener.onValueSelected(e, highlight);
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				moved = false;
				if (gestureListener != null) {
					gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
				}
				if (dragEnabled && highlightPerDragEnabled) {
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					highlightAt(event.getX());
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - downX) > dp(3) || Math.abs(event.getY() - downY) > dp(3)) {
					moved = true;
				}
				if (dragEnabled && highlightPerDragEnabled) {
					highlightAt(event.getX());
					if (gestureListener != null) {
						gestureListener.onChartTranslate(event, event.getX() - downX, event.getY() - downY);
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				if (gestureListener != null) {
					if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
						gestureListener.onChartSingleTapped(event);
					}
					gestureListener.onChartGestureEnd(event, moved ? ChartTouchListener.ChartGesture.DRAG : ChartTouchListener.ChartGesture.SINGLE_TAP);
				}
				invalidate();
				return true;
			default:
				return true;
		}
	}
}

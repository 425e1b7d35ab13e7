package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Stand-in for hellocharts' ColumnChartView: draws one bar per column (the first subcolumn's value
 * and colour) in equal slots across the width, filling the data's fill ratio of a slot, with a
 * round base when asked; a tap on a column calls the listener with its index.
 */
public class ColumnChartView extends AbstractChartView {
	private ColumnChartData data;
	private ColumnChartOnValueSelectListener listener;

	public ColumnChartView(Context context) {
		super(context);
	}

	public ColumnChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnValueTouchListener(ColumnChartOnValueSelectListener listener) {
		this.listener = listener;
	}

	public ColumnChartData getColumnChartData() {
		return data;
	}

	public void setColumnChartData(ColumnChartData data) {
		this.data = data;
		Viewport bounds = null;
		if (data != null) {
			bounds = new Viewport();
			bounds.left = 0;
			bounds.right = data.getColumns().size();
			for (Column column : data.getColumns()) {
				for (SubcolumnValue value : column.getValues()) {
					bounds.top = Math.max(bounds.top, value.getValue());
					bounds.bottom = Math.min(bounds.bottom, value.getValue());
				}
			}
		}
		onDataChanged(bounds);
	}

	private float slotWidth() {
		int count = data == null ? 0 : data.getColumns().size();
		return count == 0 ? 0 : content.width() / count;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		computeContent(data.getAxisYLeft(), data.getAxisXBottom());
		drawAxisY(canvas, data.getAxisYLeft());
		float slot = slotWidth();
		float barWidth = slot * data.getFillRatio();
		float base = py(Math.max(currentViewport.bottom, 0));
		for (int i = 0; i < data.getColumns().size(); i++) {
			Column column = data.getColumns().get(i);
			if (column.getValues().isEmpty()) {
				continue;
			}
			// Only the first subcolumn of each column is drawn here, unlike hellocharts, which
			// draws every subcolumn of a column, either side by side or stacked.
			SubcolumnValue value = column.getValues().get(0);
			float cx = content.left + slot * (i + 0.5f);
			float top = base + (py(value.getValue()) - base) * animationPhase;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(value.getColor());
			canvas.drawRect(cx - barWidth / 2, Math.min(top, base), cx + barWidth / 2, Math.max(top, base), paint);
			if (data.isBottomCircle()) {
				canvas.drawCircle(cx, base, barWidth / 2, paint);
			}
		}
	}

	@Override
	protected int indexAt(float x, float y) {
		float slot = slotWidth();
		if (data == null || slot <= 0 || x < content.left || x > content.right) {
			return -1;
		}
		int index = (int) ((x - content.left) / slot);
		return index < data.getColumns().size() && !data.getColumns().get(index).getValues().isEmpty() ? index : -1;
	}

	@Override
	protected void onSelected(int index) {
		if (listener != null) {
			// The subcolumn index passed to the listener is always 0 in this stub, whereas
			// hellocharts passes the index of the subcolumn that was touched.
			listener.onValueSelected(index, 0, data.getColumns().get(index).getValues().get(0));
		}
	}

	@Override
	protected void onDeselected() {
		if (listener != null) {
			listener.onValueDeselected();
		}
	}
}

/*
 * Draws the rows of data centred on the selected one, each row a fifth of the view's height, and
 * shifts them by scrollOffset while a finger drags. On release the offset is rounded to whole
 * rows, so a drag of 1.6 rows upward moves the selection down two, and setSelection clamps that
 * and tells the listener. The selection is also clamped whenever the data is replaced, and the
 * adapter, when set, only supplies each row's text.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Stand-in for the wheelview library's WheelView: a vertical wheel of text rows (five visible, the
 * selected one in the middle between two border lines in the Holo skin, with an extra text such as
 * a unit beside it). Dragging turns the wheel; on release it settles on the nearest row and the
 * OnWheelItemSelectedListener hears the new position, as it does after setSelection.
 */
public class WheelView<T> extends View {
	private static final int VISIBLE_ROWS = 5;

	private ArrayWheelAdapter<T> adapter;
	private List<T> data;
	private Skin skin = Skin.None;
	private WheelViewStyle style = new WheelViewStyle();
	private String extraText;
	private int extraTextColor;
	private int extraTextSize;
	private int extraMargin;
	private OnWheelItemSelectedListener<T> listener;
	private int selection;
	private float scrollOffset;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public enum Skin {
		Common, Holo, None
	}

	public interface OnWheelItemSelectedListener<T> {
		void onItemSelected(int position, T t);
	}

	public static class WheelViewStyle {
		public int backgroundColor = -1;
		public int holoBorderColor = -1;
		public int textColor = -1;
		public int selectedTextColor = -1;
		/** Row text size in sp. */
		public int textSize = -1;
		public int selectedTextSize = -1;
		public float textAlpha = -1;
	}

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
		this.adapter = adapter;
		if (data != null && adapter != null) {
			adapter.setData(data);
		}
		invalidate();
	}

	public void setWheelData(List<T> data) {
		this.data = data;
		if (adapter != null) {
			adapter.setData(data);
		}
		selection = Math.max(0, Math.min(selection, count() - 1));
		invalidate();
	}

	public void setSkin(Skin skin) {
		this.skin = skin;
		invalidate();
	}

	public void setStyle(WheelViewStyle style) {
		if (style != null) {
			this.style = style;
			invalidate();
		}
	}

	/** An extra text (e.g. a unit) drawn margin pixels right of the middle row's centre, its size in pixels. */
	public void setExtraText(String text, int textColor, int textSize, int margin) {
		extraText = text;
		extraTextColor = textColor;
		extraTextSize = textSize;
		extraMargin = margin;
		invalidate();
	}

	public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
		this.listener = listener;
	}

	public void setSelection(int position) {
		if (count() == 0) {
			return;
		}
		selection = Math.max(0, Math.min(position, count() - 1));
		scrollOffset = 0;
		invalidate();
		if (listener != null) {
			listener.onItemSelected(selection, data.get(selection));
		}
	}

	public int getSelectionPosition() {
		return selection;
	}

	public T getSelectionItem() {
		return count() == 0 ? null : data.get(selection);
	}

	private int count() {
		return data == null ? 0 : data.size();
	}

	private float rowHeight() {
		return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : 1;
	}

	private float sp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (style.backgroundColor != -1) {
			canvas.drawColor(style.backgroundColor);
		}
		float row = rowHeight();
		float middle = getHeight() / 2f;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < count(); i++) {
			float cy = middle + (i - selection) * row + scrollOffset;
			if (cy < -row || cy > getHeight() + row) {
				continue;
			}
			boolean selected = i == selection;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(selected ? (style.selectedTextColor != -1 ? style.selectedTextColor : Color.BLACK)
					: (style.textColor != -1 ? style.textColor : Color.GRAY));
			if (!selected && style.textAlpha >= 0) {
				paint.setAlpha((int) (255 * style.textAlpha));
			}
			paint.setTextSize(sp(selected ? (style.selectedTextSize != -1 ? style.selectedTextSize : 18) : (style.textSize != -1 ? style.textSize : 16)));
			String text = adapter != null ? adapter.getItemText(i) : String.valueOf(data.get(i));
			canvas.drawText(text, getWidth() / 2f, cy + paint.getTextSize() / 3, paint);
		}
		if (skin == Skin.Holo) {
			paint.setColor(style.holoBorderColor != -1 ? style.holoBorderColor : Color.LTGRAY);
			paint.setStrokeWidth(getResources().getDisplayMetrics().density);
			canvas.drawLine(0, middle - row / 2, getWidth(), middle - row / 2, paint);
			canvas.drawLine(0, middle + row / 2, getWidth(), middle + row / 2, paint);
		}
		if (extraText != null) {
			paint.setColor(extraTextColor);
			paint.setTextSize(extraTextSize);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(extraText, getWidth() / 2f + extraMargin, middle + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastY;
				lastY = event.getY();
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				int moved = Math.round(-scrollOffset / rowHeight());
				setSelection(selection + moved);
				return true;
			default:
				return true;
		}
	}
}

/*
 * Single-line white label, hidden until setContent is called, that is drawn by hand onto a chart's
 * canvas instead of living in a layout.
 */
package com.obterix.move.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.obterix.move.util.Utils;

/**
 * 图表选中线旁边的文字框（速度、里程），由LineChartHelper在图表绘制时画到图表的画布上。
 * 左右各7dp内边距，与LineChartHelper里计算的宽度（文字宽+14dp）一致。
 */
public class OtherMarkerView extends android.widget.TextView {

	public OtherMarkerView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		int h = Utils.dipDimensionInteger(7f);
		int v = Utils.dipDimensionInteger(3f);
		setPadding(h, v, h, v);
		setVisibility(View.GONE);
	}

	/** 设置文字并显示 */
	public void setContent(String content) {
		setText(content);
		setVisibility(View.VISIBLE);
	}

	/** 把文字框画到画布上，左上角在(posX, posY) */
	public void draw(Canvas canvas, float posX, float posY) {
		if (canvas == null || getVisibility() != View.VISIBLE) {
			return;
		}
		// Because the view is never attached to a layout, it must be measured and laid out here
		// before drawing; UNSPECIFIED lets it take the size its text needs.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(spec, spec);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		// Restoring to the saved count undoes the translate, so later chart drawing is not
		// shifted.
		int saveId = canvas.save();
		canvas.translate(posX, posY);
		// Calls the one-argument View.draw, which paints at the origin that translate moved to
		// (posX, posY).
		draw(canvas);
		canvas.restoreToCount(saveId);
	}

	/** 隐藏，直到下次setContent */
	public void hide() {
		setVisibility(View.GONE);
	}
}

/*
 * Draws a page indicator for a paged view, switching between two modes by page count. With up to
 * MAX_COUNT pages it draws a row of dot bitmaps, and the current page gets a selected bitmap with
 * its number drawn over it. Above MAX_COUNT it draws a centred "n/m" text on a background bitmap
 * stretched to the text width. The page count and numbering mode come from the listener passed to
 * setGetViewFlowListener; when no listener is set, onDraw and measureWidth assume 3 pages.
 * onSwitched stores the new position and invalidates the view, while setPosition only stores it.
 */
package com.obterix.move.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obterix.move.R;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.util.Utils;

public class CircleFlowIndicator extends SuperView implements FlowIndicator {

	private final Paint mPaintStroke;
	private final Paint mPaintFill;
	private int position;
	private FlowIndicator.GetViewFlowListener mGetViewFlowListener;
	private Paint mTextPaint;
	private int radius;
	private StringBuffer mStringBuffer;
	/**
	 * The limit between dot mode and text mode in onDraw; measureWidth also caps its count at 6,
	 * so the measured width never allows for more than six dots.
	 */
	public static final int MAX_COUNT = 6;

	/** 圆点间隔 */
	private int marginH = 0;

	//文字背景填充图片
	private Bitmap mPageInfoBg = null;
	/**
	 * The text width that mPageInfoBg was last scaled to; getPageInfoBg rescales only when a new
	 * measured width differs from this value.
	 */
	private float lastTextWidth = 0f;
	
	public CircleFlowIndicator(Context context) {
		super(context);
		radius = Utils.dipDimensionInteger(3);
		mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		initColors(Color.WHITE, Color.WHITE);
	}

	// 周边肯能 用xml构造
	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = Utils.dipDimensionInteger(3);
		mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Attributes are read by index: 0 is the fill colour, 1 is the stroke colour (both default
		// to white) and 2 is the radius read as an int, which falls back to the value computed
		// just above. The TypedArray is recycled once these reads are done.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);
		int defaultFillColor = Color.WHITE;// 默认的颜色
		int fillColor = a.getColor(0, defaultFillColor);
		int defaultStrokeColor = Color.WHITE;
		int strokeColor = a.getColor(1, defaultStrokeColor);

		radius = a.getInt(2, radius);
		initColors(fillColor, strokeColor);
		a.recycle();
	}

	/**
	 * In onDraw, the stroke paint is passed for unselected dots and the fill paint for the
	 * selected dot.
	 */
	private void initColors(int fillColor, int strokeColor) {
		mPaintStroke.setStyle(Style.STROKE);
		mPaintStroke.setColor(strokeColor);
		mPaintFill.setStyle(Style.FILL);
		mPaintFill.setColor(fillColor);
	}

	/**
	 * Created lazily by whichever onDraw branch first needs it, then reused for later draws.
	 */
	private Paint initTextPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(Utils.spDimension(12));
		paint.setColor(Color.WHITE);
		return paint;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = 3;
		if (mGetViewFlowListener != null) {
			count = mGetViewFlowListener.getViewsCount();
		}
		
		
		//默认查看方式，6个以内，圆点显示，超过6个显示 "n/m"
		if (count <= MAX_COUNT) {
			Drawable unselDrawable = this.getContext().getResources().getDrawable(R.drawable.shelf_circle);
			Bitmap unBbitmap= BitmapHelper.drawable2Bitmap(unselDrawable);
			
			// Each dot slot is the unselected bitmap's width plus marginH, so dot i starts at
			// paddingLeft + interval * i; for example, a 10 px bitmap with a margin of 0 puts dot
			// 2 at paddingLeft + 20.
			int interval = unBbitmap.getWidth() + marginH;
			for (int iLoop = 0; iLoop < count && iLoop< MAX_COUNT; iLoop++) {
				if(unBbitmap == null || unBbitmap.isRecycled()) continue;
				
				// Only the slot equal to position is drawn as selected; if position is outside
				// 0..count-1, every dot is drawn unselected.
				if (iLoop == position) { // draw selected bitmap + text
					Drawable selDrawable = this.getContext().getResources().getDrawable(R.drawable.shelf_circle_selected);
					Bitmap selBitmap= BitmapHelper.drawable2Bitmap(selDrawable);
					int left = getPaddingLeft() + interval * iLoop;
					if(selBitmap != null && !selBitmap.isRecycled()){
						canvas.drawBitmap(selBitmap, left, (getHeight() - selBitmap.getHeight())/2, mPaintFill);
					}
					
					if(mTextPaint == null ){
						mTextPaint = initTextPaint();
					}
					float textWidth = mTextPaint.measureText("" + (position+1));
					
					String drawTxt = "";
					// 0-N 计数
					if (mGetViewFlowListener != null && mGetViewFlowListener.isZeroMode()) {
						drawTxt = "" + position;
					} else {
						drawTxt = "" + (position + 1);
					}
					// The number is centred horizontally inside the slot using the unselected
					// bitmap's width. The baseline sits at half the leftover height plus the text
					// size, raised by Utils.dipDimensionInteger(2).
					canvas.drawText(drawTxt, left+(unBbitmap.getWidth()-textWidth) /2,
							(getHeight() - mTextPaint.getTextSize()) / 2 + mTextPaint.getTextSize()
									- Utils.dipDimensionInteger(2), mTextPaint);
				} else { // draw unselected bitmap
					canvas.drawBitmap(unBbitmap, getPaddingLeft() + interval * iLoop, (getHeight() - unBbitmap.getHeight())/2, mPaintStroke);
				}
			}
		} else { // draw text
			if(mTextPaint == null ){
				mTextPaint = initTextPaint();
			}
			// The buffer is reused across draws and emptied before each new label is built.
			if(mStringBuffer == null){
				mStringBuffer = new StringBuffer("");
			}else{
				int len = mStringBuffer.length();
				mStringBuffer.delete(0, len);
			}
			
			String status;
			// 0-N 计数
			if ( mGetViewFlowListener.isZeroMode()) {
				// Zero mode shows the raw position over count - 1, so 8 pages at position 2 gives
				// "2/7"; otherwise the label is 1-based, giving "3/8".
				status = mStringBuffer.append(position).append('/').append(count - 1).toString();
			} else {
				status = mStringBuffer.append(position + 1).append('/').append(count).toString();
			}
			float textWidth = mTextPaint.measureText(status);
			float left = getPaddingLeft() + (getWidth()-textWidth)/2;
			float top = (getHeight() - mTextPaint.getTextSize()) / 2 + mTextPaint.getTextSize() - Utils.dipDimensionInteger(6) - 1;

			
			// The background is centred horizontally just below the top padding, and it is drawn
			// before the text so that the label sits on top of it.
			if(!BitmapHelper.isBitmapInvalid(getPageInfoBg(textWidth))){
				canvas.drawBitmap(mPageInfoBg, (getWidth()-mPageInfoBg.getWidth())/2, getPaddingTop() + Utils.dipDimensionInteger(1), mTextPaint);
			}
			canvas.drawText(status, left, top, mTextPaint);
				
		}
	}

	/**
	 * Called on a page switch through ViewFlow.ViewSwitchListener; invalidate() makes onDraw run
	 * again with the new position.
	 */
	@Override
	public void onSwitched(View view, int position) {
		this.position = position;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
	}

	/**
	 * Does not invalidate, so the change only shows on the next draw.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
		int result = 1;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int count = 3;
		if (mGetViewFlowListener != null) {
			count = mGetViewFlowListener.getViewsCount();
			if(count > MAX_COUNT)count = 6;
		}
		// The wanted width is the horizontal padding, plus Utils.dipDimensionInteger(19) per dot,
		// plus Utils.dipDimensionInteger(3). An EXACTLY spec replaces this value, and an AT_MOST
		// spec caps it.
		result = getPaddingLeft() + getPaddingRight() + Utils.dipDimensionInteger(19) * count + Utils.dipDimensionInteger(3);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	/**
	 * Any mode other than EXACTLY, including AT_MOST, gets a fixed height of
	 * Utils.dipDimensionInteger(30).
	 */
	private int measureHeight(int measureSpec) {
		int result = 1;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = Utils.dipDimensionInteger(30);
		}
		return result;
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	@Override
	public void setGetViewFlowListener(
			GetViewFlowListener getViewFlowListener) {
		mGetViewFlowListener = getViewFlowListener;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Marks this view as needing layout on the next pass, so the measured size is recomputed
		// after the visibility change.
		forceLayout();
	}

	/**
	 * Returns 0 when no listener is set.
	 */
	public int getCount() {
		return mGetViewFlowListener != null ? mGetViewFlowListener
				.getViewsCount() : 0;
	}

	/**
	 * The pageinfo_bg resource is loaded once. When the text width changes, mPageInfoBg is
	 * replaced by a copy whose width is the text width plus Utils.dipDimensionInteger(12), keeping
	 * the current height.
	 */
	private Bitmap getPageInfoBg(float textWidth) {
		if(mPageInfoBg == null){
			mPageInfoBg = ((BitmapDrawable)this.getContext().getResources().getDrawable(R.drawable.pageinfo_bg)).getBitmap();
		}
		
		// bitmap长度改变
		if (this.lastTextWidth != textWidth) {
			this.lastTextWidth = textWidth;
			mPageInfoBg = Bitmap.createScaledBitmap(mPageInfoBg,
					(int) textWidth + Utils.dipDimensionInteger(12), mPageInfoBg.getHeight(), true);
		}

		return mPageInfoBg;
	}
}

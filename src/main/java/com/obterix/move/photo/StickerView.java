/*
 * Draws one bitmap through a matrix that holds all of its translation, scaling and rotation, and
 * turns touches into changes to that matrix. setWaterMark sets the bitmap and view size and marks
 * the matrix for recentering. initMatrix does the recentering lazily, on the first draw or touch
 * once the view has a size. On a press, the code chooses the delete handle, the resize-and-rotate
 * handle, the sticker body or nothing. It keeps that mode until release and stops the parent and
 * pager from intercepting meanwhile. Handles are drawn and hit-tested only while
 * showDrawController is on.
 */
package com.obterix.move.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.obterix.move.R;
import com.obterix.move.view.PreviewViewPager;

/**
 * 贴纸：可拖动、可用右下角控制点缩放旋转、可用左上角按钮删除的图片。
 * 视图铺满父布局（setWaterMark给出的宽高），贴纸开始时居中；拖动贴纸时不让ViewPager翻页。
 */
public class StickerView extends View {

	public interface OnStickerEventListener {
		/** 点击了贴纸 */
		public void onStickerClick();

		/** 点击了删除按钮 */
		public void onDelete();
	}

	/**
	 * Touch mode chosen on press and kept until release or cancel.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_CONTROL = 2;
	// 贴纸最小缩放为原图的0.3倍
	private static final float MIN_SCALE = 0.3f;

	private Bitmap mBitmap;
	private Bitmap mControlBitmap;
	private Bitmap mDeleteBitmap;
	/**
	 * Maps bitmap coordinates to view coordinates. Every hit test and handle position is derived
	 * from it.
	 */
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mParentWidth;
	private int mParentHeight;
	/**
	 * False until the matrix has been centered for the current bitmap. setWaterMark clears it so
	 * that a new bitmap is recentered.
	 */
	private boolean isInit = false;
	private boolean showDrawController = false;
	private boolean canTouch = true;
	private PreviewViewPager mViewPager;
	private OnStickerEventListener mListener;

	private int mode = MODE_NONE;
	private final PointF lastPoint = new PointF();
	private final PointF downPoint = new PointF();
	/**
	 * Set once the finger leaves a square of touchSlop around the press point. A drag released
	 * without it counts as a click.
	 */
	private boolean hasMoved = false;
	private float touchSlop;

	public StickerView(Context context) {
		super(context);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		// About four density-independent pixels. Used as the click tolerance and, times four, as
		// the handle half-size when a handle image is missing.
		touchSlop = getResources().getDisplayMetrics().density * 4;
		mControlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_control);
		mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_delete);
	}

	public void setViewPager(PreviewViewPager pager) {
		mViewPager = pager;
	}

	/**
	 * 设置贴纸图片和父布局的宽高，贴纸放在中间
	 */
	public void setWaterMark(Bitmap bitmap, int parentWidth, int parentHeight) {
		mBitmap = bitmap;
		mParentWidth = parentWidth;
		mParentHeight = parentHeight;
		isInit = false;
		requestLayout();
		invalidate();
	}

	public void setShowDrawController(boolean show) {
		showDrawController = show;
		invalidate();
	}

	public void setStickerCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	public void setOnStickerEventListener(OnStickerEventListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A positive size from setWaterMark wins over the parent's measure spec. Zero falls back
		// to the spec size.
		int w = mParentWidth > 0 ? mParentWidth : MeasureSpec.getSize(widthMeasureSpec);
		int h = mParentHeight > 0 ? mParentHeight : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	private void initMatrix() {
		if (!isInit && mBitmap != null && getWidth() > 0 && getHeight() > 0) {
			mMatrix.reset();
			// Resets any earlier transform and centers the bitmap. For example, a 200x100 bitmap
			// in a 1080x1920 view is shifted by 440 and 910.
			mMatrix.postTranslate((getWidth() - mBitmap.getWidth()) / 2f, (getHeight() - mBitmap.getHeight()) / 2f);
			isInit = true;
		}
	}

	/** 贴纸四角在视图中的位置：左上、右上、右下、左下 */
	private float[] corners() {
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		// Indexes 0 and 1 position the delete handle, and indexes 4 and 5 the control handle.
		float[] pts = {0, 0, w, 0, w, h, 0, h};
		mMatrix.mapPoints(pts);
		return pts;
	}

	private PointF center() {
		float[] pts = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
		mMatrix.mapPoints(pts);
		return new PointF(pts[0], pts[1]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		initMatrix();
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		if (showDrawController) {
			float[] p = corners();
			for (int i = 0; i < 4; i++) {
				// j wraps to 0 on the last pass, so the fourth line closes the outline back to the
				// first corner.
				int j = (i + 1) % 4;
				canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], mBorderPaint);
			}
			if (mDeleteBitmap != null) {
				canvas.drawBitmap(mDeleteBitmap, p[0] - mDeleteBitmap.getWidth() / 2f, p[1] - mDeleteBitmap.getHeight() / 2f, mPaint);
			}
			if (mControlBitmap != null) {
				canvas.drawBitmap(mControlBitmap, p[4] - mControlBitmap.getWidth() / 2f, p[5] - mControlBitmap.getHeight() / 2f, mPaint);
			}
		}
	}

	private boolean inHandle(Bitmap handle, float cx, float cy, float x, float y) {
		// The hit area is a square centered on the corner, reaching half the larger side of the
		// handle image in each direction.
		float half = handle != null ? Math.max(handle.getWidth(), handle.getHeight()) / 2f : touchSlop * 4;
		return Math.abs(x - cx) <= half && Math.abs(y - cy) <= half;
	}

	/** 点是否落在（可能旋转过的）贴纸上 */
	private boolean inSticker(float x, float y) {
		Matrix inverse = new Matrix();
		// A matrix scaled to zero has no inverse, and then no point counts as inside.
		if (!mMatrix.invert(inverse)) {
			return false;
		}
		float[] pt = {x, y};
		inverse.mapPoints(pt);
		// Mapping the touch back into bitmap space lets a plain rectangle test work for a rotated
		// sticker.
		return new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()).contains(pt[0], pt[1]);
	}

	private void setPagerLocked(boolean locked) {
		if (getParent() != null) {
			// Stops the parent and the pager from taking the gesture as a page swipe while the
			// sticker is being handled.
			getParent().requestDisallowInterceptTouchEvent(locked);
		}
		if (mViewPager != null) {
			mViewPager.requestDisallowInterceptTouchEvent(locked);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canTouch || mBitmap == null || mBitmap.isRecycled()) {
			return false;
		}
		initMatrix();
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[] p = corners();
			// Delete is checked before the control handle, so where the two overlap, delete wins.
			// The press is consumed and no mode is set.
			if (showDrawController && inHandle(mDeleteBitmap, p[0], p[1], x, y)) {
				if (mListener != null) {
					mListener.onDelete();
				}
				return true;
			}
			if (showDrawController && inHandle(mControlBitmap, p[4], p[5], x, y)) {
				mode = MODE_CONTROL;
			} else if (inSticker(x, y)) {
				mode = MODE_DRAG;
			} else {
				// 没点到贴纸，交给下面的视图
				mode = MODE_NONE;
				// Returning false on the down event means this view gets none of the rest of the
				// gesture.
				return false;
			}
			hasMoved = false;
			downPoint.set(x, y);
			lastPoint.set(x, y);
			setPagerLocked(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - downPoint.x) > touchSlop || Math.abs(y - downPoint.y) > touchSlop) {
				hasMoved = true;
			}
			if (mode == MODE_DRAG) {
				// Drag moves the sticker by the finger's step since the last event, not since the
				// press.
				mMatrix.postTranslate(x - lastPoint.x, y - lastPoint.y);
			} else if (mode == MODE_CONTROL) {
				// 以贴纸中心为原点，按控制点到中心的距离缩放、按角度旋转
				PointF c = center();
				float oldDist = (float) Math.hypot(lastPoint.x - c.x, lastPoint.y - c.y);
				float newDist = (float) Math.hypot(x - c.x, y - c.y);
				// A finger exactly on the center gives no distance or direction, so that step is
				// ignored.
				if (oldDist > 0 && newDist > 0) {
					// The step scale is the ratio of new to old distance from the center. current
					// is the matrix's present scale, taken from its first column. A step that
					// would drop below MIN_SCALE skips scaling but still rotates. For example, at
					// 0.35 a step of 0.8 would give 0.28, so it is skipped.
					float scale = newDist / oldDist;
					float[] values = new float[9];
					mMatrix.getValues(values);
					float current = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
					if (current * scale >= MIN_SCALE) {
						mMatrix.postScale(scale, scale, c.x, c.y);
					}
					// Rotation is the change in the finger's angle around the center, in degrees.
					double oldAngle = Math.toDegrees(Math.atan2(lastPoint.y - c.y, lastPoint.x - c.x));
					double newAngle = Math.toDegrees(Math.atan2(y - c.y, x - c.x));
					mMatrix.postRotate((float) (newAngle - oldAngle), c.x, c.y);
				}
			}
			lastPoint.set(x, y);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPagerLocked(false);
			// Only a drag-mode release without movement beyond touchSlop counts as a click. A
			// cancel never does.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && mode == MODE_DRAG && !hasMoved && mListener != null) {
				mListener.onStickerClick();
			}
			mode = MODE_NONE;
			return true;
		default:
			return true;
		}
	}
}

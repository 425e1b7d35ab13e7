/*
 * Shows a blurred background image behind a detail page and a title bar that appears as the list
 * scrolls. initView finds the two blur views and hides the title. initSuperFather must supply the
 * StyleLayout before initBlurGround or showTitleBlur use it. doBlurGround crops and scales an
 * image loaded into a StyleAvatarView, blurs it in an AsyncTask and fades it in. List and layout
 * scroll positions shift both blur views upward by up to maxSlideUpLength.
 */
package com.obterix.move.style;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;

import com.obterix.move.R;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.style.view.StyleLayout;
import com.obterix.move.util.ImageBlur;
import com.obterix.move.util.Log;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;
import com.obterix.move.view.RefreshGroup;
import com.obterix.move.view.StyleAvatarView;

public class StylePersonDetailBlur {
	private Bitmap blurBmg = null;
	private View blurView;// 动态图片的高斯背景
	private View blurViewDefault;// 默认的图片的高斯背景
	private Activity mActivity;
	private Context mContext;
	/**
	 * Negative while the first list item is scrolled up; the handler clamps it to the range
	 * -maxSlideUpLength to 0.
	 */
	private int slideUp = 0;// 页面上滑的距离
	private int maxSlideUpLength = Utils.dipDimensionInteger(190);// 页面上滑的最大距离提高体验；
	/**
	 * A dip height converted to pixels; once the first item's top reaches -mNameHeight or lower
	 * the title is shown.
	 */
	private int mNameHeight = Utils.dipDimensionInteger(76 + 50);// 初始化给底部显示标题
	private StyleLayout mStyleLayout;

	private Handler slideUpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (blurView == null || blurViewDefault == null)
				return;
			// Clamp example: with maxSlideUpLength 570 px, a slideUp of -800 becomes -570 and one
			// of 30 becomes 0.
			if (slideUp > 0) {
				// 避免因为手势下拉,页面从第二个Item手机回滚，高斯图不能冒上来的情况
				slideUp = 0;
			} else if (slideUp < -maxSlideUpLength) {
				slideUp = -maxSlideUpLength;

			}
			blurView.setTranslationY(slideUp);
			blurViewDefault.setTranslationY(slideUp);
		}
	};

	public StylePersonDetailBlur(Context context) {
		mContext = context;
	}

	public void initView(Activity activity) {
		if (activity != null) {
			mActivity = activity;
			blurViewDefault = activity.findViewById(R.id.blurimg_default);
			blurView = activity.findViewById(R.id.blurimg);
			setTitleVisible(View.GONE);
		}
	}

	public void doPrepareBlur() {
		if (mActivity != null && blurViewDefault != null) {
			blurViewDefault.setVisibility(View.VISIBLE);// 显示默认图
			mActivity.findViewById(R.id.top).setBackgroundResource(R.color.transparent);
		}
	}

	public void doBlurGround(StyleAvatarView img) {
		// The blur works at half the screen width and half the layout height, e.g. a 1080 px wide
		// screen gives 540.
		final int width = Shape.getShape().width / 2;
		final int height = (int) (mContext.getResources().getDimension(R.dimen.bookblur_layout_height) / 2);
		img.setImgDownLoadListener(new StyleAvatarView.OnImgDownloadListener() {

			@Override
			public void onSuccess(Drawable drawable) {
				if (drawable == null)
					return;
				Bitmap bmp = correctBitmap(drawable);
				// Cropping and scaling are done before the task starts; only the blur itself runs
				// in doInBackground.
				final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
				AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap bitmap = null;
						try {
							// Running out of memory during the blur yields null, which setBlurBmg
							// ignores.
							bitmap = ImageBlur.getInstance().doBlur(scaledBitmap, 130, false);
						} catch (OutOfMemoryError e) {
							Log.e(e);
						}
						return bitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						setBlurBmg(result);
						// The scaled input is recycled once the result is handled, whether or not
						// the blur succeeded.
						recycleBlurBmg(scaledBitmap, false);
					}

				};
				task.execute();
			}
		});
	}

	@SuppressLint("NewApi")
	private void setBlurBmg(final Bitmap bmp) {
		try {
			// The tag marks that a blurred image is already applied, so later results are dropped
			// and the background is set only once.
			if (bmp != null && blurView != null && blurView.getTag() == null && mContext != null) {
				// The drawable is backed by a copy, so the bitmap passed in can be recycled when
				// the fade ends.
				blurBmg = bmp.copy(Bitmap.Config.ARGB_8888, false);
				Drawable db = new BitmapDrawable(mContext.getResources(), blurBmg);
				if (db != null) {
					blurView.setVisibility(View.VISIBLE);
					blurView.setBackground(db);
					blurView.setTag("create");
					// Fades to 45% opacity over 500 ms and keeps that level through setFillAfter.
					AlphaAnimation anim = new AlphaAnimation(0.0f, 0.45f);
					anim.setDuration(500);// 设置动画显示时间
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							blurView.setVisibility(View.VISIBLE);
							recycleBlurBmg(bmp, false);
						}
					});
					anim.setFillAfter(true);
					blurView.startAnimation(anim);
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e(e);
		}
	}

	public void initBlurGround() {
		mStyleLayout.setBlurGroundListener(new RefreshGroup.OnblurGroundListener() {

			@Override
			public void onScroll(int y, boolean isUp) {
				// Only offsets of zero or less move the views: when isUp is false they shift by
				// -y, so y -40 moves them 40 px down, and when true they return to 0.
				if (blurView != null && blurViewDefault != null && y <= 0) {
					slideUp = 0;
					if (isUp) {
						blurView.setTranslationY(0);
						blurViewDefault.setTranslationY(0);
					} else {
						blurView.setTranslationY(-y);
						blurViewDefault.setTranslationY(-y);
					}
				}
			}
		});
	}

	public void showTitleBlur(int firstVisibleItem, AbsListView view) {
		if (firstVisibleItem == 0) {
			if (view != null) {
				View firstItem = view.getChildAt(0);
				if (firstItem != null) {
					slideUp = firstItem.getTop();
					// A zero top still posts an update while the header refresh is active, so the
					// handler resets both views to 0.
					if (slideUp != 0) {// 避免因为ListView 中的header回弹功能使整层高斯背景不消失问题
						slideUpHandler.sendEmptyMessage(0);
					} else if (mStyleLayout.isHeaderViewRefresh()) {
						slideUpHandler.sendEmptyMessage(0);
					}
					// A top above -mNameHeight keeps the title hidden; at or below it the title is
					// shown.
					if (firstItem.getTop() > -mNameHeight) {
						setTitleVisible(View.GONE);
					} else {
						setTitleVisible(View.VISIBLE);
					}
				}
			}
		} else {
			// When the first visible item is not position 0, the title is shown and the blur
			// offset is left unchanged.
			setTitleVisible(View.VISIBLE);
		}
	}

	public void initSuperFather(StyleLayout mStyleLayout) {
		this.mStyleLayout = mStyleLayout;
	}
	
	/**
	 * 回收资源
	 * @param bmp
	 * @param isRecycleSelf
	 */
	public void recycleBlurBmg(Bitmap bmp, boolean isRecycleSelf) {
		// The isRecycled checks prevent recycling twice; isRecycleSelf also frees the copy in
		// blurBmg and clears the field.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		if (isRecycleSelf) {
			if (blurBmg != null && !blurBmg.isRecycled()) {
				blurBmg.recycle();
				blurBmg = null;
			}
		}
	}

	/**
	 * 修正图片的边的纯色
	 * @param dra
	 * @return
	 */
	private Bitmap correctBitmap(Drawable dra) {
		if (dra != null) {
			Bitmap bmp = BitmapHelper.drawable2Bitmap(dra);
			if (bmp != null) {
				int bWidth = bmp.getWidth();
				int bHeight = bmp.getHeight();
				// Keeps the central half in each dimension: a 200x120 bitmap becomes the 100x60
				// region starting at (50,30), trimming the edges.
				int widthTo4 = bWidth / 4;
				int heightTo4 = bHeight / 4;
				bmp = Bitmap.createBitmap(bmp, widthTo4, heightTo4, widthTo4 * 2, heightTo4 * 2);
				return bmp;
			}
		}
		return null;
	}

	private void setTitleVisible(int visiable) {
		if (mActivity != null) {
			// The title view is looked up on every call, so nothing happens before initView has
			// set the activity.
			View title = mActivity.findViewById(R.id.style_title);
			if (title != null) {
				title.setVisibility(visiable);
			}
		}
	}
}

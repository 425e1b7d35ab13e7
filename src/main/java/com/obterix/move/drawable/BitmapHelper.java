/*
 * Bitmap utilities: clipping to an oval, writing size-capped JPEG thumbnails, converting between
 * Drawable and Bitmap, loading from a file or a resource, and recycling. Resources are reached
 * through ApplicationInit.baseContext. Methods that create a new bitmap do not recycle their
 * input, so the caller keeps ownership of both. recycle and isBitmapInvalid treat null and already
 * recycled bitmaps as no-ops, so they can be called freely on cleanup paths.
 */
package com.obterix.move.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obterix.move.ApplicationInit;
import com.obterix.move.util.Log;
import com.obterix.move.util.Shape;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：圆形裁剪、缩略图、Drawable转Bitmap、按文件/资源加载、回收
 */
public class BitmapHelper {

	/** 缩略图最长边（像素） */
	private static final int THUMBNAIL_MAX_SIDE = 1280;

	/** 缩略图JPEG质量 */
	private static final int THUMBNAIL_QUALITY = 80;

	/** 把bitmap缩放到width x height并裁成内切圆（椭圆），圆外透明 */
	public static Bitmap createCircleBitmap(Bitmap bitmap, int width, int height) {
		// Invalid input or a non-positive size returns the input object itself rather than a new
		// bitmap.
		if (isBitmapInvalid(bitmap) || width <= 0 || height <= 0) {
			return bitmap;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		RectF dst = new RectF(0, 0, width, height);
		canvas.drawOval(dst, paint);
		// The oval is drawn first as an opaque mask, and SRC_IN then keeps the bitmap's pixels
		// only where the mask is, leaving the corners transparent; the source rect is the whole
		// bitmap, so it is stretched to width x height without keeping its aspect ratio.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, paint);
		return output;
	}

	/**
	 * 生成缩略图：最长边不超过THUMBNAIL_MAX_SIDE，JPEG保存到savePath
	 * 
	 * @return 成功返回true
	 */
	public static boolean createThumbnail(String sourcePath, String savePath) {
		if (sourcePath == null || savePath == null || !new File(sourcePath).exists()) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourcePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		// Doubles the sample while halving still leaves the long side at or above the limit, e.g.
		// for a 5000x3000 photo: 5000/2 = 2500 >= 1280 makes sample 2, then 5000/4 = 1250 < 1280
		// stops, so it decodes at 2500x1500.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMBNAIL_MAX_SIDE) {
			sample *= 2;
		}
		// A fresh Options clears inJustDecodeBounds, so the second decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = null;
		Bitmap scaled = null;
		FileOutputStream out = null;
		try {
			bitmap = BitmapFactory.decodeFile(sourcePath, options);
			if (bitmap == null) {
				return false;
			}
			int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
			scaled = bitmap;
			// Power-of-two sampling only gets close to the limit, and scaling sets the exact cap,
			// e.g. 2500x1500 times 1280/2500 = 0.512 gives 1280x768.
			if (longSide > THUMBNAIL_MAX_SIDE) {
				scaled = scaleBitmap((float) THUMBNAIL_MAX_SIDE / longSide, bitmap);
			}
			File file = new File(savePath);
			// If the directory still cannot be made, the FileOutputStream constructor throws and
			// the catch below returns false.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			return scaled.compress(Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY, out);
		} catch (Throwable e) {
			Log.e(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Log.e(e);
				}
			}
			// scaled is the same object as bitmap when no scaling was needed, so it is recycled
			// separately only when distinct; the JPEG on disk is the only result kept.
			if (scaled != bitmap) {
				recycle(scaled);
			}
			recycle(bitmap);
		}
	}

	/** BitmapDrawable直接取其Bitmap，其它Drawable按固有尺寸绘制成新Bitmap */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap, not a copy, so recycling the result also empties
			// the drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, e.g. a plain colour, so each side is clamped
		// to at least 1 pixel.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Bitmap包装成BitmapDrawable（按应用资源的屏幕密度），null返回null */
	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(ApplicationInit.baseContext.getResources(), bitmap);
	}

	/** 从文件加载，内存不足时降采样重试；失败返回null */
	public static Bitmap getBitmap4File(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			Log.e(e);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Retries at half width and half height, a quarter of the pixels; a second
				// OutOfMemoryError falls through to null.
				options.inSampleSize = 2;
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e2) {
				Log.e(e2);
			}
		}
		return null;
	}

	/** 加载资源图片；width、height都大于0时缩放到该尺寸，否则保持原尺寸 */
	public static Bitmap getBitmapByResId(int resId, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(ApplicationInit.baseContext.getResources(), resId);
		// decodeResource returns null for resources that are not bitmaps, such as XML drawables,
		// and those are rendered at their intrinsic size instead.
		if (bitmap == null) {
			bitmap = drawable2Bitmap(ApplicationInit.baseContext.getResources().getDrawable(resId));
		}
		if (bitmap != null && width > 0 && height > 0
				&& (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/** 资源图片的固有宽高（像素） */
	public static Shape getBitmapShape(int resId) {
		Drawable drawable = ApplicationInit.baseContext.getResources().getDrawable(resId);
		// An intrinsic size of -1, meaning none, is reported as 0.
		return new Shape(Math.max(drawable.getIntrinsicWidth(), 0), Math.max(drawable.getIntrinsicHeight(), 0));
	}

	/** null或已回收 */
	public static boolean isBitmapInvalid(Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled();
	}

	/** null，或是Bitmap已回收的BitmapDrawable */
	public static boolean isBitmapInvalid(Drawable drawable) {
		if (drawable == null) {
			return true;
		}
		if (drawable instanceof BitmapDrawable) {
			return isBitmapInvalid(((BitmapDrawable) drawable).getBitmap());
		}
		// A drawable not backed by a bitmap has nothing to recycle and counts as valid.
		return false;
	}

	public static void recycle(Bitmap bitmap) {
		if (!isBitmapInvalid(bitmap)) {
			bitmap.recycle();
		}
	}

	public static void recycle(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			recycle(((BitmapDrawable) drawable).getBitmap());
		}
	}

	/** 按比例缩放，返回新Bitmap，原图不回收 */
	public static Bitmap scaleBitmap(float scale, Bitmap bitmap) {
		// A non-positive scale returns the input unchanged.
		if (isBitmapInvalid(bitmap) || scale <= 0) {
			return bitmap;
		}
		// Each side is rounded and kept at least 1, e.g. 3x3 at scale 0.1 becomes 1x1 rather than
		// 0x0, which createScaledBitmap would reject.
		int w = Math.max(Math.round(bitmap.getWidth() * scale), 1);
		int h = Math.max(Math.round(bitmap.getHeight() * scale), 1);
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}

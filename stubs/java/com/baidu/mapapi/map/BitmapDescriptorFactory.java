package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory: turns a drawable resource (read through
 * the context given to SDKInitializer) or a view into a BitmapDescriptor.
 */
public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		Context context = SDKInitializer.getContext();
		if (context == null) {
			return null;
		}
		try {
			Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(new Canvas(bitmap));
			return new BitmapDescriptor(bitmap);
		} catch (Exception e) {
			return null;
		}
	}

	/** Measures and lays out the view at its wanted size and draws it into a bitmap. */
	public static BitmapDescriptor fromView(View view) {
		if (view == null) {
			return null;
		}
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int w = Math.max(1, view.getMeasuredWidth());
		int h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}

/*
 * Keeps a keyed registry of BitmapDrawables held through soft references, so the garbage collector
 * may reclaim them under memory pressure, and lets the owner recycle every still-reachable bitmap
 * in one call. Callers register drawables with put, look them up with get, and call destroy when
 * finished. All three methods are synchronized on the instance, so access to the shared map is
 * serialized.
 */
package com.obterix.move.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * StyleDrawable监视类，为了更精确的控制资源回收
 *
 */
public class StyleDrawableObserver {

	/**
	 * Maps each non-empty key to a soft reference; a second put with the same key replaces the
	 * earlier reference.
	 */
	private Map<String, Reference<BitmapDrawable>> drawableMap;

	public static StyleDrawableObserver newInstance() {
		return new StyleDrawableObserver();
	}

	private StyleDrawableObserver() {
		init();
	}

	private void init() {
		drawableMap = new HashMap<String, Reference<BitmapDrawable>>();
	}

	public synchronized void put(String key, BitmapDrawable value) {
		if (!TextUtils.isEmpty(key) && drawableMap != null) {
			drawableMap.put(key, new SoftReference<BitmapDrawable>(value));
		}
	}

	/**
	 * Returns null for an empty key, an unknown key, or a reference the collector has already
	 * cleared, so callers must be ready to reload.
	 */
	public synchronized BitmapDrawable get(String key) {
		BitmapDrawable drawable = null;
		if (!TextUtils.isEmpty(key) && drawableMap != null
				&& drawableMap.containsKey(key)) {
			Reference<BitmapDrawable> reference = drawableMap.get(key);
			if (reference != null) {
				drawable = reference.get();
			}
		}
		return drawable;
	}

	/**
	 * Recycles the bitmap of each drawable still reachable, clears each reference and empties the
	 * map; the map itself stays, so put works again afterwards.
	 */
	public synchronized void destroy() {
		if (drawableMap != null) {
			if (!drawableMap.isEmpty()) {
				Iterator<Map.Entry<String, Reference<BitmapDrawable>>> iterator = drawableMap
						.entrySet().iterator();
				Reference<BitmapDrawable> reference = null;
				Map.Entry<String, Reference<BitmapDrawable>> entry = null;
				BitmapDrawable drawable = null;
				Bitmap bitmap = null;
				while (iterator.hasNext()) {
					entry = iterator.next();
					if (entry != null) {
						reference = entry.getValue();
						if (reference != null) {
							drawable = reference.get();
							if (drawable != null) {
								bitmap = drawable.getBitmap();
								if (bitmap != null && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
							}
							reference.clear();
						}
					}
				}
			}
			drawableMap.clear();
			// Only a request to the runtime, made after the references are dropped.
			System.gc();
		}
	}

}

/*
 * Keeps the map status across recreation under three bundle keys, and onCreate restores it only
 * when the zoom key is present. onResume and onPause only flip a flag, while onDestroy also clears
 * the map's overlays and info window. Overlays are painted in ascending zIndex order. Circles are
 * sized by converting metres to pixels at the centre's latitude and zoom, and markers are offset
 * by their anchor fractions of the bitmap size. A drag shifts the centre by the finger's pixel
 * movement in world coordinates, and the first layout with a nonzero size marks the map loaded.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain view holding one BaiduMap. It draws no tiles,
 * only a background for the map type and the map's polylines, circles and markers around the map
 * status; an info window's view is laid out above its point as a child. A drag moves the map
 * centre when scroll gestures are on, and every touch goes to the map's touch listener.
 */
public class MapView extends FrameLayout {
	private static final String KEY_LAT = "mapview_status_lat";
	private static final String KEY_LNG = "mapview_status_lng";
	private static final String KEY_ZOOM = "mapview_status_zoom";

	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean scaleControlShown = true;
	private boolean zoomControlsShown = true;
	private LogoPosition logoPosition = LogoPosition.logoPostionleftBottom;
	private boolean resumed;
	private float lastX, lastY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Restores the map status saved by onSaveInstanceState, if the bundle holds one. */
	public void onCreate(Context context, Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			map.changeStatus(new MapStatus(new LatLng(savedInstanceState.getDouble(KEY_LAT),
					savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM)));
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			MapStatus status = map.getMapStatus();
			outState.putDouble(KEY_LAT, status.target.latitude);
			outState.putDouble(KEY_LNG, status.target.longitude);
			outState.putFloat(KEY_ZOOM, status.zoom);
		}
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onDestroy() {
		resumed = false;
		map.clear();
	}

	public boolean isResumed() {
		return resumed;
	}

	public void showScaleControl(boolean show) {
		scaleControlShown = show;
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	public void setLogoPosition(LogoPosition position) {
		logoPosition = position;
	}

	public boolean isScaleControlShown() {
		return scaleControlShown;
	}

	public boolean isZoomControlsShown() {
		return zoomControlsShown;
	}

	public LogoPosition getLogoPosition() {
		return logoPosition;
	}

	void showInfoView(InfoWindow window) {
		View view = window.view;
		if (view == null) {
			return;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void removeInfoView(InfoWindow window) {
		if (window.view != null && window.view.getParent() == this) {
			removeView(window.view);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.getInfoWindow();
		if (window != null && window.view != null && window.view.getParent() == this && window.position != null) {
			float[] p = map.toScreen(window.position);
			int w = window.view.getMeasuredWidth();
			int h = window.view.getMeasuredHeight();
			int l = Math.round(p[0] - w / 2f);
			int t = Math.round(p[1] - h - window.yOffset);
			window.view.layout(l, t, l + w, t + h);
		}
		if (getWidth() > 0 && getHeight() > 0) {
			map.onViewLaidOut();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? Color.rgb(46, 62, 48) : Color.rgb(242, 239, 233));
		for (Overlay overlay : map.overlaysToDraw()) {
			if (!overlay.visible) {
				continue;
			}
			if (overlay instanceof Polyline) {
				drawPolyline(canvas, (Polyline) overlay);
			} else if (overlay instanceof Circle) {
				Circle circle = (Circle) overlay;
				float[] c = map.toScreen(circle.center);
				double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(circle.center.latitude))
						/ Math.pow(2, map.getMapStatus().zoom);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(circle.fillColor);
				canvas.drawCircle(c[0], c[1], (float) (circle.radius / metersPerPixel), paint);
			} else if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				Bitmap bitmap = marker.icon != null ? marker.icon.bitmap : null;
				if (bitmap != null && !bitmap.isRecycled()) {
					float[] p = map.toScreen(marker.position);
					canvas.drawBitmap(bitmap, p[0] - bitmap.getWidth() * marker.anchorX, p[1] - bitmap.getHeight() * marker.anchorY, null);
				}
			}
		}
	}

	private void drawPolyline(Canvas canvas, Polyline line) {
		List<LatLng> points = line.points;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(line.width);
		paint.setStrokeCap(Paint.Cap.ROUND);
		if (line.colors == null || line.colors.isEmpty()) {
			Path path = new Path();
			for (int i = 0; i < points.size(); i++) {
				float[] p = map.toScreen(points.get(i));
				if (i == 0) {
					path.moveTo(p[0], p[1]);
				} else {
					path.lineTo(p[0], p[1]);
				}
			}
			paint.setColor(line.color);
			canvas.drawPath(path, paint);
		} else {
			// One colour per segment; the last colour goes on when the list is shorter.
			for (int i = 1; i < points.size(); i++) {
				float[] a = map.toScreen(points.get(i - 1));
				float[] b = map.toScreen(points.get(i));
				paint.setColor(line.colors.get(Math.min(i - 1, line.colors.size() - 1)));
				canvas.drawLine(a[0], a[1], b[0], b[1], paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.getOnMapTouchListener() != null) {
			map.getOnMapTouchListener().onTouch(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (map.getUiSettings().isScrollGesturesEnabled()) {
					MapStatus status = map.getMapStatus();
					double[] c = BaiduMap.toWorld(status.target, status.zoom);
					LatLng target = BaiduMap.fromWorld(c[0] - (event.getX() - lastX), c[1] - (event.getY() - lastY), status.zoom);
					map.changeStatus(new MapStatus(target, status.zoom));
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			default:
				break;
		}
		return true;
	}
}

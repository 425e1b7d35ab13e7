package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: the map of one MapView. No tiles are drawn; it keeps
 * the overlays, info window, map type, location layer settings and map status it is given, reports
 * them back, and has its MapView draw the overlays in a Web-Mercator projection around the status.
 * Status changes are applied at once and reported to the status listener; snapshots draw the view.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_NONE = 3;

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12f);
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private InfoWindow infoWindow;
	private boolean loaded;
	private OnMapLoadedCallback onMapLoadedCallback;
	private OnMapTouchListener onMapTouchListener;
	private OnMapStatusChangeListener onMapStatusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap bitmap);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		invalidate();
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		hideInfoWindow();
		invalidate();
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		animateMapStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		changeStatus(update.apply(mapStatus));
	}

	/** Applied at once: there is no animation to wait for. */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		animateMapStatus(update);
	}

	void changeStatus(MapStatus status) {
		if (onMapStatusChangeListener != null) {
			onMapStatusChangeListener.onMapStatusChangeStart(mapStatus);
		}
		mapStatus = status;
		if (onMapStatusChangeListener != null) {
			onMapStatusChangeListener.onMapStatusChange(mapStatus);
			onMapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
		}
		invalidate();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return myLocationConfiguration;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		if (window != null) {
			infoWindow = window;
			mapView.showInfoView(window);
		}
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeInfoView(infoWindow);
			infoWindow = null;
		}
	}

	/** The info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** Draws the map view into a bitmap and hands it over on the main thread; null if the view has no size yet. */
	public void snapshot(final SnapshotReadyCallback callback) {
		if (callback == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
					bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
					mapView.draw(new Canvas(bitmap));
				}
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	/** Called back once the map view has been laid out (at once, on the main thread, if it already has been). */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
		if (loaded && callback != null) {
			postLoaded();
		}
	}

	void onViewLaidOut() {
		if (!loaded) {
			loaded = true;
			if (onMapLoadedCallback != null) {
				postLoaded();
			}
		}
	}

	private void postLoaded() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onMapLoadedCallback != null) {
					onMapLoadedCallback.onMapLoaded();
				}
			}
		});
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		onMapTouchListener = listener;
	}

	OnMapTouchListener getOnMapTouchListener() {
		return onMapTouchListener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		onMapStatusChangeListener = listener;
	}

	void invalidate() {
		mapView.invalidate();
		mapView.requestLayout();
	}

	/** Web-Mercator world pixel of a point at a zoom: the world is 256 * 2^zoom pixels wide. */
	static double[] toWorld(LatLng point, float zoom) {
		double size = 256 * Math.pow(2, zoom);
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.latitude))));
		double x = (point.longitude + 180) / 360 * size;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
		return new double[] {x, y};
	}

	/** The point at a world pixel at a zoom: the inverse of toWorld. */
	static LatLng fromWorld(double x, double y, float zoom) {
		double size = 256 * Math.pow(2, zoom);
		double lng = x / size * 360 - 180;
		double n = Math.PI - 2 * Math.PI * y / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}

	/** Screen pixel of a point in the map view, for the current status. */
	float[] toScreen(LatLng point) {
		double[] p = toWorld(point, mapStatus.zoom);
		double[] c = toWorld(mapStatus.target, mapStatus.zoom);
		return new float[] {(float) (p[0] - c[0] + mapView.getWidth() / 2.0), (float) (p[1] - c[1] + mapView.getHeight() / 2.0)};
	}

	List<Overlay> overlaysToDraw() {
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		Collections.sort(list, new java.util.Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		return list;
	}
}

// Stands in for Baidu map SDK's com.baidu.mapapi.map.BaiduMap: keeps the markers, camera and info window of a MapView (no tiles).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 21;

	private final MapView mView;
	final List<Marker> mMarkers = new ArrayList<Marker>();
	/** The camera: Baidu's default centre (Tian'anmen, Beijing) at zoom 12. */
	LatLng mTarget = new LatLng(39.914935, 116.403119);
	float mZoom = 12;
	InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	/**
	 * The location layer shows only data given through setMyLocationData, which nothing here
	 * calls, so there is nothing to show or hide.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		if (overlay instanceof Marker) {
			mMarkers.add((Marker) overlay);
		}
		changed();
		return overlay;
	}

	/** Moves the camera at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update.mTarget != null) {
			mTarget = update.mTarget;
		}
		if (!Float.isNaN(update.mZoom)) {
			mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.mZoom));
		}
		mView.requestLayout();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/** Shows the window, replacing the one shown before. */
	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		changed();
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
		changed();
	}

	void clickMarker(Marker marker) {
		if (mMarkerClickListener != null) {
			mMarkerClickListener.onMarkerClick(marker);
		}
	}

	void clear() {
		mMarkers.clear();
		mInfoWindow = null;
		mMarkerClickListener = null;
	}

	void changed() {
		mView.refresh();
	}
}

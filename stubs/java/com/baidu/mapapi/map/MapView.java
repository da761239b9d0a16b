// Stands in for Baidu map SDK's com.baidu.mapapi.map.MapView: a FrameLayout that places marker icons and the info window by the map's camera, without tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final BaiduMap mMap = new BaiduMap(this);
	/** For each child in order: the map point it stands on and its vertical offset in pixels. */
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private final List<Integer> mOffsets = new ArrayList<Integer>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** Nothing is rendered, so there is nothing to pause. */
	public void onPause() {
	}

	/** Nothing is rendered, so there is nothing to resume. */
	public void onResume() {
	}

	/** Drops the markers, the window and their views. */
	public void onDestroy() {
		mMap.clear();
		refresh();
	}

	/** Rebuilds the children: each marker's icon (a click goes to the marker listener), then the info window. */
	void refresh() {
		removeAllViews();
		mPoints.clear();
		mOffsets.clear();
		for (final Marker marker : mMap.mMarkers) {
			View icon = marker.mIcon.newView(getContext());
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mMap.clickMarker(marker);
				}
			});
			add(icon, marker.mPosition, 0);
		}
		final InfoWindow window = mMap.mInfoWindow;
		if (window != null) {
			View view = window.mBitmap.newView(getContext());
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (window.mListener != null) {
						window.mListener.onInfoWindowClick();
					}
				}
			});
			add(view, window.mPosition, window.mYOffset);
		}
	}

	private void add(View child, LatLng point, int offset) {
		mPoints.add(point);
		mOffsets.add(offset);
		addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Web Mercator: a world 256 * 2^zoom pixels wide, the camera target at the centre of the view. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		double scale = 256 * Math.pow(2, mMap.mZoom);
		double centreX = x(mMap.mTarget.longitude);
		double centreY = y(mMap.mTarget.latitude);
		int count = Math.min(getChildCount(), mPoints.size());
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LatLng point = mPoints.get(i);
			// The bottom centre of the child stands on the point.
			int px = (int) Math.round((right - left) / 2.0 + (x(point.longitude) - centreX) * scale);
			int py = (int) Math.round((bottom - top) / 2.0 + (y(point.latitude) - centreY) * scale) + mOffsets.get(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			child.layout(px - width / 2, py - height, px - width / 2 + width, py);
		}
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}

// Stands in for Baidu map SDK's com.baidu.mapapi.map.InfoWindow: a picture shown over a point of the map, optionally clickable.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor mBitmap;
	final LatLng mPosition;
	final int mYOffset;
	final OnInfoWindowClickListener mListener;

	/** yOffset moves the window's bottom edge down from the point by that many pixels (negative: up). */
	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		if (bitmap == null || position == null) {
			throw new IllegalArgumentException("bitmap and position can not be null");
		}
		mBitmap = bitmap;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}
}

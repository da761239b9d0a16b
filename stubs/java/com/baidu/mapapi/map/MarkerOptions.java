// Stands in for Baidu map SDK's com.baidu.mapapi.map.MarkerOptions: a marker's position and icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Only position and icon exist in this stub; Baidu's MarkerOptions also offers anchor, title,
 * zIndex and more.
 */
public class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("marker's position can not be null");
		}
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		if (icon == null) {
			throw new IllegalArgumentException("marker's icon can not be null");
		}
		mIcon = icon;
		return this;
	}

	@Override
	Overlay newOverlay(BaiduMap map) {
		if (mPosition == null) {
			throw new IllegalStateException("when you add marker, you must set the position");
		}
		if (mIcon == null) {
			throw new IllegalStateException("when you add marker, you must set the icon");
		}
		return new Marker(map, mPosition, mIcon);
	}
}

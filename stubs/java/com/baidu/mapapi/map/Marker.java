// Stands in for Baidu map SDK's com.baidu.mapapi.map.Marker: a marker on a BaiduMap, shown as its icon on the MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	LatLng mPosition;
	final BitmapDescriptor mIcon;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
		super(map);
		mPosition = position;
		mIcon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("marker's position can not be null");
		}
		mPosition = position;
		mMap.changed();
	}
}

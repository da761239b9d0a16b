// Stands in for Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a camera change (new centre, and a new zoom if given).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	final LatLng mTarget;
	/** NaN keeps the current zoom. */
	final float mZoom;

	MapStatusUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}
}

// Stands in for Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory: makes marker and info window pictures.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId, null);
	}

	/** The view is kept (not copied into a bitmap), so what it shows stays readable on the map. */
	public static BitmapDescriptor fromView(View view) {
		if (view == null) {
			return null;
		}
		return new BitmapDescriptor(0, view);
	}
}

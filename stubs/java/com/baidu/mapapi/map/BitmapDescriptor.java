// Stands in for Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor: the picture of a marker or info window, as a drawable resource or a view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class BitmapDescriptor {
	private final int mResId;
	private final View mView;

	BitmapDescriptor(int resId, View view) {
		mResId = resId;
		mView = view;
	}

	/** The view that shows this picture on a MapView: the given view itself, or an image of the resource. */
	View newView(Context context) {
		if (mView != null) {
			if (mView.getParent() instanceof ViewGroup) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			return mView;
		}
		ImageView image = new ImageView(context);
		image.setImageResource(mResId);
		return image;
	}
}

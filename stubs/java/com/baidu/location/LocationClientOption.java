// Stands in for Baidu location SDK's com.baidu.location.LocationClientOption: how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean mIsNeedAddress;
	int mScanSpan;

	/** Hight_Accuracy: every location provider of the host is used, which is what the client does. */
	public void setLocationMode(LocationMode mode) {
	}

	/**
	 * "bd09ll" or "gcj02". The host's fixes are handed on in its own coordinates, whatever type is
	 * asked for.
	 */
	public void setCoorType(String coorType) {
	}

	/** When true, each fix carries the city found by the host's Geocoder. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	/** Below 1000 ms one fix is taken per start(); from 1000 ms on, one every span while started. */
	public void setScanSpan(int span) {
		mScanSpan = span;
	}
}

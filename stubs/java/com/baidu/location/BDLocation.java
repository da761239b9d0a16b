// Stands in for Baidu location SDK's com.baidu.location.BDLocation: one fix, with the city when an address was asked for.
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final String mCity;

	BDLocation(double latitude, double longitude, String city) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** The city name, e.g. "北京市"; null when no address was asked for or none was found. */
	public String getCity() {
		return mCity;
	}
}

// Stands in for Baidu location SDK's com.baidu.location.LocationClient: fixes come from the host's LocationManager, the city from its Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private static final String TAG = "LocationClient";

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	/** True while mWaiter is registered; several providers may report the same fix. */
	private boolean mWaiting;

	private final Runnable mRequest = new Runnable() {
		@Override
		public void run() {
			request();
		}
	};

	/** Waits for the host's next fix when none is known yet. */
	private final LocationListener mWaiter = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (!mWaiting) {
				return;
			}
			mWaiting = false;
			manager().removeUpdates(this);
			locate(location);
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	/** Starts locating; the fixes reach the listeners on the main thread. */
	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.post(mRequest);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mRequest);
		mWaiting = false;
		manager().removeUpdates(mWaiter);
	}

	private LocationManager manager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	private void request() {
		if (!mStarted) {
			return;
		}
		try {
			LocationManager manager = manager();
			Location best = null;
			for (String provider : manager.getAllProviders()) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
			if (best != null) {
				locate(best);
			} else {
				// When no provider has a last fix and none is enabled, nothing ever reaches the
				// listeners here, unlike Baidu's client, which reports a failed location.
				mWaiting = true;
				for (String provider : manager.getProviders(true)) {
					manager.requestLocationUpdates(provider, 0, 0, mWaiter, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// Without location permission this stub only logs, and no listener hears anything,
			// whereas Baidu's client still calls onReceiveLocation with a location whose type
			// marks the failure.
			Log.w(TAG, "no location permission", e);
		}
		if (mOption.mScanSpan >= 1000) {
			mHandler.postDelayed(mRequest, mOption.mScanSpan);
		}
	}

	/** Looks up the city when asked, then hands the fix on. */
	private void locate(final Location fix) {
		if (!mOption.mIsNeedAddress || !Geocoder.isPresent()) {
			post(fix, null);
			return;
		}
		final Geocoder geocoder = new Geocoder(mContext, Locale.SIMPLIFIED_CHINESE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					post(fix, addresses);
				}

				@Override
				public void onError(String message) {
					Log.w(TAG, "geocoder: " + message);
					post(fix, null);
				}
			});
		} else {
			new Thread() {
				@Override
				public void run() {
					List<Address> addresses = null;
					try {
						addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
					} catch (IOException e) {
						Log.w(TAG, "geocoder", e);
					}
					post(fix, addresses);
				}
			}.start();
		}
	}

	private void post(Location fix, List<Address> addresses) {
		String city = (addresses == null || addresses.isEmpty()) ? null : addresses.get(0).getLocality();
		final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), city);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}

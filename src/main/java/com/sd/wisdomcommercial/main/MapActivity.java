/*
 * Shows the merchant passed in the launching intent as a marker on a Baidu map, then adds a second
 * marker at the device's last known position two seconds later. initView reads the merchant,
 * places its marker and zooms to it, starts the MyCount timer, and installs a marker-click
 * handler. That handler labels a bubble by matching the tapped marker's longitude. The map view's
 * pause, resume and destroy calls follow the activity's own lifecycle, and onDestroy also cancels
 * the timer so its onFinish does not run against a destroyed map.
 */
package com.sd.wisdomcommercial.main;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.util.Common;

import java.util.ArrayList;

public class MapActivity extends BaseActivity {
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private Company company;
	private ArrayList<Company> mCompanyList;
	/**
	 * mCurrentMarker is the single icon used for both the merchant marker and the own-position
	 * marker.
	 */
	BitmapDescriptor mCurrentMarker,mCurrentMarkers;
	private LocationClient mLocationClient;
	// 弹出的气泡
	private InfoWindow mInfoWindow;
	private TextView tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);

		initView();
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		findViewById(R.id.title_load_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_name=(TextView) findViewById(R.id.title_load_center_texteview);
		// The merchant arrives as a serialized Company extra; its GPS fields are strings that are
		// parsed below.
		company = (Company) getIntent().getSerializableExtra("merchant");
		mCompanyList = (ArrayList<Company>) getIntent().getExtras().getSerializable("lists");
		Log.e("", "msg==="+company);
		mMapView = (MapView) findViewById(R.id.baidu_map_view);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		
		// 将地图移到商户位置
		if(company.getMerGPSX() != null && company.getMerGPSY() != null){
			// LatLng takes latitude first, so merGPSY supplies latitude and merGPSX supplies
			// longitude; Double.valueOf throws here if either string is not numeric.
			LatLng merchantPosition = new LatLng(Double.valueOf(company.getMerGPSY()), Double.valueOf (company.getMerGPSX()));
			MarkerOptions merchantMarker = new MarkerOptions();
			merchantMarker.position(merchantPosition);
			merchantMarker.icon(mCurrentMarker);
			mBaiduMap.addOverlay(merchantMarker);
			// Zoom level 16 is also used for the own-position marker, so the later camera move
			// keeps the same scale.
			MapStatusUpdate zoomToMerchant = MapStatusUpdateFactory.newLatLngZoom(merchantPosition, 16);
			mBaiduMap.animateMapStatus(zoomToMerchant);
		}
	
		// A 2000 ms timer with a 1000 ms tick fires onFinish once after two seconds, so the
		// own-position marker is added only after that delay; onTick does nothing.
		countDownTimer = new MyCount(2000, 1000);
		countDownTimer.start();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				Button button = new Button(getApplicationContext());
				button.setBackgroundColor(getResources().getColor(R.color.gray));
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				button.setPadding(5, 5, 5, 5);
				button.setLeft(10);
				button.setTop(10);
				button.setBottom(10);
				button.setRight(10);
				button.setTextSize(12);
				button.setLayoutParams(params);
				// 按经度区分商户标记与我的位置
				String x = marker.getPosition().longitude + "";
				if (x.equals(company.getMerGPSX())) {
					button.setText(company.getMerName() + "\r\n"
							+ company.getMerAddr());
				} else if (Common.mBDLocation != null && x.equals(Common.mBDLocation.getLongitude() + "")) {
					button.setText("我的位置");
					button.setBackgroundColor(getResources().getColor(R.color.gray));
				}
				
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						// 点击信息窗口只关闭它，标记留在原位
						mBaiduMap.hideInfoWindow();
					}
				};
				LatLng ll = marker.getPosition();
				// The button is rendered to a bitmap and anchored at the marker's position with a
				// vertical offset of -47.
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(button), ll, -47,
						listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the click as handled by this listener.
				return true;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		// stop does nothing while mLocationClient is null.
		stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps onFinish from adding a marker to a map view that is being
		// destroyed.
		countDownTimer.cancel();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);

		mMapView.onDestroy();
		mMapView = null;
	}

	private void stop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	
	private MyCount countDownTimer;
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
				// Without a fix the timer simply ends, and because it is not restarted no
				// own-position marker is added.
				if (Common.mBDLocation == null) {// 还没有定位结果
					return;
				}
				// Latitude comes before longitude, as with the merchant marker; the camera then
				// moves from the merchant to this position.
				LatLng myPosition = new LatLng(Common.mBDLocation.getLatitude(), Common.mBDLocation.getLongitude());
				MarkerOptions myMarker = new MarkerOptions();
				myMarker.position(myPosition);
				myMarker.icon(mCurrentMarker);
				mBaiduMap.addOverlay(myMarker);
				MapStatusUpdate zoomToMyPosition = MapStatusUpdateFactory.newLatLngZoom(myPosition, 16);
				mBaiduMap.animateMapStatus(zoomToMyPosition);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
	}
}

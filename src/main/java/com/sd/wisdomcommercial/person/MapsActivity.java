/*
 * Shows a merchant and a list of other merchants, both taken from the launching intent, as markers
 * on a Baidu map, then adds a marker for the user's own position two seconds later. List entries
 * whose longitude string equals the merchant's are dropped first. The markers, the timer and the
 * marker-click info windows are set up only when a merchant was passed. The own-position marker
 * reads the shared Common.mBDLocation, which MoreActivity's location listener fills in.
 */
package com.sd.wisdomcommercial.person;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.util.Common;

import java.util.ArrayList;

/**
 * 
 * DESCRIPTION:
 * 地图
 *
 */

public class MapsActivity extends Activity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// 定位相关
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * One icon is shared by the merchant marker and every nearby marker.
	 */
	BitmapDescriptor mCurrentMarker;
	/**
	 * The icon is used only for the own-position marker drawn by MyCount.onFinish.
	 */
	BitmapDescriptor mMyLocationIcon;
	private Company company;
	private ArrayList<Company> mCompanyList;
	private InfoWindow mInfoWindow;
	/**
	 * Set only when a merchant was passed, so onDestroy checks it for null before cancelling.
	 */
	private MyCount countDownTimer;
	private TextView tv_name;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_layout);
		initView();
	}

	private void initView() {
		findViewById(R.id.title_load_back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// May be null; everything after the removal loop is skipped then, so the map shows no
		// markers.
		company = (Company) getIntent().getSerializableExtra("merchant");
		mCompanyList = (ArrayList<Company>) getIntent().getExtras().getSerializable("lists");
		Log.e("", "msg===" + company);
		mMapView = (MapView) findViewById(R.id.baidu_map_view);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
				 mMyLocationIcon = BitmapDescriptorFactory
						.fromResource(R.drawable.my_location);

		// 从列表中移除与当前商户同一位置的商户
		int j=0;
		// j advances only when nothing is removed, so back-to-back matches are not skipped:
		// longitudes [A, B, B] with merchant B keep A at 0, remove B at 1, then remove the B that
		// shifted into 1, leaving [A].
		while(j < mCompanyList.size()){
			if(company != null && company.getMerGPSX().equals(mCompanyList.get(j).getMerGPSX())){
					mCompanyList.remove(j);
			}else{
				j++;
			}
		}
		if (company != null) {
		for (int i = 0; i < mCompanyList.size(); i++) {
				Company nearby = mCompanyList.get(i);
				// GPSY is used as latitude and GPSX as longitude, matching the LatLng(lat, lng)
				// constructor.
				LatLng nearbyPosition = new LatLng(Double.valueOf(nearby.getMerGPSY()), 
						Double.valueOf(nearby.getMerGPSX()));
				MarkerOptions nearbyMarker = new MarkerOptions();
				nearbyMarker.position(nearbyPosition);
				nearbyMarker.icon(mCurrentMarker);
				mBaiduMap.addOverlay(nearbyMarker);

				// Each nearby marker requests a zoom-16 animation onto itself, and each later
				// request replaces the earlier target.
				MapStatusUpdate zoomToNearby = MapStatusUpdateFactory.newLatLngZoom(
						nearbyPosition, 16);
				mBaiduMap.animateMapStatus(zoomToNearby);
		}
				
			LatLng merchantPosition = new LatLng(Double.valueOf(company.getMerGPSY()), 
					Double.valueOf(company.getMerGPSX()));
			MarkerOptions merchantMarker = new MarkerOptions();
			merchantMarker.position(merchantPosition);
			merchantMarker.icon(mCurrentMarker);
			mBaiduMap.addOverlay(merchantMarker);
			// The merchant's zoom is requested after the nearby loop, so the merchant is the last
			// target before the timer's own-position zoom.
			MapStatusUpdate zoomToMerchant = MapStatusUpdateFactory.newLatLngZoom(merchantPosition,
					16);
			mBaiduMap.animateMapStatus(zoomToMerchant);
			//延迟两秒后定位自己的位置
			countDownTimer = new MyCount(2000, 1000);
			countDownTimer.start();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(final Marker marker) {
				Button button = new Button(getApplicationContext());
				button.setBackgroundColor(getResources().getColor(R.color.gray));
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				button.setPadding(5, 5, 5, 5);
				button.setLeft(10);
				button.setTop(10);
				button.setBottom(10);
				button.setRight(10);
				button.setTextSize(12);
				button.setLayoutParams(params);
				// Markers are identified by comparing the marker longitude, turned into text, with
				// the stored GPSX text. It matches only when both have the same textual form, such
				// as "116.4" and "116.4".
				String x = marker.getPosition().longitude+"";
				if(x.equals(company.getMerGPSX())){
					button.setText(company.getMerName()+"\r\n"+company.getMerAddr());
				}else{
					// Checked only after the merchant test, so an own position on the merchant's
					// longitude shows the merchant text.
					if(Common.mBDLocation != null && x.equals(Common.mBDLocation.getLongitude()+"")){
						button.setText("我的位置");
						button.setBackgroundColor(getResources().getColor(R.color.gray));
					}else{
						// The loop does not stop at the first match, so when several entries share
						// the longitude, the last one's name and address are shown.
						for(int i=0;i < mCompanyList.size();i++)
						if(x.equals(mCompanyList.get(i).getMerGPSX())){
							button.setText(mCompanyList.get(i).getMerName()+"\r\n"+mCompanyList.get(i).getMerAddr());
						}
					}
				}
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						// Clicking the window closes it; the marker stays where it is.
						mBaiduMap.hideInfoWindow();
					}
				};
				LatLng ll = marker.getPosition();
				// The -47 vertical offset lifts the window above the marker icon so it does not
				// cover it.
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(button), ll, -47,
						listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the click as handled by this listener.
				return true;
			}
		});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		// Stops only a location client that locations() created; otherwise stop() does nothing.
		stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer that draws the user's own position must not run on the destroyed map.
		if (countDownTimer != null)
			countDownTimer.cancel();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}

	// 定位
	private void stop() {
		// 退出时销毁定位
		if (mLocationClient != null)
			mLocationClient.stop();
	}

	/**
	 * Creates a fresh client, registers the listener and applies the options before start, so the
	 * first fixes already use them.
	 */
	private void locations() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		InitLocation();
		mLocationClient.start();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式 Hight_Accuracy定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// A non-zero scan span makes the client deliver a fix every 2000 ms, so the listener keeps
		// recentring the map.
		int span = 2000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为2000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * A two-second countdown whose onTick is empty; only onFinish does work, placing the
	 * own-position marker.
	 */
	class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Nothing is drawn unless a fix was stored earlier in Common.mBDLocation; the timer
			// does not run again.
			if (Common.mBDLocation == null) {// 还没有定位结果
				return;
			}
			LatLng myPosition = new LatLng(Common.mBDLocation
					.getLatitude(), Common.mBDLocation
					.getLongitude());
			MarkerOptions myMarker = new MarkerOptions();
			myMarker.position(myPosition);
			myMarker.icon(mMyLocationIcon);
			mBaiduMap.addOverlay(myMarker);

			MapStatusUpdate zoomToMyPosition = MapStatusUpdateFactory.newLatLngZoom(
					myPosition, 16);
			mBaiduMap.animateMapStatus(zoomToMyPosition);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
	}
	
	
	// 监听接口
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix recentres the map on that point without changing the zoom.
			if (location != null) {
				Log.i("定位后的经纬度是MapsActivity",
						location.getLatitude() + ":" + location.getLongitude());
				MapStatusUpdate status = MapStatusUpdateFactory
						.newLatLng(new LatLng(location.getLatitude(), location
								.getLongitude()));
				mBaiduMap.animateMapStatus(status);
			}
		}
	}
}

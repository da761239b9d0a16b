/*
 * Builds and drives the home screen: a list of products whose header holds an image carousel, a
 * recommended-goods grid, a video grid and category buttons. onCreate builds the views, starts
 * location updates, requests the recommendations and the carousel images, loads the cached product
 * list and the city and class tables, and registers a receiver that switches push on or off.
 * Product and recommendation data cached in files on the SD card are shown first and overwritten
 * whenever the server answers with code "0". The first location fix triggers one product refresh,
 * and every onResume re-runs the media requests through onRefresh.
 */
package com.sd.wisdomcommercial.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.ExprloerImageAdapter;
import com.sd.wisdomcommercial.adapter.GoodsListViewAdapter;
import com.sd.wisdomcommercial.adapter.GridviewAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.City;
import com.sd.wisdomcommercial.entiy.Contents;
import com.sd.wisdomcommercial.entiy.ImageURLResponse;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.person.WifiLoginActivity;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.FileUtils;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.RequestParams;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.widget.ActivityForResultLinsener;
import com.sd.wisdomcommercial.widget.CircleFlowIndicator;
import com.sd.wisdomcommercial.widget.HorizontalListView;
import com.sd.wisdomcommercial.widget.MovieAdapter;
import com.sd.wisdomcommercial.widget.NoScrollListView;
import com.sd.wisdomcommercial.widget.ViewFlow;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, ActivityForResultLinsener {
	private static int WIFI_STATUS = 0;
	private Context mCxt;
	public Handler handler = new Handler();
	private ListView mListView;
	private View mListViewHeaderView;
	private View mRecommendView;
	private TextView mCityTextView;
	private String mCurrentCity;
	private GoodsListViewAdapter listAdapter;
	private DBHelperMethod method;
	private String CityID;
	private GridView mGrideView;
	private LocationClient mLocationClient;
	/**
	 * Backs mGrideView; grid click positions index into whichever list was bound last, the file
	 * cache from initView or the server result from getmRecommendData.
	 */
	ArrayList<Product> pList;
	private MyLocationListener mMyLocationListener;
	private ViewFlow viewFlow; /* 图片滚动浏览 */
	/**
	 * Rows of mListView; because the list has a header, list position n maps to productList index
	 * n - 1.
	 */
	private ArrayList<Product> productList;
	private PushAgent mPushAgent;
	private PushBroadcast mPushBroadcast;
	private List<String> imgNull = new ArrayList<String>();
	private View movie;
	private GridView gridView;
	private MovieAdapter adapter;
	private CircleFlowIndicator indic;
	private String mAPSSID;
	private HorizontalListView mWifiHorizontalListView;
	private ImageView img;
	private RelativeLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCxt = this;
		mAPSSID = Tools.getAPSSID(mCxt);
		method = new DBHelperMethod(mCxt);
		// Must run first: getLocaleCache binds mListView synchronously, and the request callbacks
		// use mGrideView, viewFlow and indic, all of which are created here.
		initView();
		getmRecommendData();
		getAdvertisement();
		getLocaleCache();
		mPushBroadcast = new PushBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sd.push");
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or the unregister throws.
		registerReceiver(mPushBroadcast, filter);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// The saved preference sets the starting push state, off when it was never stored;
		// PushBroadcast can change it later while this activity is alive.
		if (SharedPreferencesUtil.getBoolean("push_switch", false)) {
			mPushAgent.enable();
		} else {
			mPushAgent.disable();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// viewFlow is assigned in initView, so this relies on onCreate having run.
		viewFlow.onConfigurationChanged(newConfig);
	}

	/**
	 * 获取用户设备信息
	 */
	public static String getDeviceInfo(Context context) {
		// Returns a JSON string with "mac" and "device_id", or null when any exception is thrown
		// along the way, for example when the telephony or Wi-Fi service call fails.
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// Fallback order for the id: telephony device id, then the Wi-Fi MAC, then ANDROID_ID.
			// With no device id and MAC "m", the result is {"mac":"m","device_id":"m"}.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void getLocaleCache() {

		// Restores the last city name from preferences; CityID comes from the local city table, so
		// it is only found once that table has rows.
		mCurrentCity = SharedPreferencesUtil.getString(Common.CURRENT_CITY);
		CityID = method.queryCityCodeByName(mCurrentCity);
		ArrayList<City> cities = method.queryAllCity();
		// The city table is filled once, from the server, for CityListActivity and the code lookups.
		if (cities == null || cities.isEmpty()) {
			getCityList();
		}
		// Here the city type request always uses the fixed code "635500"; the location callback
		// later repeats it with the CityID looked up from the fix.
		RequestParams.getCityType(mCxt, "635500");
		// classes feeds startCompanyActivity; when the local table has none, the class types are
		// requested from the server instead.
		classes = method.queryAllClass();
		if (classes == null || classes.size() < 1) {
			RequestParams.getClassType(mCxt);
		}
		// list.txt is written by getProductInfo after a successful fetch.
		String listString = FileUtils.readFileSdcard(FileUtils.zhsh_main_list
				+ "/list.txt");
		productList = Tools.parseFromJsons(listString,
				new TypeToken<ArrayList<Product>>() {
				}.getType());
		// A null parse result starts a network fetch; any other result is shown at once, and the
		// first location fix refreshes it again through getProductInfo.
		if (productList == null) {
			getProductInfo();
		} else {
			setListViewData(productList);
		}
	}

	/* 获取轮训图片地址 */
	private void getAdvertisement() {
		// Sends this device's AP MAC to the image endpoint. A "101" code or an empty image list
		// falls back to logData, and a non-empty list is bound to the carousel starting at page 0.
		// getImg issues the same request.
		String mac = Tools.getMACAddress(mCxt);
		String url = "http://server.example:8092/json/merchant/image";
		AjaxParams params = new AjaxParams("merWlanapmac",
				mac);
		FinalHttpUtils.post(mCxt, url, params, new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {
				Log.i("默认的图片返回数据是getAdvertisement", result);
				if (null != result) {
					try {
						JSONObject data = new JSONObject(result);
						String code = data.getString("code");
						if (code.equals("101")) {
							logData();
						} else {
							ImageURLResponse bean = Tools.getBean(result,
									ImageURLResponse.class);
							// Checks each level for null so that a response without data or
							// without an image list takes the fallback rather than throwing.
							ArrayList<String> merImage = (bean == null || bean.getData() == null)
									? null : bean.getData().getMerImage();
							if (merImage == null || merImage.size() <= 0) {
								logData();
							} else {
								viewFlow.setFlowIndicator(indic);
								viewFlow.setAdapter(new ExprloerImageAdapter(
										mCxt, bean.getData().getMerImage()), 0);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		});
	}

	protected void logData() {
		// Fallback carousel: the same endpoint with an empty MAC. Images are bound whenever the
		// code is not "101" and the list is non-null, even if it is empty; on any other answer the
		// carousel stays as it was.
		String url = "http://server.example:8092/json/merchant/image";
		AjaxParams params = new AjaxParams("merWlanapmac", "");
		FinalHttpUtils.post(mCxt, url, params, new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {
				try {
					if (null != result) {
						JSONObject data = new JSONObject(result);
						String code = data.getString("code");
						if (!code.equals("101")) {
							ImageURLResponse bean = Tools.getBean(result,
									ImageURLResponse.class);
							if (bean != null && bean.getData() != null
									&& bean.getData().getMerImage() != null) {
								viewFlow.setFlowIndicator(indic);
								viewFlow.setAdapter(new ExprloerImageAdapter(
										mCxt, bean.getData().getMerImage()), 0);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@SuppressLint("NewApi")
	@TargetApi(3)
	private void initView() {

		// The screen is built in code: a vertical LinearLayout holding a title bar of
		// title_height, then a NoScrollListView whose header carries every section above the
		// product rows.
		LinearLayout linear = new LinearLayout(mCxt);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linear.setLayoutParams(lp);
		linear.setOrientation(LinearLayout.VERTICAL);

		mListView = new NoScrollListView(mCxt);
		mListView.setDivider(null);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(getResources().getColor(
				R.color.cache_colorHint));
		View title = LayoutInflater.from(mCxt).inflate(R.layout.title_layout,
				null);

		linear.addView(
				title,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.title_height)));

		linear.addView(mListView);
		// Inflated against mListView with attachToRoot false, so the header gets list layout
		// params but is only attached by addHeaderView below.
		mListViewHeaderView = LayoutInflater.from(mCxt).inflate(
				R.layout.test_scrollview_listview_head_layout, mListView, false);
		setContentView(linear);

		mRecommendView = mListViewHeaderView
				.findViewById(R.id.company_recommend_include_layout);
		gridView = (GridView) mListViewHeaderView.findViewById(R.id.gridView1);
		movie = mListViewHeaderView
				.findViewById(R.id.pingpingtong_include_layout);
		mGrideView = (GridView) mRecommendView
				.findViewById(R.id.gridview_layout);
		mGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mCxt, ProductDetailActivity.class);
				// Reads pList at click time, not at bind time, so it follows whichever list the
				// grid currently shows.
				intent.putExtra("goodsId", pList.get(position).getGoodsId());
				intent.putExtra("goodsName", pList.get(position).getGoodsName());
				startActivity(intent);
			}
		});
		String recommendCache = FileUtils
				.readFileSdcard(FileUtils.zhsh_main_ad + "/recommend.txt");
		// The recommendations cached by getmRecommendData fill the grid before the network reply
		// arrives.
		pList = Tools.parseFromJsons(recommendCache,
				new TypeToken<List<Product>>() {
				}.getType());
		mGrideView.setAdapter(new GridviewAdapter(mCxt, pList));
		// The listener is registered and the options are set before start, so the first fix
		// already goes to MyLocationListener with the chosen mode.
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		InitLocation();
		mLocationClient.start();
		mListView.addHeaderView(mListViewHeaderView);

		// All header buttons share this activity's onClick, which switches on the view id.
		mListViewHeaderView.findViewById(R.id.look_more_textview).setOnClickListener(this);
		mListViewHeaderView.findViewById(R.id.yule_imageview).setOnClickListener(this);
		mListViewHeaderView.findViewById(R.id.catering_imageview).setOnClickListener(this);
		mListViewHeaderView.findViewById(R.id.xiuxian_imageview).setOnClickListener(this);
		mListViewHeaderView.findViewById(R.id.shenghuo_imageview).setOnClickListener(this);
		mListViewHeaderView.findViewById(R.id.zw_imageview).setOnClickListener(this);
		mListViewHeaderView.findViewById(R.id.ms_imageview).setOnClickListener(this);
		mListViewHeaderView.findViewById(R.id.jt_imageview).setOnClickListener(this);
		mListViewHeaderView.findViewById(R.id.gd_imageview).setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header
				if (position != 0) {
					Intent intent = new Intent(mCxt,
							ProductDetailActivity.class);
					intent.putExtra("goodsId", productList.get(position - 1)
							.getGoodsId());
					intent.putExtra("goodsName",
							productList.get(position - 1).getGoodsName());
					startActivity(intent);
				}
			}
		});

		// Looked up last, but only used later, from request callbacks and onConfigurationChanged.
		viewFlow = (ViewFlow) mListViewHeaderView.findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) mListViewHeaderView.findViewById(R.id.viewflowindic);
	}

	/* 获取视频地址 */
	private void getVideo() {
		// Posts the AP MAC to the media endpoint and reads the string arrays data.mediaImg
		// (images) and data.merMedia (video addresses), then hands both lists to playVideo.
		String mac = Tools.getMACAddress(mCxt);
		String url = "http://server.example:8092/json/merchant/media";
		AjaxParams params = new AjaxParams("merWlanapmac",
				mac);
		FinalHttpUtils.post(mCxt, url, params, new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {

				ArrayList<String> imgList = new ArrayList<String>();
				ArrayList<String> videoList = new ArrayList<String>();

				if (null != result) {
					JSONObject json;
					try {
						json = new JSONObject(result);

						// org.json getters throw when a key is missing, so a reply without data,
						// mediaImg or merMedia ends in the catch and playVideo is not called.
						JSONObject data = json.getJSONObject("data");
						org.json.JSONArray img = null;
						org.json.JSONArray video = null;
						// getString returns the text "null" for a JSON null, so {"mediaImg":null}
						// leaves img null and imgList empty instead of failing in getJSONArray.
						if (data.getString("mediaImg") != null
								&& !data.getString("mediaImg").equals("null")
								&& !data.getString("mediaImg").equals("")) {
							img = data.getJSONArray("mediaImg");
						}
						if (data.getString("merMedia") != null
								&& !data.getString("merMedia").equals("null")
								&& !data.getString("merMedia").equals("")) {
							video = data.getJSONArray("merMedia");
						}
						imgList.clear();
						videoList.clear();
						if (img != null && img.length() != 0) {
							for (int i = 0; i < img.length(); i++) {
								imgList.add(img.getString(i));
							}
						}
						if (video != null && video.length() != 0) {
							for (int i = 0; i < video.length(); i++) {
								videoList.add(video.getString(i));
							}
						}
						// Also called with empty lists, in which case playVideo hides the video
						// section.
						playVideo(imgList, videoList);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		});

	}

	protected void playVideo(final ArrayList<String> imgList,
			final ArrayList<String> videoList) {
		// With one or two images, every image that has a matching video is shown and the "more"
		// link is hidden. With three or more, only the first two pairs are shown and the link is
		// visible. Example: 5 images and 4 videos give 2 cells plus the link.
		TextView tv = (TextView) mListViewHeaderView.findViewById(R.id.more_wonderful_textview);
		if (imgList.size() >= 1) {
			if (imgList.size() < 3) {
				adapter = new MovieAdapter(HomeActivity.this);
				for (int i = 0; i < imgList.size() && i < videoList.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("image", imgList.get(i));
					// videoList is indexed in step with imgList; an image without its video is
					// not shown.
					map.put("adress", videoList.get(i));
					adapter.addObject(map, true, 1);
				}
				tv.setVisibility(View.GONE);
			} else {
				adapter = new MovieAdapter(HomeActivity.this);
				// Limited by videoList as well, so one video with five images yields a single
				// cell.
				for (int i = 0; i < 2 && i < videoList.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("image", imgList.get(i));
					map.put("adress", videoList.get(i));
					adapter.addObject(map, true, 1);
				}
				tv.setVisibility(View.VISIBLE);
			}

		} else {
			// With no images the video section is hidden and the adapter is not rebuilt here.
			mRecommendView.setVisibility(View.VISIBLE);
			movie.setVisibility(View.GONE);
		}
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The keys "image" and "adress" match those put into each map above.
				Map<String, Object> map = adapter.getItem(position);
				String adress = map.get("adress").toString();
				String img = map.get("image").toString();
				Intent in = new Intent(HomeActivity.this,
						VedioDetailActivity.class);
				in.putExtra("img", img);
				in.putExtra("adress", adress);
				startActivity(in);
			}
		});
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						MoreVideoActivity.class);
				// The full lists go to MoreVideoActivity, not only the two pairs shown in the
				// grid.
				intent.putStringArrayListExtra("img", imgList);
				intent.putStringArrayListExtra("video", videoList);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Three category buttons open the company list with class indices 0, 3 and 4. The zw, ms,
		// jt and gd buttons open WebViewActivity with "url" set to "1" to "4". yule opens
		// WifiLoginActivity without the network check.
		switch (v.getId()) {
		case R.id.yule_imageview:
			Intent wifiLogin = new Intent(mCxt, WifiLoginActivity.class);
			startActivity(wifiLogin);
			break;
		case R.id.catering_imageview:
			startCompanyActivity(0);

			break;
		case R.id.shenghuo_imageview:
			startCompanyActivity(3);
			break;
		case R.id.xiuxian_imageview:
			startCompanyActivity(4);
			break;
		case R.id.look_more_textview:
			Intent likes = new Intent(mCxt, LikeListActivity.class);
			startActivity(likes);
			break;
		case R.id.zw_imageview: {
			Intent it = new Intent(HomeActivity.this, WebViewActivity.class);
			it.putExtra("url", "1");
			startActivity(it);
		}
			break;
		case R.id.ms_imageview: {
			Intent it = new Intent(HomeActivity.this, WebViewActivity.class);
			it.putExtra("url", "2");
			startActivity(it);
		}
			break;
		case R.id.jt_imageview: {
			Intent it = new Intent(HomeActivity.this, WebViewActivity.class);
			it.putExtra("url", "3");
			startActivity(it);
		}
			break;
		case R.id.gd_imageview: {
			Intent it = new Intent(HomeActivity.this, WebViewActivity.class);
			it.putExtra("url", "4");
			startActivity(it);
		}
			break;
		default:
			break;
		}
	}

	private void startCompanyActivity(int poistion) {
		// Without a network, only a toast is shown and no activity starts.
		if (!Tools.isNetworkAvailable(mCxt)) {
			Tools.tosat(mCxt, "亲，网络不给力");
		} else {
			Intent intent = new Intent(mCxt, CompanyListActivity.class);
			// Read again: on a first start the table is synced after onCreate read it.
			classes = method.queryAllClass();
			// classes.get(poistion) needs more than poistion entries; the xiuxian button, index 4,
			// needs at least five classes.
			if (classes != null && classes.size() > 0) {
				intent.putExtra("classifyid", classes.get(poistion).getCode());
				intent.putExtra("classifyName", classes.get(poistion).getName());
			}
			// "select" is sent even when no classes are known. cityId is always the fixed
			// "635500", not the located CityID.
			intent.putExtra("select", poistion);
			intent.putExtra("cityId", "635500");
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the listener registration and the receiver registration made during creation,
		// then stops location updates before the base class is destroyed.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		unregisterReceiver(mPushBroadcast);
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();

	}

	/**
	 * 位置监听
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Every non-null fix is stored in Common.mBDLocation, which getProductInfo reads for
		 * coordinates. The city name and code change only when the fix carries a non-empty city.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				Common.mBDLocation = location;
				if (!TextUtils.isEmpty(location.getCity())) {
					mCurrentCity = location.getCity();
					CityID = method.queryCityCodeByName(mCurrentCity);
				}
				// requestOk limits this to the first non-null fix of each activity instance: the
				// product list and the city type request are refreshed once, and later fixes only
				// update the stored location and city.
				if (requestOk) {
					getProductInfo();
					RequestParams.getCityType(mCxt, CityID);
					requestOk = false;
				}
			}

		}
	}

	private void InitLocation() {
		// High-accuracy mode with bd09ll coordinates; the address is requested so that getCity can
		// be filled for the callback.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * Cleared after the first location-driven refresh.
	 */
	private boolean requestOk = true;
	/**
	 * Class table rows, shared by getLocaleCache and startCompanyActivity.
	 */
	ArrayList<Contents> classes;

	@Override
	public void onActivity(int requestCode, int resultCode, Intent data) {

	}

	private void getProductInfo() {
		// Fetches the first page of products: limit 15, skip 0. When the code is "0", the data
		// replaces productList, is bound to the list and is written to list.txt for the next
		// start. Any other code, unparsable text or a null reply leaves the list unchanged,
		// because the catch takes every exception.
		String url = "http://server.example:8092/json/goods/master";
		AjaxParams params = new AjaxParams();
		params.put("limit", "15");
		params.put("merWlanapmac", Tools.getMACAddress(mCxt));
		params.put("skip", "0");
		double lng = 0;
		double lat = 0;
		if (Common.mBDLocation != null) {
			// gpsX is sent the longitude and gpsY the latitude. Without a location fix, both are
			// sent as 0.
			lng = Common.mBDLocation.getLongitude();
			lat = Common.mBDLocation.getLatitude();
		}
		// String concatenation of a double: 106.7 is sent as "106.7", and the no-fix default as
		// "0.0".
		params.put("gpsX", lng + "");
		params.put("gpsY", lat + "");

		FinalHttpUtils.post(mCxt, url, params, new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("code"))) {

						String dataString = json.getString("data");

						productList = Tools.parseFromJsons(
								dataString,
								new TypeToken<ArrayList<Product>>() {
								}.getType());
						setListViewData(productList);
						FileUtils.write(dataString, FileUtils.zhsh_main_list
								+ "/list.txt");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void setListViewData(ArrayList<Product> products) {
		// A new adapter is built for every list. setSelection(0) returns to the top, which is the
		// header.
		listAdapter = new GoodsListViewAdapter(mCxt, products);
		mListView.setAdapter(listAdapter);
		mListView.setSelection(0);
	}

	private void getCityList() {
		// Downloads the whole city list. On code "0", the rows are inserted into the local table
		// on a new thread, the table that getLocaleCache and the location callback read city codes
		// from.
		String url = "http://server.example:8092/json/city/list";
		AjaxParams param = new AjaxParams();
		FinalHttpUtils.post(mCxt, url, param, new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("code"))) {

						final ArrayList<City> cityList = Tools
								.parseFromJsons(json.getString("data"),
										new TypeToken<List<City>>() {
										}.getType());
						new Thread(new Runnable() {

							@Override
							public void run() {
								method.insertCity(cityList);
							}
						}).start();

					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the media requests
		// repeat each time the screen returns.
		onRefresh();
	}

	public void onRefresh() {
		String APSSID = Tools.getAPSSID(HomeActivity.this);
		String macAddress = Tools.getMACAddress(mCxt);
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network state is checked; another active connection does not satisfy the
		// condition below.
		NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// The stored "user_ids" value has its colons removed and must equal getMACAddress exactly.
		// For example, "AA:BB" becomes "AABB".
		String macID = SharedPreferencesUtil.getString(
				"user_ids").replace(":", "");
		String userNames = SharedPreferencesUtil
				.getString("user_names");
		// The video section is shown, and the carousel requested again, only on a connected Wi-Fi
		// whose SSID contains "-WIFI" or "zhihuibazhong-wifi" and whose MAC matches the stored
		// one. Both branches show the recommendations and request the videos.
		if (wifi == NetworkInfo.State.CONNECTED && (APSSID.contains("-WIFI") || APSSID.contains("zhihuibazhong-wifi")) && macID.equals(macAddress)) {
			mRecommendView.setVisibility(View.VISIBLE);
			movie.setVisibility(View.VISIBLE);
			getImg();
			getVideo();
		} else {
			mRecommendView.setVisibility(View.VISIBLE);
			movie.setVisibility(View.GONE);
			getVideo();
		}
	}

	private void getImg() {
		// Same request and fallback as getAdvertisement, repeated on each matching refresh.
		String mac = Tools.getMACAddress(mCxt);
		String url = "http://server.example:8092/json/merchant/image";
		AjaxParams params = new AjaxParams("merWlanapmac", mac);
		FinalHttpUtils.post(mCxt, url, params, new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {
				if (null != result) {
					try {
						JSONObject data = new JSONObject(result);
						String code = data.getString("code");
						if (code.equals("101")) {
							logData();
						} else {
							ImageURLResponse bean = Tools.getBean(result,
									ImageURLResponse.class);
							ArrayList<String> merImage = (bean == null || bean.getData() == null)
									? null : bean.getData().getMerImage();
							if (merImage == null || merImage.size() <= 0) {
								logData();
							} else {
								viewFlow.setFlowIndicator(indic);
								viewFlow.setAdapter(new ExprloerImageAdapter(
										mCxt, bean.getData().getMerImage()), 0);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

		});
	}

	/* 获取推荐商品数据 */
	public void getmRecommendData() {
		// Sent with no parameters. When the code is "0", pList is replaced, the grid is rebound
		// and the raw data is cached in recommend.txt, which initView reads at the next start.
		String url = "http://server.example:8092/json/goods/day/recomment";
		FinalHttpUtils.post(mCxt, url, null, new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {
				if (null != result) {
					try {
						JSONObject json = new JSONObject(result);
						if ("0".equals(json
								.getString("code"))) {
							pList = Tools
									.parseFromJsons(
											json.getString("data"),
											new TypeToken<List<Product>>() {
											}.getType());
							mGrideView.setAdapter(new GridviewAdapter(mCxt,
									pList));
							FileUtils.write(
									json.getString("data"),
									FileUtils.zhsh_main_ad + "/recommend.txt");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	class PushBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the "push" extra counts as false and disables push. The new
			// state is only applied here and is not saved to the "push_switch" preference.
			boolean open = intent.getBooleanExtra("push", false);

			if (open) {
				mPushAgent.enable();
			} else {
				mPushAgent.disable();
			}
		}

	}
}

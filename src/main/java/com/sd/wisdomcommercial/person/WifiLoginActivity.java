/*
 * Connects the device to an open Wi-Fi network whose SSID contains "WIFI" or "zhihuibazhong-wifi"
 * and then signs in on it. The scan button turns Wi-Fi on and fills the list. Tapping an entry
 * adds that network, shows the shared progress dialog and starts a five-second timer that calls
 * getLoginData. That call posts the stored phone and password, passes the returned rmsg URL to
 * postUrl, and then getData fetches a Baidu page whose title decides success. Only on success are
 * the chosen SSID and BSSID written back to preferences, where initViews reads them on the next
 * start.
 */
package com.sd.wisdomcommercial.person;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.WifiAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.util.WifiUtils;
import com.sd.wisdomcommercial.widget.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WifiLoginActivity extends Activity implements OnClickListener, OnItemClickListener {
	private WifiAdapter adapter;
	private WifiUtils wifiUtils;
	private TextView tv;
	private WebView webView;
	private ProgressDialog bar;
	private NetworkInfo.State wifi;
	
	private int netValue = -1;
	private int rerryTime = 0;
	/**
	 * SSID and BSSID of the tapped network, kept until getData confirms the login and saves them.
	 */
	private String name;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_signal_layout);
		initViews();
		init();
	}
	
	private void initViews() {
		findViewById(R.id.wifi_signal_back_ibtn).setOnClickListener(this);
		findViewById(R.id.wifi_signal_btn).setOnClickListener(this);

		tv = (TextView) findViewById(R.id.wifi_signal_tv_status);
		adapter = new WifiAdapter();
		ListView wifiSearchListView = (ListView) findViewById(R.id.wifi_signal_listview);
		wifiSearchListView.setAdapter(adapter);
		wifiSearchListView.setOnItemClickListener(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不启用缓存
		
		Tools.getAPSSID(this);
		String macAddress = Tools.getMACAddress(this);
		
		// The saved pair comes from the last verified login, because onItemClick blanks both and
		// only a successful getData restores them.
		String bSsid = SharedPreferencesUtil.getString("user_ids");
		String savedSsid = SharedPreferencesUtil.getString("user_names");
		// Strips the colons, so a saved BSSID such as aa:bb:cc:dd:ee:ff becomes aabbccddeeff
		// before it is compared with the value from Tools.getMACAddress.
		String macID = bSsid.replace(":", "");
		wifiUtils = new WifiUtils(this);
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    wifi = networkInfo.getState();
		// The connected text needs all three checks to pass: Wi-Fi state CONNECTED, a saved SSID
		// with one of the two accepted markers, and a colon-free saved BSSID equal to
		// getMACAddress; any other case shows the not-connected text.
		if(wifi == NetworkInfo.State.CONNECTED && (savedSsid.contains("WIFI") || savedSsid.contains("zhihuibazhong-wifi")) && macID.equals(macAddress)){
			
			tv.setText("已连接指定wifi");
		}else{
			tv.setText("未连接指定wifi");
		}
	}
	private void init(){
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_signal_back_ibtn:
			finish();
			break;
		case R.id.wifi_signal_btn:
			// Opens Wi-Fi and requests a scan, then refreshes the list with whatever results
			// WifiUtils holds at that moment.
			wifiUtils.WifiOpen();
			wifiUtils.WifiStartScan();
			adapter.refresh(wifiUtils.getScanResults());
			
			break;
		}
	}
	
	private MyCount countDownTimer;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// Clears the saved network before trying, so an attempt that fails or is abandoned leaves
		// initViews reporting not connected.
		SharedPreferencesUtil.saveString("user_names", "");
		SharedPreferencesUtil.saveString("user_ids", "");
		ScanResult scanResult = adapter.getItem(position);
		name = scanResult.SSID;
		id = scanResult.BSSID;
		Tools.getAPSSID(WifiLoginActivity.this);
		// Only SSIDs with one of the same two markers checked in initViews are joined; any other
		// choice gets a toast and no connection attempt.
		if(name.contains("WIFI") || name.contains("zhihuibazhong-wifi")){
			// Adds the network as open with an empty password, and the boolean result decides
			// whether the timed login starts.
			boolean rlt =  wifiUtils.addNetwork(wifiUtils.CreateWifiInfo(scanResult.SSID, "",
					WifiUtils.TYPE_OPEN));
			if(rlt){
				 // Waits 5000 ms in 1000 ms ticks before logging in; onTick is empty, so only
				 // onFinish has an effect.
				 countDownTimer = new MyCount(5000, 1000);//倒计时5s，结束后登录
				 countDownTimer.start(); //启动计时器
				bar = DialogUtil.progressBarLight(WifiLoginActivity.this, "wifi正在连载中，请稍等！");
				bar.show();
			}
			
			else{
				if (bar != null) {
					bar.dismiss();
				}
				Toast.makeText(this, "指定wifi还没有连接成功，请手动连接！",
						Toast.LENGTH_SHORT).show();
			}
			
		}else{
			if (bar != null) {
				bar.dismiss();
			}
			Toast.makeText(this, "不是指定wifi，请重新选择！",
					Toast.LENGTH_SHORT).show();
		}
		
		
	}
	class MyCount extends  CountDownTimer{
		/**
		* @param millisInFuture The number of millis in the future from the call to [.start]
		* until the countdown is done and [.onFinish] is called.
		* @param countDownInterval The interval along the way to receive
		* [.onTick] callbacks.
		*/
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			getLoginData();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
	}
	
	
	/**
	 * 接口版登录
	 */
	protected void getLoginData() {
		String phone =SharedPreferencesUtil.getString("user_phone");
		String pwd = SharedPreferencesUtil.getString("user_pwd");
		// Math.random() lies in [0,1), so r*9+1 lies in [1,10) and the int cast gives 10000 to
		// 99999; for example, r = 0.5 gives 55000.
		int ran = (int) ((Math.random() * 9 + 1) * 10000);
		String  url ="http://api.example:8092/json/Radius";
		AjaxParams params = new AjaxParams();
		params.put("phonoNo", phone);
		// The five random digits go in front of the stored password, so 55000 and abc are sent as
		// 55000abc.
		params.put("loginPwd", ran + pwd);

		FinalHttpUtils.post(this, url, params, new FinalHttpUtils.FinalHttpLiseners() {
			@Override
			public void response(String result) {
				if (result == null) {
					bar.dismiss();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// Only a non-empty errno takes a branch: "0" passes the rmsg value to
						// postUrl as the next URL, and any other value shows errmsg in a toast.
						if (json.getString("errno") != null
								&& !json.getString("errno").equals("")) {
							String value = json.getString("errno");
							String msg = json.getString("errmsg");
							if (value.equals("0")) {
								String url = json.getString("rmsg");
								postUrl(url);
							} else {
								bar.dismiss();
								Toast.makeText(
										WifiLoginActivity.this,
										msg,
										Toast.LENGTH_LONG).show();
							}

						} 
					} catch (JSONException e) {
						// An unparsable body or a missing errno, errmsg or rmsg key ends up here,
						// and the dialog is closed.
						bar.dismiss();
						e.printStackTrace();
					}
				}
			}
			@Override
			public void failure(String strMsg) {
				bar.dismiss();
				Toast.makeText(WifiLoginActivity.this, "认证失败！", Toast.LENGTH_LONG).show();
			}

		});
	}
	
	
	/**
	 * 接口登录
	 */
	protected void postUrl(String urls) {

		// A null response ends the chain with a failure toast, while any body at all moves on to
		// getData for the actual check.
		FinalHttpUtils.get(this, urls,
				new FinalHttpUtils.FinalHttpLisener() {

					@Override
					public void response(String result) {
						if (result == null) {
							bar.dismiss();
							Toast.makeText(WifiLoginActivity.this, "认证失败！", Toast.LENGTH_LONG).show();
						} else {
							Log.i("登录认证后访问百度的数据是postUrl", result);
							getData();
						
						}
					}
				});

	}
	protected void getData() {
		String url ="http://m.baidu.com";
		FinalHttpUtils.get(this, url,
				new FinalHttpUtils.FinalHttpLisener() {

					@Override
					public void response(String result) {
						if (result == null) {
							bar.dismiss();
							Toast.makeText(WifiLoginActivity.this, "认证失败！", Toast.LENGTH_LONG).show();
						} else {
						
							Document doc = Jsoup.parse(result);
							String title = doc.title();
							// Only an exact match of this page title counts as success; it then
							// updates the status text and saves the chosen SSID and BSSID for
							// initViews.
							if(title.equals("百度一下,你就知道")){
								tv.setText("已连接指定wifi");
								SharedPreferencesUtil.saveString("user_names", name);
								SharedPreferencesUtil.saveString("user_ids", id);
								
								bar.dismiss();
								Toast.makeText(WifiLoginActivity.this, "认证成功，可以浏览网页了！", Toast.LENGTH_LONG).show();
								
								
							}else{
								bar.dismiss();
								Toast.makeText(WifiLoginActivity.this, "认证失败！", Toast.LENGTH_LONG).show();
								
							}
							
						
						}
					}
				});
	}
}

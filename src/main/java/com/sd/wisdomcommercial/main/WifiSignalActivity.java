/*
 * Turns WiFi on through WifiUtil, starts a scan and logs each network's SSID whenever the system
 * broadcasts scan results. The receiver is registered in onCreate before the scan starts and
 * unregistered in onDestroy. The list view and holder are set up but not filled.
 */
package com.sd.wisdomcommercial.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.util.WifiUtil;

import java.util.List;

public class WifiSignalActivity extends BaseActivity {

    private ListView mListView;

    private WifiBroadcast mWifiReceiver;

    private WifiUtil wifi;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_signal_layout);
        initView();
    }

    private void initView(){
        mListView = (ListView) findViewById(R.id.wifi_signal_listview);
        // 初始化广播监听者
        mWifiReceiver = new WifiBroadcast();

        // Registered before the scan starts so the first results broadcast is caught.
        registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // 1. 初始化 wifi、
        wifi = new WifiUtil(this);
        // 2. 打开wifi
        wifi.openWifi();
        // 3. 开始扫描
        wifi.startScan();

    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Balances the registration done in onCreate.
        unregisterReceiver(mWifiReceiver);
    }

    class ViewHolder {
        TextView nameText;
        TextView stateText;
        TextView signalText;
    }

    /**
     * 监听wifi广播
     */
    class WifiBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            // wifi is assigned in onCreate before any broadcast reaches this main-thread callback.
            List<ScanResult> list = wifi.getWifiList(); // 获得扫描到的wifi列表
            // Logs one line per network found; an empty list logs nothing.
            for (int i = 0; i < list.size(); i++) {
                Log.i("我得到的当前WiFi信号打印信息是",list.get(i).SSID);
            }

        }
    }

}

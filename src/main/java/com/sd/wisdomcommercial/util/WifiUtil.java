/*
 * Forwards each call unchanged to a WifiUtils built once in the constructor; scan results are read
 * separately after startScan.
 */
package com.sd.wisdomcommercial.util;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.List;

/**
 * WifiSignalActivity 使用的 wifi 工具, 由 WifiUtils 实现
 */
public class WifiUtil {

	private final WifiUtils mWifiUtils;

	public WifiUtil(Context context) {
		mWifiUtils = new WifiUtils(context);
	}

	public void openWifi() {
		mWifiUtils.WifiOpen();
	}

	public void startScan() {
		mWifiUtils.WifiStartScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiUtils.getScanResults();
	}

}

/*
 * Drives WifiManager to turn wifi on, scan, and join a network. CreateWifiInfo builds a
 * configuration for a given SSID and security type, and addNetwork registers and connects it, so
 * the two are called in that order. SSIDs are wrapped in double quotes throughout, the form
 * WifiManager uses for named networks.
 */
package com.sd.wisdomcommercial.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi 管理: 打开、扫描、连接指定网络
 */
public class WifiUtils {

	/** CreateWifiInfo 的加密方式: 1 无密码, 2 WEP, 3 WPA/WPA2 */
	public static final int TYPE_OPEN = 1;
	public static final int TYPE_WEP = 2;
	public static final int TYPE_WPA = 3;

	private final WifiManager mWifiManager;

	public WifiUtils(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** 打开 wifi */
	public void WifiOpen() {
		// setWifiEnabled only starts the switch, so a scan started right after may still find wifi
		// off.
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/** 开始扫描, 结果由 getScanResults 读取 */
	public void WifiStartScan() {
		mWifiManager.startScan();
	}

	/** 最近一次扫描到的网络, 没有时为空列表 */
	public List<ScanResult> getScanResults() {
		List<ScanResult> results = mWifiManager.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : results;
	}

	/**
	 * 生成网络配置; 已保存的同名网络会先被删除
	 * 
	 * @param type TYPE_OPEN, TYPE_WEP 或 TYPE_WPA
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";

		// Any saved entry under this SSID is removed first, so adding the new configuration does
		// not leave two.
		WifiConfiguration saved = findConfigured(ssid);
		if (saved != null) {
			mWifiManager.removeNetwork(saved.networkId);
		}

		switch (type) {
		case TYPE_OPEN:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case TYPE_WEP:
			// A quoted WEP key is read as ASCII text rather than hex digits.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case TYPE_WPA:
			// Quoting marks the key as a passphrase rather than a 64-digit hex key.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		default:
			throw new IllegalArgumentException("unknown wifi type " + type);
		}
		return config;
	}

	/** 添加网络并连接, 成功返回 true */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		if (netId == -1) {
			return false;
		}
		// Passing true disables other saved networks so that this one is tried; reconnect runs
		// only if enabling succeeded.
		boolean enabled = mWifiManager.enableNetwork(netId, true);
		return enabled && mWifiManager.reconnect();
	}

	private WifiConfiguration findConfigured(String ssid) {
		List<WifiConfiguration> configs;
		try {
			// Listing saved networks can throw SecurityException without the needed permission,
			// which is treated as no saved match.
			configs = mWifiManager.getConfiguredNetworks();
		} catch (SecurityException e) {
			return null;
		}
		if (configs != null) {
			String quoted = "\"" + ssid + "\"";
			for (WifiConfiguration c : configs) {
				if (quoted.equals(c.SSID)) {
					return c;
				}
			}
		}
		return null;
	}

}

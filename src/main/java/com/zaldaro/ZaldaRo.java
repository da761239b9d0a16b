/*
 * Static entry points for the library. N_Init stores the context, starts an HLS server and a
 * status polling thread at most once each, and fixes the player token. N_Release stops both and
 * drops them, so the next N_Init builds fresh ones. N_SetCurrentVG must run before the channel
 * list or EPG calls, which return null while NBPConfig.vgInfo is unset.
 */
package com.zaldaro;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ZaldaRo {
	
	private static Context appContext;
	
	private static HlsServer hlsServer;
	private static StatusPollThread statusReporter;
	
	public static List N_GetChannelList() {
		if (NBPConfig.vgInfo == null) {
			return null;
		}
		return new ChannelListParser().parseChannels(NBPConfig.getXmlUrl());
	}
	
	public static List N_GetEPG(String serviceID) {
		if (NBPConfig.vgInfo == null) {
			return null;
		}
		return EpgParser.loadEpg(serviceID);
	}
	
	public static NBPLibInfo N_GetLibInfo() {
		return NBPConfig.getLibInfo();
	}
	
	public static String N_GetPlayerID() {
		return NBPConfig.token;
	}
	
	public static void N_Init(Context context) {
		appContext = context;
		if (hlsServer == null) {
			hlsServer = new HlsServer(appContext, "HLSServer", 
					NBPConfig.localPort);
		}
		if (!hlsServer.isRunning()) {
			hlsServer.start();
		}
		if (statusReporter == null) {
			statusReporter = new StatusPollThread("StatusThread");
		}
		if (!statusReporter.isRunning()) {
			statusReporter.start();
		}
		// Must run after appContext is stored, since computeDeviceId reads system services through
		// it.
		NBPConfig.token = computeDeviceId();
	}
	
	public static void N_Release() {
		if (hlsServer != null) {
			hlsServer.stopServer();
			hlsServer = null;
		}
		if (statusReporter != null) {
			statusReporter.stopPolling();
			statusReporter = null;
		}
	}
	
	/**
	 * The Integer is unboxed, so a null port throws NullPointerException; the MAC stays unset.
	 */
	public static void N_SetCurrentVG(String ip, Integer port) {
		NBPVGInfo vgInfo = new NBPVGInfo();
		vgInfo.setIPAddr(ip);
		vgInfo.setPort(port);
		NBPConfig.vgInfo = vgInfo;
	}
	
	public static List N_VGDiscovery() {
		List result = new NBPDeviceSearcher().discover();
		// Only a null result triggers the VGProbe fallback; an empty list from the searcher is
		// returned as it is.
		if (result == null) {
			NBPVGInfo vgDevice = new VGProbe().probe();
			if (vgDevice == null) {
				return null;
			}
			result = new ArrayList();
			result.add(vgDevice);
		}
		return result;
	}
	
	private static String computeDeviceId() {
		// The token is computed only when it equals the empty string; any other value, null
		// included, is returned unchanged.
		if (!("".equals(NBPConfig.token))) {
			return NBPConfig.token;
		}
		// Builds "35" plus one digit per Build field, each digit being that field's length mod 10.
		// A 6-character BRAND adds 6 and a 12-character MODEL adds 2, giving 15 characters in all.
		String deviceInfo = 
				new StringBuilder("35")
					.append(Build.BOARD.length() % 10)
					.append(Build.BRAND.length() % 10)
					.append(Build.CPU_ABI.length() % 10)
					.append(Build.DEVICE.length() % 10)
					.append(Build.DISPLAY.length() % 10)
					.append(Build.HOST.length() % 10)
					.append(Build.ID.length() % 10)
					.append(Build.MANUFACTURER.length() % 10)
					.append(Build.MODEL.length() % 10)
					.append(Build.PRODUCT.length() % 10)
					.append(Build.TAGS.length() % 10)
					.append(Build.TYPE.length() % 10)
					.append(Build.USER.length() % 10).toString();
		String imei = 
				((TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String macAddr = 
				((WifiManager)appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// A null IMEI or MAC is concatenated as the text "null".
		String toHash = imei + deviceInfo + macAddr;
		byte[] digest = new byte[12];
		try {
			MessageDigest hash = MessageDigest.getInstance("MD5");
			// Hashes the first toHash.length() bytes of the default-charset encoding, which is all
			// of them when the text is ASCII.
			hash.update(toHash.getBytes(), 0, 
          					toHash.length());
			digest = hash.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String hashStr = "";
		for (int i = 0; i < digest.length; i++) {
			int b = 0xFF & digest[i];
			// Pads each byte to two hex digits: 0x0A gives "0a" and 0xF3 gives "f3".
			if (b <= 0x0F) {
				hashStr += "0";
			}
			hashStr += Integer.toHexString(b);
		}
		// Keeps the first 12 hex digits, which are the first six digest bytes, upper-cases them
		// and caches the result in NBPConfig.token for later calls.
		String result = hashStr.substring(0, 12).toUpperCase();
		NBPConfig.token = result;
		return result;
	}
}

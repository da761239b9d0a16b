/*
 * Static helpers for JSON parsing through one shared Gson, MD5 hashing, network and wifi queries,
 * date strings in DATE_FORMAT, and totalling an order from amount buttons. The date helpers parse
 * strictly and return null, false or "0" on bad input rather than throwing; the JSON helpers
 * likewise return null. computerOrderCount writes each chosen amount back into the Product it
 * returns.
 */
package com.sd.wisdomcommercial.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.view.SelectAmountButton;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Tools {

	/** 日期选择框、getCurrentDate、compareTime、getSystemMill 共用的日期格式 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/** getNetWorkType 的返回值 */
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_MOBILE = 1;
	public static final int NETWORK_OTHER = 2;
	public static final int NETWORK_WIFI = 4;

	/**
	 * Gson instances are thread-safe, so one is shared by all parsing calls.
	 */
	private static final Gson GSON = new Gson();

	/** 没有连接时 WifiInfo 给出的 BSSID */
	private static final String NO_BSSID = "02:00:00:00:00:00";

	public static void tosat(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把 JSON 数组解析成列表, type 如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType(),
	 * 得到的是 ArrayList&lt;X&gt;
	 * 
	 * @return 空内容或格式错误时返回 null
	 */
	public static <T> T parseFromJsons(String json, Type type) {
		// Whitespace-only text counts as empty, so "  " returns null without reaching Gson.
		if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
			return null;
		}
		try {
			return GSON.fromJson(json, type);
		} catch (Exception e) {
			Logs.i("Tools", "parseFromJsons: " + e);
			return null;
		}
	}

	/**
	 * 把 JSON 对象解析成 cls
	 * 
	 * @return 空内容或格式错误时返回 null
	 */
	public static <T> T getBean(String json, Class<T> cls) {
		if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
			return null;
		}
		try {
			return GSON.fromJson(json, cls);
		} catch (Exception e) {
			Logs.i("Tools", "getBean: " + e);
			return null;
		}
	}

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}

	/** 32 位小写 MD5 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes("UTF-8") fixes which bytes are hashed, regardless of the device's default
			// charset.
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives 0–255 and %02x pads it: a byte of -1 becomes "ff" and 10 becomes
				// "0a", so 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to support MD5 and UTF-8, so neither catch is expected
			// to run.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 屏幕高度(像素) */
	public static int computerScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network can be active but not yet connected, so both conditions must hold.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型: 0 无网络, 1 手机网络, 2 其他网络, 4 wi-fi
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NETWORK_MOBILE;
		default:
			return NETWORK_OTHER;
		}
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static WifiInfo wifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}

	/**
	 * 当前连接的无线接入点的 MAC(BSSID), 去掉 ":"; 没有连接时返回 ""
	 */
	public static String getMACAddress(Context context) {
		WifiInfo info = wifiInfo(context);
		String bssid = info == null ? null : info.getBSSID();
		// A null BSSID and the placeholder both mean no access point, so both give "".
		if (bssid == null || NO_BSSID.equals(bssid)) {
			return "";
		}
		// For example, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
		return bssid.replace(":", "");
	}

	/** 当前连接的 wifi 名称(SSID, 不带引号); 没有连接时返回 "" */
	public static String getAPSSID(Context context) {
		WifiInfo info = wifiInfo(context);
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return "";
		}
		// The length check keeps a lone quote character from reaching substring(1, 0), which would
		// throw.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** 本机在 wifi 中的 IP 地址; 没有时返回 null */
	public static String getIP(Context context) {
		WifiInfo info = wifiInfo(context);
		// A missing WifiInfo becomes 0, the same value reported when no address is assigned.
		int ip = info == null ? 0 : info.getIpAddress();
		if (ip == 0) {
			return null;
		}
		// The int holds the address low byte first, so 0x0101A8C0 yields 192.168.1.1.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/** 本机号码, 读不到时返回 "" */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 今天的日期, 格式 DATE_FORMAT */
	public static String getCurrentDate() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 选择的日期是否不早于 now(同一天算作可以)
	 * 
	 * @return 任一日期为空或格式不对时返回 false
	 */
	public static boolean compareTime(String now, String picked) {
		Date base = parseDate(now);
		Date date = parseDate(picked);
		// Only the day is compared, and !before makes an equal date count as not earlier.
		return base != null && date != null && !date.before(base);
	}

	/** 日期(DATE_FORMAT)当天零点的毫秒数; 格式不对时返回 "0" */
	public static String getSystemMill(String date) {
		Date d = parseDate(date);
		// Midnight is taken in the device's default time zone, so the same string gives different
		// millis in different zones.
		return String.valueOf(d == null ? 0L : d.getTime());
	}

	private static Date parseDate(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		// SimpleDateFormat is not thread-safe, so each call builds its own.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		// Strict parsing rejects a month of 13 or a day of 32 instead of rolling them into later
		// dates.
		format.setLenient(false);
		try {
			return format.parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 统计下单的商品: layout 的第 i 个子控件是 products 第 i 个商品的 SelectAmountButton,
	 * 已展开且数量大于 0 的商品设置数量后返回。
	 */
	public static ArrayList<Product> computerOrderCount(LinearLayout layout, ArrayList<Product> products) {
		ArrayList<Product> ordered = new ArrayList<Product>();
		if (layout == null || products == null) {
			return ordered;
		}
		// Child i pairs with product i; any children or products beyond the shorter list are
		// ignored.
		int count = Math.min(layout.getChildCount(), products.size());
		for (int i = 0; i < count; i++) {
			View child = layout.getChildAt(i);
			// A skipped child still uses up its index, so the pairing with products never shifts.
			if (!(child instanceof SelectAmountButton)) {
				continue;
			}
			SelectAmountButton button = (SelectAmountButton) child;
			// Only expanded buttons count, whatever number their text holds.
			if (button.getmButtonLayout().getVisibility() != View.VISIBLE) {
				continue;
			}
			String amount = button.getmAmountTextView().getText().toString().trim();
			int n;
			// Blank or non-numeric text skips the product instead of failing the whole count.
			try {
				n = Integer.parseInt(amount);
			} catch (NumberFormatException e) {
				continue;
			}
			if (n > 0) {
				Product product = products.get(i);
				// The product in the caller's list is changed in place: for visible amounts "2",
				// "0" and "x", only the first product is returned, with amount "2".
				product.setAmount(String.valueOf(n));
				ordered.add(product);
			}
		}
		return ordered;
	}

}

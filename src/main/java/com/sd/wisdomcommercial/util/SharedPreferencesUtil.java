/*
 * Keeps one static preferences handle, set by init, that every static read and write goes through;
 * calls made before init throw IllegalStateException.
 */
package com.sd.wisdomcommercial.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局配置(登录信息、当前页签等)的读写。使用前由 JkbApplication 调用 init。
 */
public class SharedPreferencesUtil {

	public static final String PREFS_NAME = "jkb_config";

	private static SharedPreferences sp;

	public static void init(Context context) {
		// The application context keeps the static handle from holding on to an Activity.
		sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences sp() {
		if (sp == null) {
			throw new IllegalStateException("SharedPreferencesUtil.init(Context) has not been called");
		}
		return sp;
	}

	/** 没有保存过的键返回 "" */
	public static String getString(String key) {
		String value = sp().getString(key, "");
		return value == null ? "" : value;
	}

	/** value 为 null 时删除该键 */
	public static void saveString(String key, String value) {
		// commit writes synchronously and returns whether it succeeded; that result is not passed
		// on.
		sp().edit().putString(key, value).commit();
	}

	/** 没有保存过的键返回 false */
	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static void saveBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

}

/*
 * Wraps android.util.Log.i behind the debug-build check.
 */
package com.sd.wisdomcommercial.util;

import android.util.Log;

import com.sd.wisdomcommercial.BuildConfig;

/**
 * 日志工具, 只在调试版本中输出
 */
public class Logs {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf logs a null message as "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

}

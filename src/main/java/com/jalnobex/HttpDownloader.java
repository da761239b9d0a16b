package com.jalnobex;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls with a time limit. Each call runs one HttpRequestThread and waits for it;
 * after the limit the call gives up and the thread is left to finish on its own.
 */
public final class HttpDownloader {

	private HttpDownloader() {
	}

	/**
	 * GET: the body of a 200 answer, or null on any other status, failure or timeout.
	 */
	public static byte[] download(String url, int timeoutMs) {
		// a HashMap, because a failed request stores null values
		Map resultMap = Collections.synchronizedMap(new HashMap());
		new HttpRequestThread(url, resultMap).start();
		if (!finished(resultMap, timeoutMs)
				|| !Integer.valueOf(HttpURLConnection.HTTP_OK).equals(resultMap.get("HTTP_STATUS_CODE"))) {
			return null;
		}
		return (byte[]) resultMap.get("DOGET_KEY_INPUTSTREAM");
	}

	/**
	 * POST of body: the body of a 200 answer, or null on any other status, failure or timeout.
	 */
	public static byte[] post(String url, byte[] body, int timeoutMs) {
		Map resultMap = Collections.synchronizedMap(new HashMap());
		new HttpRequestThread(url, body, resultMap).start();
		if (!finished(resultMap, timeoutMs)) {
			return null;
		}
		return (byte[]) resultMap.get("DOPOST_KEY_RETURNBYTES");
	}

	/**
	 * True when the request ended as "SUCCESS" within timeoutMs.
	 */
	private static boolean finished(Map resultMap, int timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!resultMap.containsKey("HTTP_FINISHED")) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return "SUCCESS".equals(resultMap.get("HTTP_FINISHED"));
	}
}

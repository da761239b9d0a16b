package com.jalnobex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class SegmentCodec {

	private SegmentCodec() {
	}

	/**
	 * The leading run of digits as a number, 0 if there is none: "10.000," gives 10,
	 * "00000123" gives 123.
	 */
	public static int parseNumber(String text) {
		if (text == null) {
			return 0;
		}
		String s = text.trim();
		int end = 0;
		while (end < s.length() && s.charAt(end) >= '0' && s.charAt(end) <= '9') {
			end++;
		}
		try {
			return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A value as it goes into a form body (application/x-www-form-urlencoded, UTF-8).
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

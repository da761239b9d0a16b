package com.sd.wisdomcommercial.afinal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数, 以表单(application/x-www-form-urlencoded)的形式发送。
 * 键或值为 null 的参数不会被加入。
 */
public class AjaxParams {

	/**
	 * Keeps fields in the order they were first put. Putting an existing key again replaces its
	 * value but keeps its place.
	 */
	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

	public AjaxParams() {
	}

	public AjaxParams(String key, String value) {
		put(key, value);
	}

	public void put(String key, String value) {
		// Fields with a null key or value are dropped, so callers can pass optional fields without
		// checking them.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * UTF-8 编码后的 key1=value1&key2=value2
	 */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				// Each pair after the first is preceded by an ampersand. For example, a=1 followed
				// by b="x y" gives a=1&b=x+y.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only satisfies the checked
			// exception.
			throw new AfinalException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getParamString();
	}

}

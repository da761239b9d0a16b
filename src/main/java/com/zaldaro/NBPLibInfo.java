/*
 * Immutable version and date strings, built only inside this package and readable by anyone.
 */
package com.zaldaro;

public class NBPLibInfo {
	private final String version;
	private final String date;

	NBPLibInfo(String version, String date) {
		this.version = version;
		this.date = date;
	}

	public String getVersion() {
		return version;
	}

	public String getDate() {
		return date;
	}
}

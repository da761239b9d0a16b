/*
 * Bean with a no-argument constructor and three string settings. The accessors for
 * merchant_file_http are named getMeichant_file_http and setMeichant_file_http, so callers must
 * use those names.
 */
package com.sd.wisdomcommercial.entiy;

public class SystemParams {
	private String app_android_url;
	private String app_android_version;
	private String merchant_file_http;

	public SystemParams() {
		super();
	}

	public String getApp_android_version() {
		return app_android_version;
	}

	public void setApp_android_version(String app_android_version) {
		this.app_android_version = app_android_version;
	}

	public String getMeichant_file_http() {
		return merchant_file_http;
	}

	public void setMeichant_file_http(String merchant_file_http) {
		this.merchant_file_http = merchant_file_http;
	}

	public String getApp_android_url() {
		return app_android_url;
	}

	public void setApp_android_url(String app_android_url) {
		this.app_android_url = app_android_url;
	}

}

/*
 * Holds one channel's data, which is set through the protected setters. On read, it resolves
 * relative play and logo paths against NBPConfig.getBaseUrl(). Resolution writes the absolute URL
 * back into the field, so it happens only once.
 */
package com.zaldaro;

import com.jalnobex.HttpDownloader;

public class NBPChannelInfo {
	
	private String playUrl;
	private NBPAuthType authType;
	private String serviceID;
	private String serviceName;
	private String logoUrl;
	
	public NBPAuthType getCryptType() {
		return authType;
	}
	
	public byte[] getLogoData() {
		byte[] dataBuf = null;
		if (logoUrl != null && !("".equals(logoUrl))) {
			// This check is case-insensitive, unlike the one in getPlayUrl; a path such as
			// logo.png becomes the base URL plus "/logo.png".
			if (!(logoUrl.toLowerCase().startsWith("http://"))) {
				logoUrl = NBPConfig.getBaseUrl() + "/" + logoUrl;
			}
			dataBuf = HttpDownloader.download(logoUrl, 1000);
			// An empty download is reported as null, so callers need to test only for null.
			if (dataBuf == null || dataBuf.length == 0) {
				dataBuf = null;
				return dataBuf;
			}
			return dataBuf;
		}
		return null;
	}
	
	public String getPlayUrl() {
		// A null or empty value is returned unchanged rather than resolved.
		if (playUrl == null || "".equals(playUrl)) {
			return playUrl;
		}
		if (!(playUrl.startsWith("http://"))) {
			playUrl = NBPConfig.getBaseUrl() + "/" + playUrl;
		}
		return playUrl;
	}
	
	public String getServiceID() {
		return serviceID;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	protected void setAuthType(NBPAuthType authType) {
		this.authType = authType;
	}
	
	protected void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	
	protected void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	
	protected void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}
	
	protected void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}

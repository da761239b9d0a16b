/*
 * Holds process-wide static state shared by the searcher, status poll thread and video view: the
 * found gateway, local proxy port, token and per-service maps of auth types, URLs and stream
 * states. The URL helpers dereference vgInfo, so it must be set first.
 */
package com.zaldaro;

import java.util.HashMap;
import java.util.Map;

public final class NBPConfig {
	protected static NBPVGInfo vgInfo = null;
	protected static int localPort = 1199;
	protected static String token = "";
	protected static Map authTypes = new HashMap();
	protected static Map serviceUrls = new HashMap();
	protected static Map serviceStatus = new HashMap();
	
	protected static String getBaseUrl() {
		return "http://" + vgInfo.getIPAddr() + ":" + vgInfo.getPort();
	}
	
	protected static String getXmlUrl() {
		return (getBaseUrl() + "/x.xml");
	}
	
	protected static String getStatusUrl() {
		return (getBaseUrl() + "/status.xml");
	}
	
	protected static NBPLibInfo getLibInfo() {
		return new NBPLibInfo("2.1.1", "Sep 23,2015");
	}
}

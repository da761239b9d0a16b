package com.zaldaro;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.jalnobex.HttpDownloader;

import org.xmlpull.v1.XmlPullParser;

public class NBPVGInfo {
	
	private String ipAddr;
	private String macAddr;
	private int port;
	
	private String parseDevId() {
		byte[] data = HttpDownloader.download("http://" + ipAddr + ":" + port + "/version.xml", 5000);
		if (data == null) {
			return null;
		}
		InputStream inputStream = new ByteArrayInputStream(data);
		return parseXml(inputStream);
	}
	
	private String parseXml(InputStream inputStream) {
		String devId = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int step = parser.getEventType();
			// Parsing stops at the first devinfo start tag even if that tag lacks devid. Null
			// comes back when no such tag exists, when the attribute is absent, or when parsing
			// throws, since the catch below discards the error.
			while (step != XmlPullParser.END_DOCUMENT) {
				switch (step) {
				case XmlPullParser.START_TAG:
					if ("devinfo".equals(parser.getName())) {
						devId = parser.getAttributeValue(null, "devid");
						return devId;
					}
					break;
				}
				step = parser.next();
			}
		} catch (Exception e) {
		}
		return devId;
	}
	
	public String getDevID() {
		return parseDevId();
	}
	
	public String getIPAddr() {
		return ipAddr;
	}
	
	public String getMACAddr() {
		return macAddr;
	}
	
	public int getPort() {
		return port;
	}
	
	protected void setIPAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}
	
	protected void setMACAddr(String macAddr) {
		this.macAddr = macAddr;
	}
	
	protected void setPort(int port) {
		this.port = port;
	}
}

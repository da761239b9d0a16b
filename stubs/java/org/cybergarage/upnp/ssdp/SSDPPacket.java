// Stand-in for CyberLink UPnP's org.cybergarage.upnp.ssdp.SSDPPacket: the text of one SSDP message.
package org.cybergarage.upnp.ssdp;

public class SSDPPacket {
	private final String data;

	public SSDPPacket(String data) {
		this.data = data;
	}

	/**
	 * The value of header name (case-insensitive), or "" if absent.
	 */
	public String getHeader(String name) {
		for (String line : data.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return "";
	}
}

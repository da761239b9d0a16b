// Stand-in for CyberLink UPnP's org.cybergarage.upnp.device.SearchResponseListener.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
	void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}

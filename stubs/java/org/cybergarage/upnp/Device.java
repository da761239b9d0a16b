// Stand-in for CyberLink UPnP's org.cybergarage.upnp.Device: a root device read from its description URL.
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Device {
	private final String deviceType;
	private final ServiceList serviceList = new ServiceList();

	private Device(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Reads the device description at location (the LOCATION of a search response), or null.
	 */
	static Device load(String location) {
		Document description = UPnPHttp.get(location);
		if (description == null) {
			return null;
		}
		NodeList devices = description.getElementsByTagNameNS("*", "device");
		if (devices.getLength() == 0) {
			return null;
		}
		Element root = (Element) devices.item(0);
		Device device = new Device(UPnPHttp.text(root, "deviceType"));
		// Every service element anywhere under the first device is taken, those of embedded
		// devices too, whereas CyberLink's getServiceList holds only the device's own services.
		NodeList services = root.getElementsByTagNameNS("*", "service");
		for (int i = 0; i < services.getLength(); i++) {
			Element service = (Element) services.item(i);
			Node node = new Node("service");
			node.setNode("serviceType", UPnPHttp.text(service, "serviceType"));
			node.setNode("SCPDURL", UPnPHttp.resolve(location, UPnPHttp.text(service, "SCPDURL")));
			node.setNode("controlURL", UPnPHttp.resolve(location, UPnPHttp.text(service, "controlURL")));
			device.serviceList.add(new Service(node));
		}
		return device;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public ServiceList getServiceList() {
		return serviceList;
	}
}

// Stand-in for CyberLink UPnP's org.cybergarage.upnp.Service: one service of a device, with its actions read from its SCPD.
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Service {
	private final Node serviceNode;

	Service(Node serviceNode) {
		this.serviceNode = serviceNode;
	}

	public Node getServiceNode() {
		return serviceNode;
	}

	/**
	 * The action called name if the service description (SCPD) lists it, otherwise null.
	 */
	public Action getAction(String name) {
		Document scpd = UPnPHttp.get(serviceNode.getNodeValue("SCPDURL"));
		if (scpd == null) {
			return null;
		}
		NodeList actions = scpd.getElementsByTagNameNS("*", "action");
		for (int i = 0; i < actions.getLength(); i++) {
			if (name.equals(UPnPHttp.text((Element) actions.item(i), "name"))) {
				Action action = new Action(serviceNode);
				action.setName(name);
				return action;
			}
		}
		return null;
	}
}

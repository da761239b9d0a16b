// Stand-in for CyberLink UPnP's org.cybergarage.upnp.Action: posts a SOAP control request without input arguments.
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Action {
	private final Node serviceNode;
	private String name;
	private final ArgumentList outputArguments = new ArgumentList();

	public Action(Node serviceNode) {
		this.serviceNode = serviceNode;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sends the action to the service's control URL. On success the elements of the
	 * "<name>Response" element become the output arguments and true is returned.
	 */
	public boolean postControlAction() {
		outputArguments.clear();
		String serviceType = serviceNode.getNodeValue("serviceType");
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
			+ "<s:Body><u:" + name + " xmlns:u=\"" + serviceType + "\"/></s:Body></s:Envelope>";
		Document answer = UPnPHttp.post(serviceNode.getNodeValue("controlURL"),
			serviceType + "#" + name, body);
		if (answer == null) {
			return false;
		}
		NodeList responses = answer.getElementsByTagNameNS("*", name + "Response");
		if (responses.getLength() == 0) {
			return false;
		}
		NodeList children = responses.item(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Element argument = (Element) children.item(i);
				outputArguments.add(new Argument(argument.getLocalName(), argument.getTextContent().trim()));
			}
		}
		return true;
	}

	public ArgumentList getOutputArgumentList() {
		return outputArguments;
	}
}

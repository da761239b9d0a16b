// Stand-in for CyberLink UPnP's org.cybergarage.xml.Node: an element with the text values of its child elements.
package org.cybergarage.xml;

import java.util.HashMap;
import java.util.Map;

public class Node {
	private final String name;
	private final Map<String, String> values = new HashMap<String, String>();

	public Node(String name) {
		this.name = name;
	}

	/**
	 * The text of the child element name, or "" if there is none.
	 */
	public String getNodeValue(String name) {
		String value = values.get(name);
		return value == null ? "" : value;
	}

	public void setNode(String name, String value) {
		values.put(name, value);
	}
}

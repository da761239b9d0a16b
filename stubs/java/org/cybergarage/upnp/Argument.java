// Stand-in for CyberLink UPnP's org.cybergarage.upnp.Argument: one named value of an action.
package org.cybergarage.upnp;

public class Argument {
	private final String name;
	private final String value;

	public Argument(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

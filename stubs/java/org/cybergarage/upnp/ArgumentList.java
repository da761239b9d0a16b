// Stand-in for CyberLink UPnP's org.cybergarage.upnp.ArgumentList.
package org.cybergarage.upnp;

import java.util.ArrayList;

public class ArgumentList extends ArrayList<Argument> {

	/**
	 * The first argument called name, or null.
	 */
	public Argument getArgument(String name) {
		for (Argument argument : this) {
			if (argument.getName().equals(name)) {
				return argument;
			}
		}
		return null;
	}
}

// Stand-in for CyberLink UPnP's org.cybergarage.upnp.ServiceList.
package org.cybergarage.upnp;

import java.util.ArrayList;

public class ServiceList extends ArrayList<Service> {
}

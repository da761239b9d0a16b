/*
 * Finds a gateway on the local network over UPnP. discover creates a control point, registers
 * itself as listener, has a DiscoveryRunner start the search on another thread, then polls
 * foundDevice every 50 ms for up to five seconds. deviceAdded, called back by the control point,
 * queries each service of a matching device with a control action and publishes the first usable
 * address, port and MAC through foundDevice. discover then detaches and stops the control point
 * and returns a one-element list, or null on timeout.
 */
package com.zaldaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.ServiceList;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public final class NBPDeviceSearcher implements DeviceChangeListener, 
		SearchResponseListener {
	/**
	 * Set by discover and read by DiscoveryRunner on its thread; discover nulls it after stopping,
	 * so a runner that starts late skips the search.
	 */
	ControlPoint controlPoint;
	/**
	 * volatile so the value written by deviceAdded is seen by discover's polling loop on another
	 * thread.
	 */
	private volatile NBPVGInfo foundDevice = null;
	
	/**
	 * Returns an empty string when the argument is absent; callers still check the value for null
	 * as well as empty.
	 */
	private static String getArgumentValue(ArgumentList arguments, String key) {
		String value = "";
		Argument arg = arguments.getArgument(key);
		if (arg != null) {
			value = arg.getValue();
		}
		return value;
	}
	
	private static boolean isNullOrEmpty(List list) {
		return list == null 
			|| list.isEmpty() || list.size() <= 0;
	}
	
	protected NBPDeviceSearcher() {
		
	}
	
	/**
	 * Blocks the caller for up to about five seconds and returns as soon as foundDevice is set. An
	 * interrupt during sleep is printed and polling continues until the deadline.
	 */
	protected final List discover() {
		controlPoint = new ControlPoint();
		controlPoint.addDeviceChangeListener(this);
		controlPoint.addSearchResponseListener(this);
		new Thread(new DiscoveryRunner(this)).start();
		// Start time for the 5 * 1000 ms limit: started at t, the loop gives up on the first check
		// at or after t + 5000.
		long millis = System.currentTimeMillis();
		NBPVGInfo device = null;
		while (true ) {
			if (foundDevice != null) {
				device = foundDevice;
				break;
			} else if ((System.currentTimeMillis() - millis) < 5 * 1000) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		
		// Listeners are removed before stopping so later device notifications no longer reach this
		// searcher. foundDevice is not cleared, so another discover on the same instance returns
		// the earlier device at once.
		if (controlPoint != null) {
			controlPoint.removeDeviceChangeListener(this);
			controlPoint.removeSearchResponseListener(this);
			controlPoint.stop();
			controlPoint = null;
		}
		
		// null rather than an empty list signals that nothing was found in time.
		List foundDevices = null;
		if (device != null) {
			foundDevices = new ArrayList();
			foundDevices.add(device);
		}
		return foundDevices;
	}

	@Override
	public final void deviceAdded(Device device) {
		if (device == null) return;
		String deviceType = device.getDeviceType();
		// Only this exact device type, compared ignoring case, is queried; other devices are
		// ignored.
		if ("urn:nstv:device:nbpvg:1306.1316".equalsIgnoreCase(deviceType)) {
			ServiceList serviceList = device.getServiceList();
			if (isNullOrEmpty(serviceList)) return;
			Iterator iterator = serviceList.iterator();
			while (iterator.hasNext()) {
				Service service = (Service) iterator.next();
				if (service == null) continue;
				Action action = service.getAction("UPnP_Action");
				ArgumentList arguments = null;
				// When the service does not describe the action, one is built on the service node
				// under that name so it can still be posted.
				if (action == null) {
					action = new Action(service.getServiceNode());
					action.setName("UPnP_Action");
					if (action.postControlAction()) arguments = action.getOutputArgumentList();
				} else {
					if (action.postControlAction()) {
						arguments = action.getOutputArgumentList();
					}
				}
				
				// arguments stays null when posting fails, so that service is skipped.
				if (isNullOrEmpty(arguments)) continue;
				final String portStr = getArgumentValue(arguments, "port");
				// The pattern admits an optional sign and digits only; parseInt still guards
				// overflow, e.g. 99999999999 passes the pattern, throws and the service is
				// skipped.
				if (portStr == null || portStr.isEmpty() 
						|| !Pattern.compile("^[-\\+]?[\\d]+$").matcher(portStr).matches())
					continue;
				int port = 0;
				try {
					port = Integer.parseInt(portStr);
				} catch (NumberFormatException e) {
					continue;
				}

				final String ipAddr = getArgumentValue(arguments, "ipaddr");
				// Each of the four dotted octets must be 0 to 255; an octet of 256 matches no
				// branch and the service is skipped.
				if (ipAddr == null || ipAddr.isEmpty()
						|| !ipAddr.matches("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$"))
					continue;
				// The MAC value is not validated and may be empty.
				String macAddr = getArgumentValue(arguments, "mac");
				// Each accepted service overwrites foundDevice, so with several services the last
				// one wins unless discover has already read it.
				// Published only once its fields are set, so discover never sees a half-filled one.
				NBPVGInfo vgInfo = new NBPVGInfo();
				vgInfo.setIPAddr(ipAddr);
				vgInfo.setPort(port);
				vgInfo.setMACAddr(macAddr);
				foundDevice = vgInfo;
			}
		}
	}

	@Override
	public final void deviceRemoved(Device device) {
		
	}

	@Override
	public final void deviceSearchResponseReceived(SSDPPacket response) {

	}
}

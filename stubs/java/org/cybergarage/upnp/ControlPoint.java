// Stand-in for CyberLink UPnP's org.cybergarage.upnp.ControlPoint: its search goes by unicast to a loopback address, never by multicast.
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * start sends one M-SEARCH to the "host:port" of the system property
 * "org.cybergarage.upnp.search.address", which must be a loopback address; without it nothing
 * is sent. Every answer until stop goes to the search listeners, and the device its LOCATION
 * describes to the device listeners.
 */
public class ControlPoint {
	public static final String SEARCH_ADDRESS = "org.cybergarage.upnp.search.address";

	private final List<DeviceChangeListener> deviceListeners = new CopyOnWriteArrayList<DeviceChangeListener>();
	private final List<SearchResponseListener> searchListeners = new CopyOnWriteArrayList<SearchResponseListener>();
	private DatagramSocket socket;

	public void addDeviceChangeListener(DeviceChangeListener listener) {
		deviceListeners.add(listener);
	}

	public void removeDeviceChangeListener(DeviceChangeListener listener) {
		deviceListeners.remove(listener);
	}

	public void addSearchResponseListener(SearchResponseListener listener) {
		searchListeners.add(listener);
	}

	public void removeSearchResponseListener(SearchResponseListener listener) {
		searchListeners.remove(listener);
	}

	/**
	 * Returns false when there is no loopback search address or the search cannot be sent.
	 */
	public synchronized boolean start(String target) {
		String address = System.getProperty(SEARCH_ADDRESS, "");
		int colon = address.lastIndexOf(':');
		if (colon <= 0 || socket != null) {
			return false;
		}
		try {
			InetAddress host = InetAddress.getByName(address.substring(0, colon));
			int port = Integer.parseInt(address.substring(colon + 1));
			if (!host.isLoopbackAddress()) {
				return false;
			}
			byte[] search = ("M-SEARCH * HTTP/1.1\r\n"
				+ "HOST: 239.255.255.250:1900\r\n"
				+ "MAN: \"ssdp:discover\"\r\n"
				+ "MX: 3\r\n"
				+ "ST: " + target + "\r\n\r\n").getBytes("UTF-8");
			socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			socket.send(new DatagramPacket(search, search.length, host, port));
		} catch (Exception e) {
			stop();
			return false;
		}
		final DatagramSocket receiving = socket;
		new Thread("ControlPoint") {
			@Override
			public void run() {
				receive(receiving);
			}
		}.start();
		return true;
	}

	public synchronized boolean stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
		return true;
	}

	private void receive(DatagramSocket receiving) {
		byte[] buffer = new byte[2048];
		while (!receiving.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				receiving.receive(packet);
			} catch (IOException e) {
				return;
			}
			SSDPPacket answer = new SSDPPacket(new String(packet.getData(), 0, packet.getLength()));
			for (SearchResponseListener listener : searchListeners) {
				listener.deviceSearchResponseReceived(answer);
			}
			Device device = Device.load(answer.getHeader("LOCATION"));
			if (device != null) {
				for (DeviceChangeListener listener : deviceListeners) {
					listener.deviceAdded(device);
				}
			}
		}
	}
}

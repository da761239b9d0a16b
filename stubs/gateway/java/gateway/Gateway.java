// Stand-in for the video gateway device (NBP VG) that com.zaldaro talks to: SSDP answer, UPnP control, XML files, logos, live HLS with encrypted segments and key, auth and binding.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * One gateway on loopback: HTTP on an ephemeral port and an SSDP responder on another. It
 * carries three channels: 1001 plain, 1002 COMMON (ChaCha20) and 1003 USER_AUTH (AES-128), and
 * one account "zhangsan" / "123456" that may bind two players.
 */
public final class Gateway {
	public static final String DEVICE_TYPE = "urn:nstv:device:nbpvg:1306.1316";
	static final String SERVICE_TYPE = "urn:nstv:service:nbpvg:1";
	static final int ACCOUNT_PLAYERS = 2;

	public final String devId = "NBPVG1316-0001";
	public final String mac = "00:16:1c:0a:13:16";

	private final Map<String, LiveStream> channels = new LinkedHashMap<String, LiveStream>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Set<String>> bindings = new HashMap<String, Set<String>>();
	/** Handed out with every allowed status answer; segment keys are the key files XOR this. */
	private final byte[] mask = new byte[16];

	private volatile boolean locked = true;
	private volatile boolean kicked = false;
	private volatile boolean searching = false;

	private HttpServer http;
	private DatagramSocket ssdp;

	private Gateway() {
		new SecureRandom().nextBytes(mask);
		long start = System.currentTimeMillis();
		add(new LiveStream("1001", "CCTV-1 综合", 0, null, start,
			"19:00:00", "19:30:00", "新闻联播", "19:38:00", "19:55:00", "焦点访谈"));
		add(new LiveStream("1002", "CCTV-5 体育", 1, "CHACHA", start,
			"19:30:00", "21:30:00", "足球之夜", "21:30:00", "22:00:00", "体育新闻"));
		add(new LiveStream("1003", "CHC 电影", 2, "AES-128", start,
			"20:00:00", "22:00:00", "卧虎藏龙", "22:00:00", "23:50:00", "霸王别姬"));
		accounts.put("zhangsan", "123456");
	}

	private void add(LiveStream channel) {
		channels.put(channel.id, channel);
	}

	/**
	 * Starts a gateway on 127.0.0.1 (both ports ephemeral).
	 */
	public static Gateway start() throws IOException {
		final Gateway gateway = new Gateway();
		gateway.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.http.createContext("/", exchange -> gateway.handle(exchange));
		gateway.http.setExecutor(Executors.newCachedThreadPool());
		gateway.http.start();
		gateway.ssdp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread responder = new Thread(() -> gateway.answerSearches(), "gateway-ssdp");
		responder.setDaemon(true);
		responder.start();
		return gateway;
	}

	public void stop() {
		ssdp.close();
		http.stop(0);
	}

	/** The HTTP port. */
	public int port() {
		return http.getAddress().getPort();
	}

	/** Where SSDP searches go, as "127.0.0.1:port". */
	public String searchAddress() {
		return "127.0.0.1:" + ssdp.getLocalPort();
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setKicked(boolean kicked) {
		this.kicked = kicked;
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
	}

	/**
	 * msgtype: 0 fine, 1/2 incorrect card, 3 no card, 4 card of another operator, 9 no entitlement.
	 * seqtype: 0 no segments, 1 normal, 2 buffering.
	 */
	public void setChannelState(String id, int msgType, int seqType) {
		channels.get(id).msgType = msgType;
		channels.get(id).seqType = seqType;
	}

	public LiveStream channel(String id) {
		return channels.get(id);
	}

	public synchronized boolean isBound(String user, String player) {
		return bindings.containsKey(user) && bindings.get(user).contains(player);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean post = "POST".equals(exchange.getRequestMethod());
		byte[] body = null;
		String type = "text/xml; charset=utf-8";
		if (post) {
			Map<String, String> form = form(exchange.getRequestBody());
			type = "text/plain; charset=utf-8";
			if (path.equals("/auth/status")) {
				body = authStatus(form).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/auth/bind")) {
				body = bind(form).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/upnp/control")) {
				type = "text/xml; charset=utf-8";
				String answer = control(exchange.getRequestHeaders().getFirst("SOAPACTION"));
				body = answer == null ? null : xml(answer);
			}
		} else if (path.equals("/version.xml")) {
			body = xml("<version><devinfo devid=\"" + devId + "\" model=\"NBP-VG1316\" swver=\"2.1\"/></version>");
		} else if (path.equals("/status.xml")) {
			body = xml(statusXml());
		} else if (path.equals("/x.xml")) {
			body = xml(channelsXml());
		} else if (path.startsWith("/epg/") && path.endsWith(".xml")) {
			LiveStream channel = channels.get(path.substring(5, path.length() - 4));
			body = channel == null ? null : xml(epgXml(channel));
		} else if (path.startsWith("/logo/") && path.endsWith(".png")) {
			LiveStream channel = channels.get(path.substring(6, path.length() - 4));
			type = "image/png";
			body = channel == null ? null : logo(channel);
		} else if (path.startsWith("/live/")) {
			String[] parts = path.split("/");
			LiveStream channel = parts.length == 4 ? channels.get(parts[2]) : null;
			if (channel != null) {
				type = parts[3].endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream";
				body = channel.file(parts[3], System.currentTimeMillis(), mask);
			}
		} else if (path.equals("/upnp/device.xml")) {
			body = xml(deviceXml());
		} else if (path.equals("/upnp/scpd.xml")) {
			body = xml("<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
				+ "<actionList><action><name>UPnP_Action</name></action></actionList></scpd>");
		}
		if (body == null) {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
		}
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static byte[] xml(String content) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + content + "\n").getBytes(StandardCharsets.UTF_8);
	}

	private String statusXml() {
		StringBuilder xml = new StringBuilder("<vgstatus>\n<vstatus locked=\"").append(locked ? 1 : 0)
			.append("\" kicked=\"").append(kicked ? 1 : 0)
			.append("\" search=\"").append(searching ? 1 : 0).append("\"/>\n");
		for (LiveStream channel : channels.values()) {
			// mediatype: auth mode in the high nibble, media type (1 video) in the low one
			xml.append("<status channel=\"").append(channel.id)
				.append("\" msgtype=\"").append(channel.msgType)
				.append("\" seqtype=\"").append(channel.seqType)
				.append("\" mediatype=\"").append(channel.authMode * 16 + 1).append("\"/>\n");
		}
		return xml.append("</vgstatus>").toString();
	}

	private String channelsXml() {
		StringBuilder xml = new StringBuilder("<items>\n");
		for (LiveStream channel : channels.values()) {
			xml.append("<item serviceid=\"").append(channel.id)
				.append("\" servicename=\"").append(channel.name)
				.append("\" link=\"live/").append(channel.id).append("/index.m3u8")
				.append("\" cover=\"logo/").append(channel.id).append(".png\"/>\n");
		}
		return xml.append("</items>").toString();
	}

	private static String epgXml(LiveStream channel) {
		StringBuilder xml = new StringBuilder("<epg service=\"").append(channel.id).append("\">\n<programs date=\"")
			.append(LocalDate.now()).append("\">\n");
		for (int i = 0; i + 2 < channel.programmes.length; i += 3) {
			xml.append("<program starttime=\"").append(channel.programmes[i])
				.append("\" endtime=\"").append(channel.programmes[i + 1])
				.append("\" title=\"").append(channel.programmes[i + 2]).append("\"/>\n");
		}
		return xml.append("</programs>\n</epg>").toString();
	}

	/** A 32x32 square in a colour of its own for each channel. */
	private static byte[] logo(LiveStream channel) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(Integer.parseInt(channel.id) % 7 / 7f, 0.8f, 0.9f);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/**
	 * Answer: the code on the first line, and the key mask in hex on the second when it is 0.
	 * -1: no such encrypted service; -51: no such account; 3: wrong password; -54: player not bound.
	 */
	private synchronized String authStatus(Map<String, String> form) {
		LiveStream channel = channels.get(form.get("service"));
		if (channel == null || channel.authMode == 0) {
			return "-1";
		}
		if (channel.authMode == 2) {
			String user = form.get("user");
			if (user == null || !accounts.containsKey(user)) {
				return "-51";
			}
			if (!accounts.get(user).equals(form.get("password"))) {
				return "3";
			}
			if (!isBound(user, form.get("player"))) {
				return "-54";
			}
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : mask) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return "0\n" + hex;
	}

	/**
	 * Answer: the code. -1: another gateway's device ID; -57: wrong account or password;
	 * -58: the account has ACCOUNT_PLAYERS players already.
	 */
	private synchronized String bind(Map<String, String> form) {
		String user = form.get("user");
		String player = form.get("player");
		if (!devId.equals(form.get("device")) || player == null || player.isEmpty()) {
			return "-1";
		}
		if (user == null || !accounts.containsKey(user) || !accounts.get(user).equals(form.get("password"))) {
			return "-57";
		}
		Set<String> players = bindings.get(user);
		if (players == null) {
			players = new HashSet<String>();
			bindings.put(user, players);
		}
		if (!players.contains(player) && players.size() >= ACCOUNT_PLAYERS) {
			return "-58";
		}
		players.add(player);
		return "0";
	}

	private String deviceXml() {
		return "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
			+ "<device><deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>NBP VG " + devId + "</friendlyName>"
			+ "<UDN>uuid:" + devId + "</UDN><serviceList><service><serviceType>" + SERVICE_TYPE + "</serviceType>"
			+ "<serviceId>urn:nstv:serviceId:nbpvg</serviceId><SCPDURL>/upnp/scpd.xml</SCPDURL>"
			+ "<controlURL>/upnp/control</controlURL><eventSubURL>/upnp/event</eventSubURL></service></serviceList>"
			+ "</device></root>";
	}

	/** UPnP_Action tells where the gateway's HTTP service is. */
	private String control(String soapAction) {
		if (soapAction == null || !soapAction.replace("\"", "").equals(SERVICE_TYPE + "#UPnP_Action")) {
			return null;
		}
		return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
			+ "<s:Body><u:UPnP_ActionResponse xmlns:u=\"" + SERVICE_TYPE + "\">"
			+ "<ipaddr>127.0.0.1</ipaddr><port>" + port() + "</port><mac>" + mac + "</mac>"
			+ "</u:UPnP_ActionResponse></s:Body></s:Envelope>";
	}

	/** Answers each M-SEARCH whose ST is ssdp:all, upnp:rootdevice or a prefix of DEVICE_TYPE. */
	private void answerSearches() {
		byte[] buffer = new byte[2048];
		while (!ssdp.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				ssdp.receive(packet);
				String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				String target = header(search, "ST").toLowerCase();
				// Only the request line and ST are checked here. UPnP requires the MAN header to
				// be "ssdp:discover" and has a device answer after a random delay within MX
				// seconds, but this responder ignores both headers and answers at once.
				if (!search.startsWith("M-SEARCH") || target.isEmpty()
						|| !(target.equals("ssdp:all") || target.equals("upnp:rootdevice")
							|| DEVICE_TYPE.toLowerCase().startsWith(target))) {
					continue;
				}
				byte[] answer = ("HTTP/1.1 200 OK\r\n"
					+ "CACHE-CONTROL: max-age=1800\r\n"
					+ "EXT:\r\n"
					+ "LOCATION: http://127.0.0.1:" + port() + "/upnp/device.xml\r\n"
					+ "SERVER: Linux/2.6 UPnP/1.0 NBPVG/2.1\r\n"
					+ "ST: " + DEVICE_TYPE + "\r\n"
					+ "USN: uuid:" + devId + "::" + DEVICE_TYPE + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
				ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	private static String header(String message, String name) {
		for (String line : message.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return "";
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}

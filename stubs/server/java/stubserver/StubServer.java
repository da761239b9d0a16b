// Stands in for the app's back end (the *.example hosts on port 8092), its Wi-Fi portal (203.0.113.10:8890, reached as an HTTP proxy) and the page the Wi-Fi login reads to tell that the web is reachable.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The app's back end on 127.0.0.1:8092. It holds its state in memory, seeded on every start from
 * stubs/server/seed.json (system property {@code stubserver.seed} names another file). Every JSON
 * answer carries {@code code} (a string, "0" = ok) and {@code rmsg}, and {@code data} where the
 * callers read it. The HTTP proxy setting points the portal's fixed IP and the reachability page
 * here, so requests whose request line holds an absolute URI are answered by their host.
 */
public class StubServer {

	public static final int PORT = 8092;

	private static final Map<String, String> SMS = new ConcurrentHashMap<>();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String JSON = "application/json;charset=UTF-8", HTML = "text/html;charset=UTF-8";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
			MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), NUM = DateTimeFormatter.ofPattern("yyyyMMdd");

	private final SecureRandom random = new SecureRandom();
	private final Set<String> verified = new HashSet<>(); // phones whose SMS code was checked, for the password reset
	private final Map<String, String> tokens = new HashMap<>(); // portal token from /json/Radius -> phone
	private final Set<String> authorised = new HashSet<>(); // client addresses the portal lets through
	private HttpServer http;
	private ExecutorService pool;
	private JsonObject db;
	private URI portal;
	private int seq;

	private record Reply(int status, String type, byte[] body) {
	}

	public static void main(String[] args) throws IOException {
		new StubServer().start();
		System.out.println("stub server listening on http://127.0.0.1:" + PORT);
	}

	/** The SMS code last "sent" to this phone, or null. */
	public static String lastSmsCode(String phone) {
		return SMS.get(phone);
	}

	/** A table the server holds (accounts, orders, reservations, takeouts, hotelBookings, favorites, comments, portalLogins, system, ...), live. */
	public synchronized JsonElement held(String name) {
		return db.get(name);
	}

	public synchronized void start() throws IOException {
		Path seed = Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
		db = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
		db.add("portalLogins", new JsonArray());
		portal = URI.create(str(db.getAsJsonObject("wifi"), "portal"));
		SMS.clear();
		verified.clear();
		tokens.clear();
		authorised.clear();
		seq = 100;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	// ---- HTTP plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			}
			Map<String, String> p = params(uri.getRawQuery(), new LinkedHashMap<>());
			try (InputStream in = ex.getRequestBody()) {
				params(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
			}
			Reply r;
			synchronized (this) {
				r = route(host.toLowerCase(Locale.ROOT), uri.getPath(), p, ex.getRemoteAddress().getAddress().getHostAddress());
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			if (r.body.length > 0) {
				ex.getResponseBody().write(r.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> params(String raw, Map<String, String> p) {
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private Reply route(String host, String path, Map<String, String> p, String client) throws IOException {
		if (host.equals(portal.getHost())) {
			return portal(path, p, client);
		}
		JsonObject sites = db.getAsJsonObject("sites");
		if (sites.has(host)) { // before the portal lets this client through, it answers in the site's place
			return html(authorised.contains(client) ? str(sites, host) : str(db, "portalPage"));
		}
		// Unlike a real HTTP proxy, which would forward the request to the host, this server
		// fetches nothing: a host that is neither the portal, a seeded site, an .example name nor
		// this machine gets an empty 404.
		if (!host.endsWith(".example") && !host.equals("127.0.0.1") && !host.equals("localhost")) {
			return new Reply(404, HTML, new byte[0]);
		}
		if (path.startsWith("/json/")) {
			return new Reply(200, JSON, GSON.toJson(api(path.substring(5), new Form(p))).getBytes(StandardCharsets.UTF_8));
		}
		if (path.startsWith("/resource/")) {
			return resource(path.substring("/resource".length()));
		}
		return new Reply(200, JSON, GSON.toJson(fail("404", "没有这个接口")).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String page) {
		return new Reply(200, HTML, page.getBytes(StandardCharsets.UTF_8));
	}

	private static String page(String title, String text) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
	}

	/** Form parameters; a missing one reads as "". */
	private record Form(Map<String, String> map) {
		String get(String k) {
			String v = map.get(k);
			return v == null ? "" : v.trim();
		}

		boolean has(String k) {
			return map.containsKey(k);
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(get(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	// ---- JSON helpers ----

	private static JsonObject ok(String msg, JsonElement data) {
		JsonObject o = fail("0", msg);
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	private static JsonObject fail(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("rmsg", msg);
		return o;
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private List<JsonObject> rows(String table, Predicate<JsonObject> keep) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(table)) {
			if (keep.test(e.getAsJsonObject())) {
				l.add(e.getAsJsonObject());
			}
		}
		return l;
	}

	private JsonObject find(String table, String key, String value) {
		List<JsonObject> l = rows(table, o -> !value.isEmpty() && str(o, key).equals(value));
		return l.isEmpty() ? null : l.get(0);
	}

	private String nextId(String table, String key) {
		long max = 0;
		for (JsonObject o : rows(table, o -> true)) {
			max = Math.max(max, Long.parseLong(str(o, key)));
		}
		return String.valueOf(max + 1);
	}

	private static JsonArray page(List<JsonObject> l, Form p) {
		int skip = Math.max(0, p.num("skip", 0)), limit = Math.max(0, p.num("limit", l.size()));
		JsonArray a = new JsonArray();
		l.stream().skip(skip).limit(limit).forEach(a::add);
		return a;
	}

	private static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Epoch millis or a yyyy-MM-dd date, as millis; null when neither. */
	private static Long millis(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return LocalDate.parse(s, DAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			} catch (RuntimeException e2) {
				return null;
			}
		}
	}

	private static String time(String s, DateTimeFormatter f) {
		Long ms = millis(s);
		return ms == null ? s : Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(f);
	}

	private static String mac(String s) {
		return s.replace(":", "").toLowerCase(Locale.ROOT);
	}

	private String orderNum() {
		return LocalDate.now().format(NUM) + String.format("%06d", seq++);
	}

	// ---- entities as the app reads them ----

	private JsonObject account(String phone) {
		return find("accounts", "phonoNo", phone);
	}

	private static JsonObject user(JsonObject a) {
		JsonObject u = a.deepCopy();
		u.remove("loginPwd");
		u.remove("blacklisted");
		return u;
	}

	private String favoriteId(String userId, String type, String key, String id) {
		JsonObject f = rows("favorites", o -> str(o, "userId").equals(userId) && str(o, "favoriteType").equals(type)
				&& str(o, key).equals(id)).stream().findFirst().orElse(null);
		return f == null ? "" : str(f, "favoriteId");
	}

	private JsonObject merchant(String merId) {
		return find("merchants", "merId", merId);
	}

	private JsonObject goods(String goodsId) {
		return find("goods", "goodsId", goodsId);
	}

	private List<JsonObject> goodsOf(String merId, String kind) {
		return rows("goods", g -> str(g, "merId").equals(merId) && str(g, "kind").equals(kind));
	}

	/** A merchant as Company: the seed's fields, its services as merServiceType, the user's favoriteId. */
	private JsonObject company(JsonObject m, String userId) {
		JsonObject c = m.deepCopy();
		for (String k : new String[] {"cityId", "areaId", "districtId", "services"}) {
			c.remove(k);
		}
		JsonArray services = new JsonArray();
		for (JsonElement no : m.getAsJsonArray("services")) {
			services.add(obj("no", no.getAsString(), "name", str(db.getAsJsonObject("serviceTypes"), no.getAsString())));
		}
		c.add("merServiceType", services);
		c.addProperty("favoriteId", favoriteId(userId, "1", "merId", str(m, "merId")));
		return c;
	}

	/** Name, address and the given goods of a merchant, as the menu, reservation and takeout screens read it. */
	private JsonObject merchantWith(JsonObject m, List<JsonObject> goods) {
		JsonObject c = obj("merId", str(m, "merId"), "merName", str(m, "merName"), "merAddr", str(m, "merAddr"),
				"merPhone", str(m, "merPhone"), "prompt", str(m, "prompt"), "packagePrice", str(m, "packagePrice"));
		JsonArray a = new JsonArray();
		goods.forEach(g -> a.add(product(g, "", null)));
		c.add("goods", a);
		return c;
	}

	private JsonObject product(JsonObject g, String userId, double[] at) {
		JsonObject o = g.deepCopy();
		o.remove("kind");
		o.remove("discount");
		o.addProperty("favoriteId", favoriteId(userId, "0", "goodsId", str(g, "goodsId")));
		o.addProperty("distance", at == null ? "" : String.valueOf(Math.round(distance(merchant(str(g, "merId")), at))));
		return o;
	}

	private static double[] gps(Form p) {
		double lat = dbl(p.get("gpsY")), lng = dbl(p.get("gpsX"));
		return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
	}

	/** Metres between a merchant and {lat, lng}. */
	private static double distance(JsonObject m, double[] at) {
		double la1 = Math.toRadians(dbl(str(m, "merGPSY"))), la2 = Math.toRadians(at[0]);
		double dla = la2 - la1, dlo = Math.toRadians(at[1] - dbl(str(m, "merGPSX")));
		double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private JsonObject shortMerchant(String merId) {
		JsonObject m = merchant(merId);
		return obj("merId", merId, "merName", str(m, "merName"), "merPhone", str(m, "merPhone"), "merAddr", str(m, "merAddr"));
	}

	private JsonObject line(JsonObject g, String amount) {
		JsonObject o = obj("goodsId", str(g, "goodsId"), "goodsName", str(g, "goodsName"), "nowPrice", str(g, "nowPrice"), "amount", amount);
		o.add("goodsImage", g.get("goodsImage").deepCopy());
		return o;
	}

	/** A goods order as Order. */
	private JsonObject order(JsonObject o) {
		JsonObject r = obj("orderId", str(o, "orderId"), "orderNum", str(o, "orderNum"), "orderStatus", str(o, "orderStatus"),
				"orderDate", str(o, "orderDate"), "sumPrice", str(o, "sumPrice"), "payPrice", str(o, "sumPrice"),
				"transactionNo", str(o, "transactionNo"), "phoneNo", str(o, "phoneNo"));
		JsonObject g = goods(str(o, "goodsId"));
		r.add("goods", line(g, str(o, "amount")));
		r.add("merchant", shortMerchant(str(g, "merId")));
		r.add("forwardUser", buyer(o));
		return r;
	}

	private JsonObject buyer(JsonObject o) {
		JsonObject a = find("accounts", "userId", str(o, "userId"));
		return obj("userName", a == null ? str(o, "presetPerson") : str(a, "realName"), "phonoNo", str(o, "phoneNo"),
				"userAddress", o.has("userAddress") ? str(o, "userAddress") : str(a, "userAddress"));
	}

	/** One row a goods line of the user's reservations or takeouts, newest first. */
	private JsonArray lines(String table, String userId) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : rows(table, o -> !userId.isEmpty() && str(o, "userId").equals(userId))) {
			for (JsonElement e : o.getAsJsonArray("goods")) {
				JsonObject g = goods(str(e.getAsJsonObject(), "goodsId"));
				String amount = str(e.getAsJsonObject(), "amount");
				JsonObject row = line(g, amount);
				row.addProperty("orderNum", str(o, "orderNum"));
				row.addProperty("orderStatus", str(o, "orderStatus"));
				row.addProperty("sumPrice", money(dbl(str(g, "nowPrice")) * dbl(amount)));
				l.add(row);
			}
		}
		Collections.reverse(l);
		return array(l);
	}

	/** A reservation or takeout as Order, showing the goods line asked for (the first when none). */
	private JsonObject lineOrder(JsonObject o, String goodsId) {
		JsonObject r = o.deepCopy();
		r.remove("goods");
		r.remove("userId");
		JsonObject pick = null;
		for (JsonElement e : o.getAsJsonArray("goods")) {
			if (pick == null || str(e.getAsJsonObject(), "goodsId").equals(goodsId)) {
				pick = e.getAsJsonObject();
			}
		}
		r.add("goods", line(goods(str(pick, "goodsId")), str(pick, "amount")));
		r.add("merchant", shortMerchant(str(o, "merId")));
		r.add("forwardUser", buyer(o));
		r.addProperty("transactionNo", "");
		return r;
	}

	/** The goods lines posted as a JSON array of Product, each checked against the merchant's dishes; null when unusable. */
	private JsonArray postedLines(String json, String merId) {
		JsonArray out = new JsonArray();
		try {
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
				String id = str(e.getAsJsonObject(), "goodsId");
				int amount = (int) dbl(str(e.getAsJsonObject(), "amount"));
				JsonObject g = goods(id);
				if (g == null || !str(g, "merId").equals(merId) || !str(g, "kind").equals("dish")) {
					return null;
				}
				if (amount > 0) {
					out.add(obj("goodsId", id, "amount", String.valueOf(amount)));
				}
			}
		} catch (RuntimeException e) {
			return null;
		}
		return out.size() == 0 ? null : out;
	}

	private double total(JsonArray lines) {
		double sum = 0;
		for (JsonElement e : lines) {
			sum += dbl(str(goods(str(e.getAsJsonObject(), "goodsId")), "nowPrice")) * dbl(str(e.getAsJsonObject(), "amount"));
		}
		return sum;
	}

	private static String missing(Form p, String... keys) {
		for (String k : keys) {
			if (p.get(k).isEmpty()) {
				return k;
			}
		}
		return null;
	}

	private String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		SMS.put(phone, code);
		// No message is sent to the phone, where a real SMS service would deliver the code as a
		// text; the six-digit code is only printed here and kept in SMS, where lastSmsCode reads
		// it back.
		System.out.println("[stub-server] SMS to " + phone + ": " + code);
		return code;
	}

	// ---- /json/... ----

	private JsonObject api(String path, Form p) {
		String phone = p.get("phonoNo"), userId = p.get("userId");
		JsonObject a = account(phone);
		String lack;
		switch (path) {
		// accounts
		case "/login":
			if (a == null) {
				return fail("102", "该手机号未注册");
			}
			if (!str(a, "loginPwd").equals(p.get("loginPwd"))) {
				return fail("103", "密码错误");
			}
			if (a.get("blacklisted").getAsBoolean()) {
				return fail("109", "您的账号已被列入黑名单");
			}
			return ok("登录成功", user(a));
		case "/sms":
			if (!phone.matches("1\\d{10}")) {
				return fail("104", "请输入正确的手机号码");
			}
			if (!p.has("vCode")) {
				sendSms(phone);
				return ok("短信已发送", null);
			}
			if (a == null) {
				return fail("102", "该手机号未注册");
			}
			if (!p.get("vCode").equals(SMS.get(phone))) {
				return fail("105", "验证码错误");
			}
			verified.add(phone);
			return ok("验证成功", null);
		case "/register":
			if (!phone.matches("1\\d{10}")) {
				return fail("104", "请输入正确的手机号码");
			}
			if (p.get("loginPwd").isEmpty()) {
				return fail("107", "请输入密码");
			}
			if (a != null) {
				return fail("106", "该手机号已注册");
			}
			if (!p.get("vCode").equals(SMS.get(phone))) {
				return fail("105", "验证码错误");
			}
			SMS.remove(phone);
			String name = p.get("realName");
			a = obj("userId", nextId("accounts", "userId"), "phonoNo", phone, "loginPwd", p.get("loginPwd"),
					"userName", name.isEmpty() ? phone : name, "realName", name, "userAddress", "");
			a.addProperty("blacklisted", false);
			db.getAsJsonArray("accounts").add(a);
			return ok("注册成功", user(a));
		case "/pwd/reset":
			if (a == null) {
				return fail("102", "该手机号未注册");
			}
			if (p.get("loginPwd").isEmpty()) {
				return fail("107", "请输入新密码");
			}
			if (!verified.remove(phone)) {
				return fail("105", "请先验证手机号");
			}
			SMS.remove(phone);
			a.addProperty("loginPwd", p.get("loginPwd"));
			return ok("修改密码成功", user(a));
		case "/changerealname":
			if (a == null) {
				return fail("102", "该手机号未注册");
			}
			if (p.get("realName").isEmpty()) {
				return fail("107", "请输入新的姓名");
			}
			a.addProperty("realName", p.get("realName"));
			a.addProperty("userName", p.get("realName"));
			return ok("修改成功", user(a));
		case "/Radius": { // loginPwd = five random digits + the password
			String pwd = p.get("loginPwd");
			JsonObject r;
			if (a == null || !pwd.matches("\\d{5}.+") || !pwd.substring(5).equals(str(a, "loginPwd"))) {
				r = fail("1", "用户名或密码错误");
			} else if (a.get("blacklisted").getAsBoolean()) {
				r = fail("109", "账号已被禁用");
			} else {
				String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				tokens.put(token, phone);
				r = fail("0", portal + "?func=auth&token=" + token);
			}
			r.addProperty("errno", str(r, "code"));
			r.addProperty("errmsg", str(r, "code").equals("0") ? "" : str(r, "rmsg"));
			return r;
		}
		// settings and lookups
		case "/system/property":
			return ok("成功", db.get("system"));
		case "/merchant/type":
			return ok("成功", db.get("classes"));
		case "/area": {
			JsonElement areas = db.getAsJsonObject("areas").get(p.get("cityId"));
			return ok("成功", areas == null ? new JsonArray() : areas);
		}
		case "/city/list":
			return ok("成功", db.get("cities"));
		case "/merchant/image": {
			JsonElement ad = db.getAsJsonObject("adverts").get(mac(p.get("merWlanapmac")));
			return ad == null ? fail("101", "暂无广告") : ok("成功", ad);
		}
		case "/merchant/media": {
			JsonElement media = db.getAsJsonObject("media").get(mac(p.get("merWlanapmac")));
			if (media == null) {
				JsonObject r = fail("101", "暂无视频");
				JsonObject none = obj("merId", "");
				none.add("mediaImg", new JsonArray());
				none.add("merMedia", new JsonArray());
				r.add("data", none);
				return r;
			}
			return ok("成功", media);
		}
		// merchants
		case "/merchant/list": {
			String type = p.get("merType"), area = p.get("areaId");
			return ok("成功", page(rows("merchants", m -> str(m, "merType").startsWith(type)
					&& (area.isEmpty() || area.equals(str(m, "cityId")) || area.equals(str(m, "areaId")) || area.equals(str(m, "districtId"))))
					.stream().map(m -> company(m, userId)).toList(), p));
		}
		case "/merchant/listgps": {
			double[] at = gps(p);
			if (at == null) {
				return fail("107", "缺少位置信息");
			}
			double radius = p.num("distance", 5000);
			List<JsonObject> near = new ArrayList<>(rows("merchants", m -> distance(m, at) <= radius));
			near.sort(Comparator.comparingDouble(m -> distance(m, at)));
			return ok("成功", page(near.stream().map(m -> {
				JsonObject c = company(m, userId);
				c.addProperty("distance", String.valueOf(Math.round(distance(m, at))));
				return c;
			}).toList(), p));
		}
		case "/merchant": {
			JsonObject m = merchant(p.get("merId"));
			if (m == null) {
				return fail("108", "商家不存在");
			}
			JsonObject c = company(m, userId);
			JsonArray goods = new JsonArray();
			goodsOf(str(m, "merId"), "sale").forEach(g -> goods.add(product(g, userId, null)));
			c.add("goods", goods);
			return ok("成功", c);
		}
		// goods
		case "/goods/master": { // guess you like: the goods of the merchant owning this AP first, then the nearest
			double[] at = gps(p);
			String ap = mac(p.get("merWlanapmac"));
			List<JsonObject> l = new ArrayList<>(rows("goods", g -> str(g, "kind").equals("sale")));
			Comparator<JsonObject> order = Comparator.comparing(g -> ap.isEmpty() || !ap.equals(str(merchant(str(g, "merId")), "merWlanapmac")));
			if (at != null) {
				order = order.thenComparingDouble(g -> distance(merchant(str(g, "merId")), at));
			}
			l.sort(order);
			return ok("成功", page(l.stream().map(g -> product(g, userId, at)).toList(), p));
		}
		case "/goods/day/recomment": {
			JsonArray ids = db.getAsJsonObject("recommend").getAsJsonArray(String.valueOf(LocalDate.now().getDayOfWeek().getValue()));
			JsonArray out = new JsonArray();
			ids.forEach(id -> out.add(product(goods(id.getAsString()), userId, null)));
			return ok("成功", out);
		}
		case "/goods": {
			JsonObject g = goods(p.get("goodsId"));
			if (g == null) {
				return fail("108", "商品不存在");
			}
			JsonObject o = product(g, userId, null);
			JsonArray group = new JsonArray();
			group.add(company(merchant(str(g, "merId")), userId));
			o.add("merchantGroup", group);
			return ok("成功", o);
		}
		case "/goods/search": {
			String q = p.get("goodsName").toLowerCase(Locale.ROOT);
			return ok("成功", page(rows("goods", g -> str(g, "kind").equals("sale") && str(g, "goodsName").toLowerCase(Locale.ROOT).contains(q))
					.stream().map(g -> product(g, userId, null)).toList(), p));
		}
		case "/goods/discount": {
			JsonObject m = merchant(p.get("merId"));
			if (m == null) {
				return fail("108", "商家不存在");
			}
			return ok("成功", merchantWith(m, rows("goods", g -> str(g, "merId").equals(str(m, "merId"))
					&& g.has("discount") && g.get("discount").getAsBoolean())));
		}
		case "/goods/advert": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject msg : rows("push", o -> true)) {
				JsonObject o = product(goods(str(msg, "goodsId")), userId, null);
				o.addProperty("goodsRemarks", str(msg, "message"));
				l.add(o);
			}
			Collections.reverse(l);
			return ok("成功", page(l, p));
		}
		case "/goods/menu":
		case "/reserv/food":
		case "/takeout":
		case "/reserv/hotel": {
			JsonObject m = merchant(p.get("merId"));
			if (m == null) {
				return fail("108", "商家不存在");
			}
			return ok("成功", merchantWith(m, goodsOf(str(m, "merId"), path.equals("/reserv/hotel") ? "room" : "dish")));
		}
		// favourites and comments
		case "/user/collect/add": {
			if (find("accounts", "userId", userId) == null) {
				return fail("110", "请先登录");
			}
			String type = p.get("favoriteType"), key = type.equals("0") ? "goodsId" : "merId", id = p.get(key);
			if (!type.matches("[01]") || (type.equals("0") ? goods(id) : merchant(id)) == null) {
				return fail("108", "收藏的对象不存在");
			}
			String fid = favoriteId(userId, type, key, id);
			if (fid.isEmpty()) {
				fid = nextId("favorites", "favoriteId");
				db.getAsJsonArray("favorites").add(obj("favoriteId", fid, "userId", userId, "favoriteType", type, key, id));
			}
			return ok("收藏成功", obj("favoriteId", fid));
		}
		case "/user/collect/del": {
			JsonObject f = find("favorites", "favoriteId", p.get("favoriteId"));
			if (f == null) {
				return fail("108", "收藏不存在");
			}
			db.getAsJsonArray("favorites").remove(f);
			return ok("已取消收藏", null);
		}
		case "/user/collect": {
			String type = p.get("favoriteType");
			JsonArray out = new JsonArray();
			for (JsonObject f : rows("favorites", f -> !userId.isEmpty() && str(f, "userId").equals(userId)
					&& (type.equals("-1") || str(f, "favoriteType").equals(type)))) {
				out.add(str(f, "favoriteType").equals("0") ? product(goods(str(f, "goodsId")), userId, null)
						: company(merchant(str(f, "merId")), userId));
			}
			return ok("成功", out);
		}
		case "/user/comment/mlist": {
			String merId = p.get("merId"), goodsId = p.get("goodsId");
			List<JsonObject> l = rows("comments", c -> merId.isEmpty() ? !goodsId.isEmpty() && str(c, "goodsId").equals(goodsId)
					: str(c, "merId").equals(merId));
			Collections.reverse(l);
			return ok("成功", page(l, p));
		}
		case "/user/comment/add": {
			JsonObject o = find("orders", "orderId", p.get("orderId"));
			JsonObject u = find("accounts", "userId", p.get("userID"));
			if (u == null) {
				return fail("110", "请先登录");
			}
			if (p.get("content").isEmpty() || dbl(p.get("mark")) <= 0) {
				return fail("107", "请填写评分和评价内容");
			}
			if (o == null || !str(o, "userId").equals(str(u, "userId")) || o.get("commented").getAsBoolean()) {
				return fail("108", "该订单不能评价");
			}
			String who = p.get("userName").isEmpty() ? str(u, "realName") : p.get("userName");
			db.getAsJsonArray("comments").add(obj("merId", str(goods(str(o, "goodsId")), "merId"), "goodsId", str(o, "goodsId"),
					"userName", who, "content", p.get("content"), "mark", p.get("mark"), "date", LocalDate.now().format(DAY)));
			o.addProperty("commented", true);
			return ok("谢谢您的评价", null);
		}
		// goods orders
		case "/order/add/sms": {
			String to = p.get("phoneNo");
			if (!to.matches("1\\d{10}")) {
				JsonObject r = fail("104", "请输入正确的手机号码");
				r.addProperty("data", str(r, "rmsg"));
				return r;
			}
			sendSms(to);
			return ok("短信已发送", null);
		}
		case "/order/add": {
			JsonObject g = goods(p.get("goodsId"));
			int amount = p.num("amount", 0);
			String to = p.get("phoneNo");
			if (g == null || !str(g, "kind").equals("sale")) {
				return fail("108", "商品不存在");
			}
			if (amount <= 0 || to.isEmpty()) {
				return fail("107", amount <= 0 ? "请输入购买数量" : "请输入手机号");
			}
			if (!userId.isEmpty() ? find("accounts", "userId", userId) == null : !p.get("vCode").equals(SMS.get(to))) {
				return userId.isEmpty() ? fail("105", "验证码错误") : fail("110", "请先登录");
			}
			if (userId.isEmpty()) {
				SMS.remove(to);
			}
			JsonObject o = obj("orderId", nextId("orders", "orderId"), "orderNum", orderNum(), "userId", userId, "phoneNo", to,
					"goodsId", str(g, "goodsId"), "amount", String.valueOf(amount), "sumPrice", money(dbl(str(g, "nowPrice")) * amount),
					"orderStatus", "1", "orderDate", LocalDateTime.now().format(MINUTE), "transactionNo", "");
			o.addProperty("commented", false);
			db.getAsJsonArray("orders").add(o);
			return ok("下单成功", order(o));
		}
		case "/order/list": {
			String to = p.get("phoneNo");
			List<JsonObject> l = rows("orders", o -> !userId.isEmpty() && str(o, "userId").equals(userId) || !to.isEmpty() && str(o, "phoneNo").equals(to));
			Collections.reverse(l);
			return ok("成功", array(l.stream().map(this::order).toList()));
		}
		case "/order": {
			JsonObject o = find("orders", "orderNum", p.get("orderNum"));
			return o == null ? fail("108", "订单不存在") : ok("成功", order(o));
		}
		case "/noCommentOrder/list": {
			List<JsonObject> l = rows("orders", o -> !userId.isEmpty() && str(o, "userId").equals(userId) && !o.get("commented").getAsBoolean());
			Collections.reverse(l);
			return ok("成功", page(l.stream().map(this::order).toList(), p));
		}
		// table reservations and takeouts
		case "/reserv/food/add":
		case "/takeout/add": {
			boolean takeout = path.equals("/takeout/add");
			JsonObject m = merchant(p.get("merId"));
			lack = takeout ? missing(p, "userAddress", "phoneNo") : missing(p, "number", "presetPerson", "phoneNo", "presetTime");
			if (m == null) {
				return fail("108", "商家不存在");
			}
			if (lack != null) {
				return fail("107", "缺少" + lack);
			}
			JsonArray lines = postedLines(p.get("goods"), str(m, "merId"));
			if (lines == null) {
				return fail("107", "请选择菜品");
			}
			JsonObject o = obj("orderNum", orderNum(), "merId", str(m, "merId"), "userId", userId, "phoneNo", p.get("phoneNo"),
					"message", p.get("message"), "orderDate", LocalDateTime.now().format(MINUTE), "presetTime", time(p.get("presetTime"), MINUTE));
			double sum = total(lines);
			if (takeout) {
				int boxes = Math.max(0, p.num("packageNum", 0));
				sum += boxes * dbl(str(m, "packagePrice"));
				o.addProperty("userAddress", p.get("userAddress"));
				o.addProperty("packagePrice", str(m, "packagePrice"));
				o.addProperty("packageNum", String.valueOf(boxes));
				o.addProperty("orderStatus", p.get("orderStatus").isEmpty() ? "3" : p.get("orderStatus"));
			} else {
				o.addProperty("presetPerson", p.get("presetPerson"));
				o.addProperty("number", p.get("number"));
				o.addProperty("orderStatus", "1");
			}
			o.addProperty("sumPrice", money(sum));
			o.add("goods", lines);
			db.getAsJsonArray(takeout ? "takeouts" : "reservations").add(o);
			return ok("提交成功", obj("orderNum", str(o, "orderNum"), "sumPrice", str(o, "sumPrice")));
		}
		case "/reserv/food/list":
			return ok("成功", lines("reservations", userId));
		case "/takeout/list":
			return ok("成功", lines("takeouts", userId));
		case "/reserv/food/get":
		case "/takeout/get": {
			JsonObject o = find(path.startsWith("/takeout") ? "takeouts" : "reservations", "orderNum", p.get("orderNum"));
			return o == null ? fail("108", "订单不存在") : ok("成功", lineOrder(o, p.get("goodsId")));
		}
		// hotel bookings
		case "/reserv/hotel/add": {
			JsonObject g = goods(p.get("goodsId"));
			lack = missing(p, "amount", "presetPerson", "phoneNo", "presetTime", "endTime");
			if (g == null || !str(g, "kind").equals("room") || !str(g, "merId").equals(p.get("merId"))) {
				return fail("108", "房间不存在");
			}
			if (lack != null || p.num("amount", 0) <= 0) {
				return fail("107", "缺少" + (lack == null ? "amount" : lack));
			}
			Long in = millis(p.get("presetTime")), out = millis(p.get("endTime"));
			if (in == null || out == null || out <= in) {
				return fail("107", "离店时间应晚于入住时间");
			}
			long nights = (out - in + 86399999L) / 86400000L;
			JsonObject o = obj("orderNum", orderNum(), "merId", str(g, "merId"), "goodsId", str(g, "goodsId"), "userId", userId,
					"amount", p.get("amount"), "sumPrice", String.valueOf(Math.round(dbl(str(g, "nowPrice")) * nights * p.num("amount", 0))),
					"phoneNo", p.get("phoneNo"), "presetTime", time(p.get("presetTime"), DAY), "endTime", time(p.get("endTime"), DAY),
					"message", p.get("message"), "presetPerson", p.get("presetPerson"), "orderDate", LocalDateTime.now().format(MINUTE));
			db.getAsJsonArray("hotelBookings").add(o);
			return ok("预约成功", obj("orderNum", str(o, "orderNum"), "sumPrice", str(o, "sumPrice")));
		}
		case "/reserv/hotel/list": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : rows("hotelBookings", o -> !userId.isEmpty() && str(o, "userId").equals(userId))) {
				JsonObject row = line(goods(str(o, "goodsId")), str(o, "amount"));
				row.addProperty("orderNum", str(o, "orderNum"));
				row.addProperty("sumPrice", str(o, "sumPrice"));
				row.addProperty("presetTime", str(o, "presetTime"));
				l.add(row);
			}
			Collections.reverse(l);
			return ok("成功", array(l));
		}
		case "/reserv/hotel/get": {
			JsonObject o = find("hotelBookings", "orderNum", p.get("orderNum"));
			if (o == null) {
				return fail("108", "订单不存在");
			}
			JsonObject r = o.deepCopy();
			r.remove("userId");
			r.add("goods", line(goods(str(o, "goodsId")), str(o, "amount")));
			r.add("merchant", shortMerchant(str(o, "merId")));
			return ok("成功", r);
		}
		default:
			return fail("404", "没有这个接口");
		}
	}

	// ---- the Wi-Fi portal ----

	private Reply portal(String path, Map<String, String> raw, String client) {
		Form p = new Form(raw);
		if (!path.equals(portal.getPath())) {
			return new Reply(404, HTML, new byte[0]);
		}
		String phone;
		if (p.get("func").equals("auth")) { // the URL that /json/Radius handed out
			phone = tokens.remove(p.get("token"));
		} else if (p.get("func").equals("login")) { // the free Wi-Fi signup's login
			JsonObject a = account(p.get("username"));
			phone = a == null || a.get("blacklisted").getAsBoolean() || !str(a, "loginPwd").equals(p.get("password")) ? null : p.get("username");
		} else {
			// Any other func value gets the page stored under portalPage in the seed, not a page
			// the portal device itself would build.
			return html(str(db, "portalPage"));
		}
		if (phone == null) {
			return html(page("认证失败", "用户名或密码错误，或认证链接已失效。"));
		}
		authorised.add(client);
		db.getAsJsonArray("portalLogins").add(obj("username", phone, "wlanapmac", p.get("wlanapmac"), "Wlanuserip", p.get("Wlanuserip"),
				"client", client, "time", LocalDateTime.now().format(MINUTE)));
		return html(page("认证成功", "您已通过认证，可以上网了。"));
	}

	// ---- /resource/... ----

	private Reply resource(String path) throws IOException {
		if (path.startsWith("/appHtml/")) {
			String html = str(db.getAsJsonObject("pages"), path.substring("/appHtml/".length()));
			return html.isEmpty() ? new Reply(404, HTML, new byte[0]) : html(html);
		}
		if (path.equals(str(db.getAsJsonObject("system"), "app_android_url"))) {
			String apk = System.getProperty("stubserver.apk");
			// Unless the stubserver.apk property names a file, the download is a short text body
			// labelled as an APK, so the app receives no package it can install.
			byte[] body = apk == null ? "stub apk: not an installable package".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(Paths.get(apk));
			return new Reply(200, "application/vnd.android.package-archive", body);
		}
		String lower = path.toLowerCase(Locale.ROOT);
		// The stored picture is never served: every png, jpg, jpeg or gif path gets a 64 by 48 PNG
		// of one colour, labelled image/png even for a .jpg or .gif. The colour comes from the
		// path's hash with each channel kept at 128 to 255, so a given path always gets the same
		// light colour.
		if (lower.matches(".+\\.(png|jpe?g|gif)")) { // one solid colour, picked from the path
			BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = (path.hashCode() & 0x7f7f7f) | 0x808080;
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return new Reply(200, "image/png", out.toByteArray());
		}
		// The reply holds only a 24-byte MP4 file-type header with no media, so a player handed
		// this URL finds nothing to play, where a real server would send the video itself.
		if (lower.matches(".+\\.(mp4|3gp)")) { // an MP4 file-type box and nothing to play
			byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
			return new Reply(200, "video/mp4", ftyp);
		}
		return new Reply(404, HTML, new byte[0]);
	}
}

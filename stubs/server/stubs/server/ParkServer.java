// Stands in for the parking app's backend (api.carpark.example: the hdr/opt API, pages, images, the app
// download) and for the outside pages and the weather service the app loads. The app reaches it as its
// HTTP proxy; all state is in memory, seeded from stubs/server/seed.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves the app's HTTP traffic from memory: start loads the seed through reset, binds an
 * HttpServer on the loopback address with a thread pool, and hands each request to handle, which
 * picks the answer by host and path. API requests are decoded from the query, a form body or
 * multipart parts; api then checks the MD5 sign over opt, hdr, v, client and _json, ends paid
 * sessions past their lot's timeout through sweep, and dispatches hdr/opt in call while holding
 * the server's lock. Each API answer is JSON with success and either data or exception, and a Fail
 * carries its own message. New records take their ids from seq, which reset sets back to 1000.
 */
public class ParkServer {
	static final String KEY = "quabezo-park-sign-key";
	static final String API_HOST = "api.carpark.example";
	static final String HOST = "http://" + API_HOST + "/";
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter SHORT_DATE = DateTimeFormatter.ofPattern("yy-MM-dd");
	static final Gson OUT = new GsonBuilder().disableHtmlEscaping().create();

	static class User { int id, client; String phone, userName, pwd, head = "", channel = ""; double balance; }
	static class Car { int id, userId, lock; String carNumber, brand = "", model = ""; }
	static class Lot {
		int id, freeTime, natureId, typeId, centerPay, timeOut, ipsNum, iplNum, ipsRemainNum, iplRemainNum;
		String name, address, natureName = "", info = "", bnUrl = "", cityName = "";
		double lat, lng, price, discountPro = 1;
	}
	static class Space { int id, lotId; String codeText; boolean occupied; }
	/** A parking session (spaces log): status 1 parked, 6 paid and leaving. */
	static class Log { int id, userId, lotId, spacesId, status = 1; String carNumber, tollName = "sysUser", tollUserName = ""; LocalDateTime optTime; boolean out; }
	static class Order {
		int id, userId, lotId, spacesId, spacesLogId, status = 1, payType;
		String orderNumber, carNumber, couponsName = "", payAccount = "";
		LocalDateTime orderTime, timeFrom, timeTo;
		double totalSum, couponsSum, paySum;
	}
	static class Coupon { int id, userId, lotId, status = 2; String name, cityName = ""; double price; LocalDateTime timeTo; }
	static class Card {
		int id, userId, lotId, isRenewal = 1, status = 1; String carNumber; double monthPrice, yearPrice;
		LocalDateTime timeFrom, timeTo; List<Integer> spaces = new ArrayList<>();
	}
	static class Item { int id, userId, type; String changeSum, remark = ""; LocalDateTime time; }
	static class Notice { int id, userId, typeId; String cityName = "", title, info = "", content = "", url = "", noticeType = ""; LocalDateTime time; }
	static class Advert { int id, type, sort; String cityName = "", title = "", url = "", remark = "", img = ""; }
	static class Goods { int id, userId, cardId, goodsType, num, status = 1; double sum; }
	static class Recharge { int id, userId, status = 1; double sum; }
	static class Data {
		JsonObject version;
		List<User> users; List<Car> cars; List<Lot> lots; List<Space> spaces; List<Log> logs; List<Order> orders;
		List<Item> items; List<Coupon> coupons; List<Card> cards; List<Notice> notices; List<Advert> adverts;
		List<Map<String, String>> weather; Map<String, Integer> cardQuota; Map<String, String> pages;
		List<Goods> goods = new ArrayList<>(); List<Recharge> recharges = new ArrayList<>();
	}

	/** A refused request: the message goes to the app as "exception". */
	static class Fail extends RuntimeException { Fail(String m) { super(m); } }

	private HttpServer server;
	private ExecutorService pool;
	private int port;
	private Data state;
	private int seq = 1000;
	private final Random random = new Random();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private byte[] apk;

	public static void main(String[] args) {
		ParkServer s = new ParkServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("[server] listening on port " + s.port());
	}

	/** Loads the seed and listens on 127.0.0.1; 0 = any free port. Returns the bound port. */
	public synchronized int start(int port) {
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", new byte[0]);
			} finally {
				ex.close();
			}
		});
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
		this.port = server.getAddress().getPort();
		return this.port;
	}

	/** Back to the seed state (system property park.seed, else stubs/server/seed.json; dates relative to now). */
	public synchronized void reset() {
		LocalDateTime t0 = now();
		Gson g = new GsonBuilder().registerTypeAdapter(LocalDateTime.class,
				(JsonDeserializer<LocalDateTime>) (j, t, c) -> at(j.getAsString(), t0)).create();
		try (Reader r = new InputStreamReader(seed(), StandardCharsets.UTF_8)) {
			state = g.fromJson(r, Data.class);
			apk = zip();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		seq = 1000;
		codes.clear();
		files.clear();
	}

	public int port() { return port; }

	/** The last verify code made for that phone (null if none). */
	public synchronized String lastCode(String phone) { return codes.get(phone); }

	/** The push channel (registration id) that phone's user last sent ("" if none, null if no user). */
	public synchronized String channel(String phone) {
		User u = byPhone(phone);
		return u == null ? null : u.channel;
	}

	public synchronized double balance(String phone) {
		User u = byPhone(phone);
		return u == null ? 0 : u.balance;
	}

	/** The plates of that phone's cars. */
	public synchronized List<String> cars(String phone) {
		User u = byPhone(phone);
		return state.cars.stream().filter(c -> u != null && c.userId == u.id).map(c -> c.carNumber).collect(Collectors.toList());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? API_HOST : host.replaceAll(":\\d+$", "");
		}
		String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
		Map<String, String> q = form(uri.getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		if (host.equals("apicloud.mob.com") && path.equals("/v1/weather/query")) {
			send(ex, 200, "application/json;charset=utf-8", weather(q.get("city")).getBytes(StandardCharsets.UTF_8));
		} else if (host.equals(API_HOST) && path.equals("/api")) {
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			if (ct != null && ct.startsWith("multipart/")) file = multipart(body, ct, q);
			else if (body.length > 0) q.putAll(form(new String(body, StandardCharsets.UTF_8)));
			String res;
			synchronized (this) {
				res = api(q, file);
			}
			send(ex, 200, "application/json;charset=utf-8", res.getBytes(StandardCharsets.UTF_8));
		} else if (host.equals(API_HOST) && path.startsWith("/upload/")) {
			String name = path.substring(8);
			byte[] b;
			synchronized (this) {
				b = files.get(name);
			}
			send(ex, 200, "image/png", b != null ? b : png(name));
		} else if (host.equals(API_HOST) && path.equals("/download/park.apk")) {
			send(ex, 200, "application/vnd.android.package-archive", apk);
		} else {
			String page = state.pages.get(host + path);
			if (page == null && host.equals(API_HOST) && path.endsWith(".html")) {
				String url = "http://" + host + path;
				page = state.notices.stream().filter(t -> t.url.equals(url)).map(t -> "<h3>" + t.title + "</h3><p>" + t.info + "</p>").findFirst()
						.orElse(state.adverts.stream().filter(t -> t.url.equals(url)).map(t -> "<h3>" + t.title + "</h3><p>" + t.remark + "</p>").findFirst()
								.orElse("<h3>" + path.substring(1, path.length() - 5) + "</h3><p>停车服务页面</p>"));
			}
			if (page == null) send(ex, 404, "text/plain", "not found".getBytes());
			else send(ex, 200, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
					+ page + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null) return m;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) m.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
		}
		return m;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Puts the text parts into p and returns the first file part's bytes. */
	static byte[] multipart(byte[] b, String ct, Map<String, String> p) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find()) return null;
		byte[] sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int pos = indexOf(b, sep, 0);
		while (pos >= 0) {
			int hs = pos + sep.length + 2, he = indexOf(b, crlf2, hs);
			int next = he < 0 ? -1 : indexOf(b, sep, he + 4);
			if (next < 0) break;
			String head = new String(b, hs, he - hs, StandardCharsets.UTF_8);
			byte[] part = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
			Matcher nm = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=")) {
				if (file == null) file = part;
			} else if (nm.find()) p.put(nm.group(1), new String(part, StandardCharsets.UTF_8));
			pos = next;
		}
		return file;
	}

	static int indexOf(byte[] b, byte[] t, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - t.length; i++) {
			for (int k = 0; k < t.length; k++) if (b[i + k] != t[k]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- the hdr/opt API ----

	private String api(Map<String, String> p, byte[] file) {
		String opt = p.getOrDefault("opt", ""), hdr = p.getOrDefault("hdr", ""), json = p.getOrDefault("_json", "");
		String pd = "opt=" + opt + "&hdr=" + hdr + "&v=" + p.get("v") + "&client=" + p.get("client") + (json.isEmpty() ? "" : "&_json=" + json);
		Map<String, Object> res = new LinkedHashMap<>();
		try {
			if (!md5(pd + KEY).equals(p.get("sign"))) throw new Fail("签名错误");
			JsonObject j = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
			sweep();
			List<?> data = call(hdr + "/" + opt, j, file);
			res.put("success", "true");
			res.put("data", data);
		} catch (Fail e) {
			res.put("success", "false");
			res.put("exception", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			res.put("success", "false");
			res.put("exception", "请求参数错误");
		}
		return OUT.toJson(res);
	}

	private List<?> call(String what, JsonObject j, byte[] file) {
		JsonObject a = d0(j);
		switch (what) {
			case "VerifyCode/load": {
				String phone = s(a, "phone");
				if (a.has("type")) checkPhone(phone);
				else if (byPhone(phone) == null) throw new Fail("该手机号未注册");
				code(phone);
				return List.of();
			}
			case "Users/reg": return reg(j.has("user") ? j.getAsJsonObject("user") : new JsonObject());
			case "Users/login": return login(j.has("user") ? j.getAsJsonObject("user") : new JsonObject());
			case "Users/update": {
				User u;
				try {
					u = auth(j);
				} catch (Fail e) {
					throw new Fail(a.has("channel") ? e.getMessage() : a.has("signText") ? "密码错误" : a.has("pwd") ? "原密码错误" : e.getMessage());
				}
				return List.of(userJ(update(u, a)));
			}
			case "Upload/upload": {
				User u = auth(j);
				if (file == null || file.length == 0) throw new Fail("上传失败");
				String name = System.currentTimeMillis() + "_" + (++seq) + ".png";
				files.put(name, file);
				u.head = HOST + "upload/" + name;
				return List.of(m("attachmentPath", u.head));
			}
			case "AppVersion/get": return List.of(state.version);
			case "MyCar/load": {
				int uid = fi(j, "userId");
				return state.cars.stream().filter(c -> c.userId == uid).map(this::carJ).collect(Collectors.toList());
			}
			case "MyCar/add": {
				User u = auth(j);
				String no = s(a, "carNumber").toUpperCase();
				if (no.length() < 7 || no.length() > 8) throw new Fail("请输入正确的车牌号");
				if (state.cars.stream().anyMatch(c -> c.carNumber.equals(no))) throw new Fail("该车牌已被绑定");
				Car c = new Car();
				c.id = ++seq;
				c.userId = u.id;
				c.carNumber = no;
				c.model = s(a, "model");
				c.brand = s(a, "brand");
				state.cars.add(c);
				return List.of(carJ(c));
			}
			case "MyCar/del": {
				User u = auth(j);
				int id = i(a, "id");
				if (!state.cars.removeIf(c -> c.id == id && c.userId == u.id)) throw new Fail("车辆不存在");
				return List.of();
			}
			case "MyCar/update": {
				User u = auth(j);
				Car c = state.cars.stream().filter(x -> x.userId == u.id && x.carNumber.equals(s(a, "carNumber"))).findFirst()
						.orElseThrow(() -> new Fail("车辆不存在"));
				c.lock = i(a, "lock") == 0 ? 0 : 1;
				return List.of(carJ(c));
			}
			case "Advert/load": {
				String type = f(j, "type"), city = f(j, "cityName");
				return state.adverts.stream().filter(v -> (type.isEmpty() || type.equals(v.type + ""))
						&& (city.isEmpty() || v.cityName.isEmpty() || v.cityName.equals(city)))
						.sorted(Comparator.comparingInt(v -> v.sort)).map(this::advertJ).collect(Collectors.toList());
			}
			case "ParkingLot/load": return lots(j);
			case "SpacesLog/load": {
				int uid = fi(j, "userId");
				return state.logs.stream().filter(g -> g.userId == uid && !g.out).map(this::logJ).collect(Collectors.toList());
			}
			case "Spaces/update": return i(a, "type") == 9 ? selfPark(auth(j), a) : List.of(orderJ(selfPay(a)));
			case "Orders/getPaySum": {
				Log g = log(i(a, "spacesLogId"));
				return List.of(m("totalSum", g.status == 6 ? 0.0 : fee(g, now())));
			}
			case "Orders/load": {
				int uid = fi(j, "userId"), id = fi(j, "id");
				String st = f(j, "status");
				return page(j, state.orders.stream().filter(o -> (id != 0 ? o.id == id : o.userId == uid) && (st.isEmpty() || st.equals(o.status + "")))
						.sorted(Comparator.comparing((Order o) -> o.orderTime).reversed()).map(this::orderJ).collect(Collectors.toList()));
			}
			case "Orders/pay": return List.of(payOrder(auth(j), a));
			case "CouponsItem/load": {
				int uid = fi(j, "userId");
				String st = f(j, "status");
				return state.coupons.stream().filter(c -> c.userId == uid && (st.isEmpty() || st.equals(c.status + ""))
						&& (c.status != 2 || c.timeTo.isAfter(now()))).map(c -> m("id", c.id, "price", c.price,
						"lotIdname", c.lotId == 0 ? "" : lot(c.lotId).name, "cityIdtext", c.cityName, "timeTo", DATE_TIME.format(c.timeTo),
						"conIDcouponName", c.name)).collect(Collectors.toList());
			}
			case "AvailableCoupons/get": {
				Order o = order(i(a, "orderId"));
				return state.coupons.stream().filter(c -> c.userId == i(a, "userId") && usable(c, o)).map(c -> m("id", c.id, "price", c.price,
						"lotName", c.lotId == 0 ? "" : lot(c.lotId).name, "cityName", c.cityName, "couponName", c.name,
						"timeTo", DATE_TIME.format(c.timeTo))).collect(Collectors.toList());
			}
			case "Accounts/load": {
				User u = user(fi(j, "userId"));
				return List.of(m("id", u.id, "userId", u.id, "balance", r2(u.balance)));
			}
			case "AccountsItem/load": {
				int uid = fi(j, "userId");
				return page(j, state.items.stream().filter(t -> t.userId == uid).sorted(Comparator.comparing((Item t) -> t.time).reversed())
						.map(t -> m("id", t.id, "type.id", t.type, "type.typeName", t.type == 2 ? "消费" : t.type == 5 ? "退款" : "充值",
								"changeSum", t.changeSum, "time", DATE_TIME.format(t.time), "remark", t.remark)).collect(Collectors.toList()));
			}
			case "RechargeOrder/add": {
				User u = auth(j);
				double sum = r2(n(a, "sum"));
				if (sum <= 0) throw new Fail("充值金额有误");
				Recharge r = new Recharge();
				r.id = ++seq;
				r.userId = u.id;
				r.sum = sum;
				state.recharges.add(r);
				return List.of(m("id", r.id, "sum", r.sum, "status.id", r.status));
			}
			case "RechargeOrder/pay": {
				User u = auth(j);
				Recharge r = state.recharges.stream().filter(x -> x.id == i(a, "id") && x.userId == u.id).findFirst()
						.orElseThrow(() -> new Fail("充值订单不存在"));
				if (r.status != 1) throw new Fail("该订单已支付");
				return List.of(charge(i(a, "payType"), r.sum, "R" + r.id, "账户充值"));
			}
			case "Goods_Orders/add": return List.of(addGoods(auth(j), a));
			case "Goods_Orders/pay": return List.of(payGoods(auth(j), a));
			case "ParkingCards/load": {
				int uid = fi(j, "userId");
				String st = f(j, "status");
				return state.cards.stream().filter(c -> c.userId == uid && (st.isEmpty() || st.equals(c.status + ""))).map(c -> m("id", c.id,
						"carNumber", c.carNumber, "timeFrom", DATE_TIME.format(c.timeFrom), "timeTo", DATE_TIME.format(c.timeTo), "lotIdid", c.lotId,
						"lotIdname", c.lotId == 0 ? "路侧泊位" : lot(c.lotId).name, "yearPrice", c.yearPrice, "monthPrice", c.monthPrice,
						"isRenewal", c.isRenewal, "status.id", c.status)).collect(Collectors.toList());
			}
			case "ParkingCardsSpaces/load": {
				Card c = card(fi(j, "cardsId"));
				return c.spaces.stream().map(this::space).map(sp -> m("id", sp.id, "spacesIdlotIdname", lot(sp.lotId).name,
						"spacesIdcodeText", sp.codeText)).collect(Collectors.toList());
			}
			case "ParkingCardRemainNum/get":
				return List.of(m("lotId", i(a, "lotId"), "remainNum", state.cardQuota.getOrDefault(i(a, "lotId") + "", 0)));
			case "Notice/load": {
				JsonObject u = j.has("user") ? j.getAsJsonObject("user") : new JsonObject();
				String city = f(j, "cityName");
				boolean byId = f(j, "id").length() > 0;
				int id = fi(j, "id");
				List<Map<String, Object>> l = state.notices.stream().filter(t -> byId ? t.id == id
						: (city.isEmpty() || t.cityName.isEmpty() || t.cityName.equals(city)) && (t.userId == 0 || t.userId == i(u, "id")))
						.sorted(Comparator.comparing((Notice t) -> t.time).reversed()).map(t -> m("id", t.id, "title", t.title,
								"content", t.content.isEmpty() ? t.url : t.content, "time", DATE_TIME.format(t.time), "type.id", t.typeId,
								"type.noticeType", t.noticeType, "url", t.url, "info", t.info)).collect(Collectors.toList());
				return byId ? l : page(j, l);
			}
			default: throw new Fail("不支持的请求");
		}
	}

	private List<?> reg(JsonObject u) {
		String phone = s(u, "phone"), pwd = s(u, "pwd");
		checkPhone(phone);
		User owner = byPhone(phone);
		if ("-1".equals(s(u, "signText"))) {
			if (owner != null) throw new Fail(pwd.equals("-3") ? "该手机号已被绑定" : "该手机号已注册");
			code(phone);
			return List.of();
		}
		checkCode(phone, s(u, "signText"));
		if (owner != null) throw new Fail("该手机号已注册");
		if (pwd.length() < 6 || pwd.length() > 20) throw new Fail("密码长度为6-20位");
		return List.of(userJ(newUser(phone, pwd)));
	}

	private List<?> login(JsonObject u) {
		String phone = s(u, "phone");
		if (!s(u, "signText").isEmpty()) {
			checkPhone(phone);
			checkCode(phone, s(u, "signText"));
			User x = byPhone(phone);
			if (x == null) {
				if (!"1".equals(s(u, "userType"))) throw new Fail("用户不存在");
				x = newUser(phone, "auto_pwd" + (100000 + random.nextInt(900000)));
			}
			return List.of(userJ(x));
		}
		String name = s(u, "userName");
		User x = state.users.stream().filter(v -> !name.isEmpty() && (name.equals(v.userName) || name.equals(v.phone))
				&& v.pwd.equals(s(u, "pwd"))).findFirst().orElseThrow(() -> new Fail("用户名或密码错误"));
		return List.of(userJ(x));
	}

	private User update(User u, JsonObject a) {
		if (a.has("channel") || a.has("client")) {
			u.channel = s(a, "channel");
			u.client = i(a, "client");
		} else if (a.has("signText") && a.has("phone")) {
			String phone = s(a, "phone");
			checkPhone(phone);
			checkCode(phone, s(a, "signText"));
			if (byPhone(phone) != null) throw new Fail("该手机号已被绑定");
			if (u.userName.equals(u.phone)) u.userName = phone;
			u.phone = phone;
		} else if (a.has("pwd")) {
			String pwd = s(a, "pwd");
			if (pwd.length() < 6 || pwd.length() > 20) throw new Fail("密码长度为6-20位");
			u.pwd = pwd;
		} else if (a.has("userName")) {
			String name = s(a, "userName").trim();
			if (name.isEmpty()) throw new Fail("用户名不能为空");
			u.userName = name;
		} else throw new Fail("没有要修改的内容");
		return u;
	}

	private List<?> lots(JsonObject j) {
		String lng = f(j, "lng"), lat = f(j, "lat"), dist = f(j, "distance");
		List<Object[]> l = new ArrayList<>();
		for (Lot t : state.lots) {
			int m = lng.isEmpty() || lat.isEmpty() ? 0 : (int) Math.round(metres(Double.parseDouble(lat), Double.parseDouble(lng), t.lat, t.lng));
			if (!dist.isEmpty() && m > Double.parseDouble(dist)) continue;
			if (!match(j, "nature", t.natureId) || !match(j, "type", t.typeId)) continue;
			l.add(new Object[]{m, t});
		}
		l.sort(Comparator.comparingInt(o -> (Integer) o[0]));
		return l.stream().map(o -> {
			Lot t = (Lot) o[1];
			return m("id", t.id, "name", t.name, "address", t.address, "lat", t.lat, "lng", t.lng, "distance", o[0], "price", t.price,
					"freeTime", t.freeTime + "", "ipsNum", t.ipsNum, "iplNum", t.iplNum, "ipsRemainNum", t.ipsRemainNum,
					"iplRemainNum", t.iplRemainNum, "nature.id", t.natureId, "nature.nature", t.natureName, "type.id", t.typeId,
					"info", t.info, "bnUrl", t.bnUrl, "cityName", t.cityName);
		}).collect(Collectors.toList());
	}

	/** A nature/type filter with logic "=" or "!=" (none: matches). */
	private static boolean match(JsonObject j, String field, int v) {
		JsonObject fl = filter(j, field);
		if (fl == null || s(fl, "value").isEmpty()) return true;
		boolean eq = s(fl, "value").equals(v + "");
		return "!=".equals(s(fl, "logic")) != eq;
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
	}

	private List<?> selfPark(User u, JsonObject a) {
		Space sp = state.spaces.stream().filter(x -> x.codeText.equalsIgnoreCase(s(a, "codeText").trim())).findFirst()
				.orElseThrow(() -> new Fail("泊位编号不存在"));
		if (sp.occupied) throw new Fail("该泊位已被占用");
		Log g = new Log();
		g.id = ++seq;
		g.userId = u.id;
		g.lotId = sp.lotId;
		g.spacesId = sp.id;
		g.carNumber = s(a, "carNumber").isEmpty() ? "自助泊车" : s(a, "carNumber");
		g.optTime = now();
		state.logs.add(g);
		sp.occupied = true;
		Lot t = lot(sp.lotId);
		t.ipsRemainNum = Math.max(0, t.ipsRemainNum - 1);
		return List.of(logJ(g));
	}

	/** Spaces update type 8: the session's unpaid order, made or brought up to date. */
	private Order selfPay(JsonObject a) {
		Log g = log(i(a, "spacesLogId"));
		if (g.userId != i(a, "userId")) throw new Fail("停车记录不存在");
		if (g.status == 6) throw new Fail("该停车已缴费");
		LocalDateTime now = now();
		double fee = fee(g, now);
		if (fee <= 0) throw new Fail("当前无需缴费");
		Order o = state.orders.stream().filter(x -> x.spacesLogId == g.id && x.status == 1).findFirst().orElse(null);
		if (o == null) {
			o = new Order();
			o.id = ++seq;
			o.orderNumber = "P" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(now) + o.id;
			o.userId = g.userId;
			o.lotId = g.lotId;
			o.spacesId = g.spacesId;
			o.spacesLogId = g.id;
			o.carNumber = g.carNumber;
			o.timeFrom = g.optTime;
			state.orders.add(o);
		}
		o.orderTime = now;
		o.timeTo = now;
		o.totalSum = fee;
		return o;
	}

	private Object payOrder(User u, JsonObject a) {
		Order o = order(i(a, "id"));
		if (o.userId != u.id) throw new Fail("订单不存在");
		if (o.status != 1) throw new Fail("该订单已支付");
		int type = i(a, "payType");
		if (type == 4) {
			if (o.couponsSum > 0) throw new Fail("该订单已使用停车券");
			Coupon c = state.coupons.stream().filter(x -> x.id == i(a, "payAccount")).findFirst().orElse(null);
			if (c == null || !usable(c, o)) throw new Fail("该停车券不可用");
			c.status = 3;
			o.couponsSum = c.price == 0 ? o.totalSum : Math.min(c.price, o.totalSum);
			o.couponsName = c.name;
			o.payAccount = c.id + "";
			if (due(o) <= 0) paid(o, 4, 0);
			return orderJ(o);
		}
		double due = due(o);
		if (type == 6) {
			if (u.balance + 1e-9 < due) throw new Fail("余额不足");
			u.balance = r2(u.balance - due);
			item(u, 2, "-" + money(due), "停车缴费 " + o.orderNumber);
			paid(o, 6, due);
			return orderJ(o);
		}
		return charge(type, due, o.orderNumber, "停车费");
	}

	private void paid(Order o, int type, double sum) {
		o.status = 2;
		o.payType = type;
		o.paySum = sum;
		Log g = state.logs.stream().filter(x -> x.id == o.spacesLogId && !x.out).findFirst().orElse(null);
		if (g != null) {
			g.status = 6;
			g.optTime = now();
		}
	}

	private Object addGoods(User u, JsonObject a) {
		Card c = card(i(a, "goodsId"));
		if (c.userId != u.id) throw new Fail("月卡不存在");
		if (c.isRenewal != 1) throw new Fail("该月卡不支持在线续费");
		LocalDateTime now = now();
		if (now.isBefore(c.timeTo.minusDays(7))) throw new Fail("月卡到期前7天内才可续费");
		if (now.isAfter(c.timeTo.plusDays(7))) throw new Fail("月卡已过期超过7天，请到管理处办理");
		int type = i(a, "goodsType"), num = type == 3 ? 12 : i(a, "num");
		if ((type != 2 && type != 3) || num < 1 || num > 12) throw new Fail("续费数量有误");
		Goods g = new Goods();
		g.id = ++seq;
		g.userId = u.id;
		g.cardId = c.id;
		g.goodsType = type;
		g.num = num;
		g.sum = r2(type == 3 ? c.yearPrice : c.monthPrice * num);
		state.goods.add(g);
		return m("id", g.id, "sum", g.sum, "num", g.num);
	}

	private Object payGoods(User u, JsonObject a) {
		Goods g = state.goods.stream().filter(x -> x.id == i(a, "id") && x.userId == u.id).findFirst().orElseThrow(() -> new Fail("订单不存在"));
		if (g.status != 1) throw new Fail("该订单已支付");
		if (i(a, "payType") != 6) throw new Fail("请使用余额支付");
		Card c = card(g.cardId);
		boolean expired = c.timeTo.isBefore(now());
		String q = c.lotId + "";
		if (expired && state.cardQuota.getOrDefault(q, 0) < 1) throw new Fail("月卡数量已达上限");
		if (u.balance + 1e-9 < g.sum) throw new Fail("余额不足");
		u.balance = r2(u.balance - g.sum);
		item(u, 2, "-" + money(g.sum), "月卡续费 " + c.carNumber);
		if (expired) state.cardQuota.put(q, state.cardQuota.get(q) - 1);
		LocalDateTime from = c.timeTo.plusSeconds(1);
		c.timeTo = from.plusMonths(g.num).minusSeconds(1);
		g.status = 2;
		return m("id", g.id, "sum", g.sum, "remark", SHORT_DATE.format(from) + "~" + SHORT_DATE.format(c.timeTo));
	}

	/** A Ping++-style charge; the order stays unpaid. */
	private Map<String, Object> charge(int payType, double amount, String orderNo, String subject) {
		if (payType != 1 && payType != 2) throw new Fail("不支持的支付方式");
		String id = "ch_" + Long.toHexString(System.nanoTime()) + (++seq);
		String channel = payType == 1 ? "alipay" : "wx";
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> cred = payType == 1 ? m("orderInfo", "out_trade_no=" + orderNo + "&total_fee=" + money(amount))
				: m("appId", "wx_park_app", "partnerId", "1000000", "prepayId", "wx" + id, "nonceStr", id, "timeStamp", now, "packageValue", "Sign=WXPay", "sign", md5(id));
		return m("id", id, "object", "charge", "created", now, "livemode", false, "paid", false, "refunded", false, "app", "app_park",
				"channel", channel, "order_no", orderNo, "client_ip", "127.0.0.1", "amount", Math.round(amount * 100), "currency", "cny",
				"subject", subject, "body", subject + " " + orderNo, "time_expire", now + 7200, "credential", m("object", "credential", channel, cred));
	}

	// ---- state helpers ----

	private void sweep() {
		LocalDateTime now = now();
		for (Log g : state.logs) {
			if (g.out || g.status != 6 || !now.isAfter(g.optTime.plusMinutes(lot(g.lotId).timeOut))) continue;
			g.out = true;
			state.spaces.stream().filter(x -> x.id == g.spacesId).forEach(x -> x.occupied = false);
			Lot t = lot(g.lotId);
			t.ipsRemainNum = Math.min(t.ipsNum, t.ipsRemainNum + 1);
		}
	}

	/** Fee: free within the lot's free minutes, else the hourly price per started hour. */
	private double fee(Log g, LocalDateTime to) {
		Lot t = lot(g.lotId);
		long min = java.time.Duration.between(g.optTime, to).toMinutes();
		return min <= t.freeTime ? 0 : r2(Math.ceil(min / 60.0) * t.price);
	}

	private double due(Order o) { return Math.max(0, r2((o.totalSum - o.couponsSum) * lot(o.lotId).discountPro)); }

	private boolean usable(Coupon c, Order o) {
		return o.userId == c.userId && c.status == 2 && c.timeTo.isAfter(now()) && (c.lotId == 0 || c.lotId == o.lotId)
				&& (c.cityName.isEmpty() || c.cityName.equals(lot(o.lotId).cityName));
	}

	private User newUser(String phone, String pwd) {
		User u = new User();
		u.id = ++seq;
		u.phone = phone;
		u.userName = phone;
		u.pwd = pwd;
		state.users.add(u);
		return u;
	}

	private void item(User u, int type, String sum, String remark) {
		Item t = new Item();
		t.id = ++seq;
		t.userId = u.id;
		t.type = type;
		t.changeSum = sum;
		t.remark = remark;
		t.time = now();
		state.items.add(t);
	}

	private void code(String phone) {
		String c = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, c);
		System.out.println("[server] verify code for " + phone + ": " + c);
	}

	private void checkCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail("验证码错误");
	}

	private static void checkPhone(String phone) {
		if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
	}

	private User auth(JsonObject j) {
		JsonObject u = j.has("user") ? j.getAsJsonObject("user") : new JsonObject();
		User x = state.users.stream().filter(v -> v.id == i(u, "id")).findFirst().orElse(null);
		if (x == null || !x.pwd.equals(s(u, "pwd"))) throw new Fail("用户验证失败，请重新登录");
		return x;
	}

	private User byPhone(String phone) { return state.users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }
	private User user(int id) { return state.users.stream().filter(u -> u.id == id).findFirst().orElseThrow(() -> new Fail("用户不存在")); }
	private Lot lot(int id) { return state.lots.stream().filter(t -> t.id == id).findFirst().orElseThrow(() -> new Fail("停车场不存在")); }
	private Space space(int id) { return state.spaces.stream().filter(t -> t.id == id).findFirst().orElseThrow(() -> new Fail("泊位不存在")); }
	private Log log(int id) { return state.logs.stream().filter(t -> t.id == id && !t.out).findFirst().orElseThrow(() -> new Fail("停车记录不存在")); }
	private Order order(int id) { return state.orders.stream().filter(t -> t.id == id).findFirst().orElseThrow(() -> new Fail("订单不存在")); }
	private Card card(int id) { return state.cards.stream().filter(t -> t.id == id).findFirst().orElseThrow(() -> new Fail("月卡不存在")); }

	// ---- answers ----

	private Map<String, Object> userJ(User u) {
		return m("id", u.id, "userName", u.userName, "pwd", u.pwd, "phone", u.phone, "headImg_attachment.attachmentPath", u.head);
	}

	private Map<String, Object> carJ(Car c) {
		return m("id", c.id, "userId", c.userId, "carNumber", c.carNumber, "brand", c.brand, "model", c.model, "lock", c.lock,
				"img_attachment.attachmentPath", "");
	}

	private Map<String, Object> advertJ(Advert v) {
		return m("id", v.id, "type", v.type, "sort", v.sort, "cityName", v.cityName, "title", v.title, "url", v.url, "remark", v.remark,
				"img_attachment.attachmentPath", v.img);
	}

	private Map<String, Object> logJ(Log g) {
		Lot t = lot(g.lotId);
		Space sp = space(g.spacesId);
		return m("id", g.id, "userId", g.userId, "carNumber", g.carNumber, "lotId.id", t.id, "lotId.name", t.name,
				"lotId.centerPay.id", t.centerPay, "lotId.timeOut", t.timeOut, "lotIdnatureid", t.natureId, "spacesId.id", sp.id,
				"spacesIdcodeText", sp.codeText, "status.id", g.status, "isOut", 2, "optTime", DATE_TIME.format(g.optTime),
				"price", g.status == 6 ? 0.0 : fee(g, now()), "tollCollectorname", g.tollName, "tollCollectoruserName", g.tollUserName);
	}

	private Map<String, Object> orderJ(Order o) {
		Lot t = lot(o.lotId);
		String code = state.spaces.stream().filter(x -> x.id == o.spacesId).map(x -> x.codeText).findFirst().orElse("");
		long min = java.time.Duration.between(o.timeFrom, o.timeTo).toMinutes();
		String[] types = {"", "支付宝支付", "微信支付", "", "停车券", "", "余额支付"};
		return m("id", o.id, "orderNumber", o.orderNumber, "status.id", o.status, "status.statusName", o.status == 1 ? "未支付" : "已支付",
				"userId.userName", user(o.userId).userName, "orderTime", DATE_TIME.format(o.orderTime), "carNumber", o.carNumber,
				"lotId.id", t.id, "lotId.name", t.name, "lotIddiscountPro", t.discountPro, "spacesId.codeText", code,
				"timeFrom", DATE_TIME.format(o.timeFrom), "timeTo", DATE_TIME.format(o.timeTo), "timeText", (min >= 60 ? min / 60 + "小时" : "") + min % 60 + "分钟",
				"totalSum", o.totalSum, "couponsSum", o.couponsSum, "couponsName", o.couponsName, "paySum", o.status == 1 ? due(o) : o.paySum,
				"payAccount", o.payAccount, "payTypeid", o.payType, "payTypepayType", o.payType < types.length ? types[o.payType] : "");
	}

	private String weather(String city) {
		String c = city == null ? "" : city.replace("市", "");
		Map<String, String> w = state.weather.stream().filter(x -> x.get("city").equals(c)).findFirst().orElse(null);
		if (w == null) return OUT.toJson(m("msg", "city not found", "retCode", "20402"));
		Map<String, Object> r = new LinkedHashMap<>(w);
		r.put("date", LocalDate.now().toString());
		return OUT.toJson(m("msg", "success", "retCode", "200", "result", List.of(r)));
	}

	// ---- small tools ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) if (kv[k + 1] != null) r.put((String) kv[k], kv[k + 1]);
		return r;
	}

	static JsonObject d0(JsonObject j) {
		JsonArray a = j.has("data") && j.get("data").isJsonArray() ? j.getAsJsonArray("data") : null;
		return a != null && a.size() > 0 && a.get(0).isJsonObject() ? a.get(0).getAsJsonObject() : new JsonObject();
	}

	static JsonObject filter(JsonObject j, String field) {
		if (!j.has("filterInfo") || !j.get("filterInfo").isJsonArray()) return null;
		for (JsonElement e : j.getAsJsonArray("filterInfo"))
			if (e.isJsonObject() && field.equals(s(e.getAsJsonObject(), "field"))) return e.getAsJsonObject();
		return null;
	}

	/** A filter's value, "" when missing. */
	static String f(JsonObject j, String field) {
		JsonObject fl = filter(j, field);
		return fl == null ? "" : s(fl, "value").trim();
	}

	static int fi(JsonObject j, String field) {
		try {
			return (int) Double.parseDouble(f(j, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static double n(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int i(JsonObject o, String k) { return (int) n(o, k); }

	/** Records [row-1, row-1+size) as pageInfo asks (row is 1-based). */
	static <T> List<T> page(JsonObject j, List<T> l) {
		if (!j.has("pageInfo")) return l;
		JsonObject p = j.getAsJsonObject("pageInfo");
		int from = Math.max(0, i(p, "row") - 1), size = i(p, "size") > 0 ? i(p, "size") : 20;
		return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
	}

	static double r2(double v) { return Math.round(v * 100) / 100.0; }

	static String money(double v) { return String.format("%.2f", v); }

	static LocalDateTime now() { return LocalDateTime.now().withNano(0); }

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A seed date: absolute, or "now[+-N(d|h|m)]" or "today[+-Nd] HH:mm:ss" from the start time t0. */
	static LocalDateTime at(String v, LocalDateTime t0) {
		Matcher x = Pattern.compile("(now|today)(?:([+-]\\d+)([dhm]))?(?: (\\d\\d):(\\d\\d):(\\d\\d))?").matcher(v.trim());
		if (!x.matches()) return LocalDateTime.parse(v, DATE_TIME);
		LocalDateTime t = x.group(1).equals("today") ? t0.toLocalDate().atStartOfDay() : t0;
		if (x.group(2) != null) {
			long k = Long.parseLong(x.group(2));
			t = x.group(3).equals("d") ? t.plusDays(k) : x.group(3).equals("h") ? t.plusHours(k) : t.plusMinutes(k);
		}
		if (x.group(4) != null) t = t.toLocalDate().atTime(Integer.parseInt(x.group(4)), Integer.parseInt(x.group(5)), Integer.parseInt(x.group(6)));
		return t;
	}

	private static InputStream seed() throws IOException {
		Path p = Paths.get(System.getProperty("park.seed", "stubs/server/seed.json"));
		return Files.newInputStream(p);
	}

	/** A plain image for seeded picture names (colour from the name). */
	static byte[] png(String name) throws IOException {
		BufferedImage im = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		int c = 0x2E7D32 ^ (name.hashCode() & 0x3F3F3F);
		for (int y = 0; y < 160; y++) for (int x = 0; x < 320; x++) im.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? c : c ^ 0x202020);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	/** The bytes served as the app package of the newer version. */
	private byte[] zip() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			z.write(("<manifest package=\"com.quabezo.park\" versionCode=\"" + state.version.get("versionCode") + "\"/>").getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return out.toByteArray();
	}
}

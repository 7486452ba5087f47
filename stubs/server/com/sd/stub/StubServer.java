// Stand-in for the app's HTTP server (http://203.0.113.10:8888/soundrecycle/... and the same paths on ...50:8888)
// and for Baidu's place search (http://api.map.baidu.com/geodata/v3/poi/list); not the real services.
// It listens on 127.0.0.1:80, which the app reaches through -Dhttp.proxyHost/-Dhttp.proxyPort and
// -Djdk.net.hosts.file=stubs/hosts, routes by path alone and keeps everything in memory: members, recyclers
// (seeded from stubs/recyclers.txt), SMS codes, orders, parcels, comments, credits and uploaded files, plus the
// version of stubs/version.properties with its generated apk. The state lives in one JVM-wide map of plain
// java.util values, so every Robolectric sandbox (each loads its own copy of this class) sees the same server.
package com.sd.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	static final String HOST = "http://203.0.113.10:8888";
	@SuppressWarnings("unchecked")
	static final Map<String, Object> DB = (Map<String, Object>) System.getProperties().computeIfAbsent("com.sd.stub.db", k -> {
		Map<String, Object> db = new HashMap<String, Object>();
		db.put("seq", new AtomicInteger(1000));
		for (String t : new String[] { "members", "recyclers", "orders", "parcels", "files", "sms" })
			db.put(t, new LinkedHashMap<String, Object>());
		return db;
	});

	public static void main(String[] args) {
		start();
		System.out.println("StubServer listening on 127.0.0.1:" + Integer.getInteger("http.proxyPort", 80));
	}

	/** Binds 127.0.0.1:80 once per JVM and loads the seed data; after stop(), answers again. */
	public static void start() {
		synchronized (DB) {
			DB.remove("failing");
			if (DB.get("server") != null)
				return;
			try {
				if (!DB.containsKey("version"))
					load();
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 80)), 0);
				s.createContext("/", StubServer::handle);
				s.start();
				DB.put("server", s);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * The server fails: every request is answered 503 until start(). The port stays bound, so that the
	 * JDK's proxied connections don't fall back to the real address.
	 */
	public static void stop() {
		DB.put("failing", Boolean.TRUE);
	}

	/** The last code "sent" to that phone, or null. */
	public static String smsCode(String phone) {
		synchronized (DB) {
			return (String) table("sms").get(phone);
		}
	}

	// The live records (a test may read or change them): keys as in the replies, ids and numbers as put below.
	public static Map<String, Object> member(String phone) { return first("members", "phone", phone); }
	public static Map<String, Object> recycler(String phone) { return first("recyclers", "phone", phone); }
	public static Map<String, Object> order(String orderSn) { return first("orders", "orderSn", orderSn); }
	public static Map<String, Object> parcel(String expressSn) { return first("parcels", "expressSn", expressSn); }

	/** Keeps b as an uploaded file; answers the URL it is served at. */
	public static String upload(byte[] b) {
		synchronized (DB) {
			return save(b);
		}
	}

	static void load() throws IOException {
		for (String l : Files.readAllLines(Paths.get("stubs/recyclers.txt"), UTF_8)) {
			if (l.isEmpty() || l.startsWith("#"))
				continue;
			String[] c = l.split("\\|", -1);
			add("recyclers", rec("recycleusername", c[0], "phone", c[1], "type", Integer.parseInt(c[2]),
					"longitude", Double.parseDouble(c[3]), "latitude", Double.parseDouble(c[4]), "gender", c[5],
					"address", c[6], "companyname", c[2].equals("2") ? c[0] : "", "responsible", c[7], "telephone", c[8],
					"photo", "", "dings", 0, "undigs", 0, "lastTime", System.currentTimeMillis()));
		}
		Properties v = new Properties();
		try (Reader r = Files.newBufferedReader(Paths.get("stubs/version.properties"), UTF_8)) {
			v.load(r);
		}
		byte[] apk = new byte[Integer.parseInt(v.getProperty("apkSize"))];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31 + 7);
		String path = "/soundrecycle/apk/" + v.getProperty("apkName");
		table("files").put(path, apk);
		DB.put("version", rec("versionCode", Integer.parseInt(v.getProperty("versionCode")), "versionName",
				v.getProperty("versionName"), "apkSize", (long) apk.length, "apkUrl", HOST + path));
	}

	static void handle(HttpExchange x) throws IOException {
		if (DB.containsKey("failing")) {
			x.sendResponseHeaders(503, -1);
			x.close();
			return;
		}
		String path = x.getRequestURI().getPath();
		byte[] out = null;
		String type = "application/json;charset=UTF-8";
		try {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> up = new HashMap<String, byte[]>();
			form(x.getRequestURI().getRawQuery(), p);
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/"))
				multipart(body, ct, p, up);
			else
				form(new String(body, UTF_8), p);
			synchronized (DB) {
				out = (byte[]) table("files").get(path);
				if (out != null) {
					String t = URLConnection.guessContentTypeFromName(path);
					type = t != null ? t : "application/octet-stream";
				} else {
					JSONObject r = route(path.replaceFirst("^.*?/soundrecycle/", ""), p, up);
					out = r == null ? null : r.toString().getBytes(UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			x.sendResponseHeaders(500, -1);
			x.close();
			return;
		}
		if (out == null) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	static JSONObject route(String key, Map<String, String> p, Map<String, byte[]> up) throws Exception {
		String phone = p.get("phone");
		Map<String, Object> m = get("members", p.containsKey("memberId") ? p.get("memberId") : p.get("memberid"));
		String rid = p.containsKey("recycleUserId") ? p.get("recycleUserId") : p.get("hxRecycleUserId");
		Map<String, Object> rc = get("recyclers", rid), o;
		if (rc == null && rid != null && rid.startsWith("u"))
			rc = first("recyclers", "phone", rid.substring(1));
		if (m == null && (key.startsWith("app/memberApp") || key.startsWith("uploadApp")))
			return reply(1, "用户不存在");
		JSONArray a = new JSONArray();
		switch (key) {
		case "app/smsApp.action": {
			String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
			table("sms").put(phone, code);
			System.out.println("StubServer SMS to " + phone + ": " + code);
			return reply(0, "验证码已发送");
		}
		case "app/loginApp.action":
			if (!codeOk(p))
				return reply(1, "验证码错误");
			m = first("members", "phone", phone);
			if (m == null)
				m = add("members", rec("phone", phone, "memberName", "用户" + phone.substring(phone.length() - 4),
						"gender", "", "photo", "", "credits", 0, "signDate", ""));
			return reply(0, "登录成功", "memberId", m.get("id"), "memberName", m.get("memberName"), "photo", m.get("photo"));
		case "appworker/recycleUserRegister.action":
			if (!codeOk(p))
				return reply(1, "验证码错误");
			rc = first("recyclers", "phone", phone);
			if (rc == null)
				rc = add("recyclers", rec("phone", phone, "gender", "", "address", "", "companyname", num(p.get("type")) == 2 ? p.get("name") : "",
						"responsible", "", "telephone", "", "photo", "", "dings", 0, "undigs", 0));
			rc.putAll(rec("recycleusername", p.get("name"), "type", (int) num(p.get("type")), "longitude", num(p.get("longitude")),
					"latitude", num(p.get("latitude")), "lastTime", System.currentTimeMillis()));
			return reply(0, "注册成功", "recycleUsersId", rc.get("id"), "recycleUsersName", rc.get("recycleusername"), "photo", rc.get("photo"));
		case "appworker/recycleUserLogin.action":
			if (!codeOk(p))
				return reply(1, "验证码错误");
			rc = first("recyclers", "phone", phone);
			if (rc == null)
				return reply(2, "该手机号未注册");
			return reply(0, "登录成功", "recycleUsersId", rc.get("id"), "recycleUsersName", rc.get("recycleusername"), "photo", rc.get("photo"));
		case "app/memberApp.action":
			return reply(0, "", "gender", m.get("gender"), "phone", m.get("phone"), "memberName", m.get("memberName"), "photo", m.get("photo"));
		case "app/memberApp!updateMemberName.action":
			m.putAll(rec("memberName", p.get("memberName")));
			return reply(0, "修改成功");
		case "app/memberApp!uploadMemberInfo.action":
			m.putAll(rec("phone", phone, "gender", p.get("gender"), "memberName", p.get("memberName")));
			return reply(0, "修改成功");
		case "uploadApp.action":
			m.put("photo", save(up.get("file")));
			return reply(0, "上传成功", "photo", m.get("photo"));
		case "app/memberApp!signIn.action":
			if (LocalDate.now().toString().equals(m.get("signDate")))
				return reply(1, "今天已经签到了");
			m.put("signDate", LocalDate.now().toString());
			m.put("credits", (Integer) m.get("credits") + 10);
			return reply(0, "签到成功");
		case "app/memberApp!getMemberCredits.action":
			return reply(0, "", "dataInfo", rec("credits", m.get("credits")));
		case "appworker/orderApp.action":
		case "app/orderApp!quickAppointment.action":
			o = newOrder(p, up, nearest(p), "1");
			return reply(0, "预约成功", "dataInfo", orderInfo(o));
		case "appworker/orderApp!.action":
			if (rc == null)
				return reply("0001", "回收员不存在");
			return reply("0000", "预约成功", "dataInfo", orderInfo(newOrder(p, up, rc, "2")));
		case "app/orderApp!getOrderList.action": {
			int page = (int) num(p.get("page")), i = 0;
			for (Map<String, Object> e : newest("orders", "memberId", p.get("memberId")))
				if (i++ / 10 + 1 == page) {
					rc = get("recyclers", (String) e.get("recycleUserId"));
					a.put(JSONObject.wrap(rec("type", e.get("type"), "ordersn", e.get("orderSn"), "appointmentDate",
							e.get("appointmentDate"), "state", e.get("state"), "commentstate", e.get("commentstate"), "rownum", i,
							"recycleuserid", e.get("recycleUserId"), "recycleusername", str(rc, "recycleusername"),
							"phone", str(rc, "phone"), "recycleUserPhoto", str(rc, "photo"))));
				}
			return reply(0, "", "dataList", a, "page", rec("pageSize", 10, "pageIndex", page));
		}
		case "app/orderApp!cancelOrder.action":
			return cancel(first("orders", "orderSn", p.get("orderSn")), p, "state");
		case "app/orderApp!orderComment.action":
			o = first("orders", "orderSn", p.get("orderSn"));
			if (o == null || !o.get("memberId").equals(p.get("memberId")))
				return reply("0001", "订单不存在");
			if ((Integer) o.get("commentstate") == 1)
				return reply("0002", "订单已评价");
			int dings = (int) num(p.get("dings")), undigs = (int) num(p.get("undigs"));
			o.putAll(rec("dings", dings, "undigs", undigs, "content", p.get("content"), "commentstate", 1));
			rc = get("recyclers", (String) o.get("recycleUserId"));
			if (rc != null)
				rc.putAll(rec("dings", (Integer) rc.get("dings") + dings, "undigs", (Integer) rc.get("undigs") + undigs));
			return reply("0000", "评价成功");
		case "appworker/recycleCommentApp.action":
			o = first("orders", "orderSn", p.get("orderSn"));
			if (o == null)
				return reply("0001", "订单不存在");
			m = get("members", (String) o.get("memberId"));
			rc = get("recyclers", (String) o.get("recycleUserId"));
			return reply("0000", "", "dataInfo", rec("orderSn", o.get("orderSn"), "memberName", str(m, "memberName"),
					"address", o.get("address"), "phone", o.get("phone"), "photo", str(m, "photo"),
					"recycleUserName", str(rc, "recycleusername"), "recycleUserPhone", str(rc, "phone"),
					"recycleUserPhoto", str(rc, "photo"), "count", rc == null ? 0 : orderCount(rc),
					"recycleDings", rc == null ? 0 : rc.get("dings"), "recycleUndigs", rc == null ? 0 : rc.get("undigs"),
					"dings", o.get("dings"), "undigs", o.get("undigs"), "submitDate", o.get("submitDate"), "state", o.get("state"),
					"content", o.get("content"), "recyclePictureF", o.get("recyclePictureF"), "recyclePictureS", o.get("recyclePictureS")));
		case "app/recycleOrdersApp.action": {
			int page = (int) num(p.get("pageIndex")), size = Math.max(1, (int) num(p.get("pageSize"))), i = 0;
			for (Map<String, Object> e : newest("orders", "recycleUserId", rid))
				if (i++ / size + 1 == page) {
					m = get("members", (String) e.get("memberId"));
					a.put(JSONObject.wrap(rec("ordersn", e.get("orderSn"), "state", e.get("state"), "memberName", str(m, "memberName"),
							"memberPhone", e.get("phone"), "appointmentDate", e.get("appointmentDate"), "memberPhoto", str(m, "photo"))));
				}
			return reply(0, "", "dataList", a);
		}
		case "app/recycleUserApp!getRecycleUserInfo.action":
			if (rc == null)
				return reply("0001", "回收员不存在");
			Map<String, Object> info = rec("orderCount", orderCount(rc));
			for (String k : new String[] { "recycleusername", "phone", "gender", "address", "photo", "companyname", "responsible", "telephone" })
				info.put(k, rc.get(k));
			return reply("0000", "", "ding", rc.get("dings"), "unding", rc.get("undigs"), "dataInfo", info);
		case "app/recycleUserApp!changeRecycleUser.action":
			if (rc == null)
				return reply("0001", "回收员不存在");
			rc.putAll(rec("recycleusername", p.get("recycleusername")));
			return reply("0000", "修改成功");
		case "app/recycleUserApp!recycleUserPicture.action":
			if (rc == null)
				return reply(1, "回收员不存在");
			rc.put("photo", save(up.get("file")));
			return reply(0, "上传成功", "photo", rc.get("photo"));
		case "app/deliverApp.action":
			rc = nearest(p);
			o = add("parcels", rec("memberId", p.get("memberId"), "userName", p.get("userName"), "phone", phone, "address", p.get("address"),
					"description", p.get("desc"), "appointmentDate", p.get("appointmentDate"), "submitdate", now(), "status", 0,
					"expressuserid", rc == null ? "0" : rc.get("id")));
			o.put("expressSn", day() + o.get("id"));
			return reply(0, "下单成功", "dataInfo", rec("userName", o.get("userName"), "expressSn", o.get("expressSn"), "phone", phone,
					"address", o.get("address"), "description", o.get("description"), "appointmentDate", o.get("appointmentDate"),
					"expressUserPhoto", str(rc, "photo"), "expressUsername", str(rc, "recycleusername"), "expressUserPhone", str(rc, "phone")));
		case "app/deliverApp!getOrderList.action": {
			int page = (int) num(p.get("page")), size = Math.max(1, (int) num(p.get("pageSize"))), i = 0;
			for (Map<String, Object> e : newest("parcels", "memberId", p.get("memberId")))
				if (i++ / size + 1 == page) {
					rc = get("recyclers", (String) e.get("expressuserid"));
					a.put(JSONObject.wrap(rec("expressuserid", e.get("expressuserid"), "status", e.get("status"), "submitdate",
							e.get("submitdate"), "expressusername", str(rc, "recycleusername"), "expressid", e.get("id"),
							"expresssn", e.get("expressSn"), "expressuserphone", str(rc, "phone"))));
				}
			return reply(0, "", "dataList", a, "page", rec("pageSize", size, "pageIndex", page));
		}
		case "app/deliverApp!cancelOrder.action":
			return cancel(first("parcels", "expressSn", p.get("expressSn")), p, "status");
		case "app/versionApp.action":
			return reply(0, "", "dataInfo", DB.get("version"));
		case "/geodata/v3/poi/list": {
			// In this stub only page_size is read: it always returns the first page_size recyclers
			// that fall inside bounds and ignores ak, geotable_id, page_index and the other
			// filters. Baidu's geodata v3 poi/list, unlike this stub, requires ak and geotable_id
			// and pages by page_index.
			int size = (int) num(p.containsKey("page_size") ? p.get("page_size") : "10"), total = 0;
			// bounds=lng1,lat1;lng2,lat2 (the app's form) keeps the recyclers inside that box; without it, all.
			String[] box = p.containsKey("bounds") ? p.get("bounds").split("[,;]") : null;
			for (Map<String, Object> r : values("recyclers"))
				if (box == null || (Double) r.get("longitude") >= Double.parseDouble(box[0]) && (Double) r.get("longitude") <= Double.parseDouble(box[2])
						&& (Double) r.get("latitude") >= Double.parseDouble(box[1]) && (Double) r.get("latitude") <= Double.parseDouble(box[3]))
					if (++total <= size)
					a.put(JSONObject.wrap(rec("title", r.get("recycleusername"), "userID", r.get("id"), "mobile", r.get("phone"),
							"recycleType", r.get("type"), "sdRecycleUserId", r.get("id"), "hxRecycleUserId", "u" + r.get("phone"),
							"location", new double[] { (Double) r.get("longitude"), (Double) r.get("latitude") },
							"goodCount", r.get("dings"), "badCount", r.get("undigs"), "orderCount", orderCount(r),
							"lastTime", r.get("lastTime"), "photo", r.get("photo"))));
			// Unlike Baidu's poi/list, whose answers carry status and message fields, this reply
			// holds only total, size and pois.
			return new JSONObject(rec("total", total, "size", a.length(), "pois", a));
		}
		}
		return null;
	}

	static Map<String, Object> newOrder(Map<String, String> p, Map<String, byte[]> up, Map<String, Object> rc, String type) {
		Map<String, Object> o = add("orders", rec("type", type, "memberId", p.get("memberId"), "phone", p.get("phone"),
				"address", p.get("address"), "appointmentDate", p.get("appointmentDate"), "submitDate", now(),
				"state", rc == null ? 5 : 0, "commentstate", 0, "dings", 0, "undigs", 0, "content", "",
				"recycleUserId", rc == null ? "" : rc.get("id"), "recyclePictureF", save(up.get("file0")), "recyclePictureS", save(up.get("file1"))));
		o.put("orderSn", day() + o.get("id"));
		if (rc != null)
			rc.put("lastTime", System.currentTimeMillis());
		return o;
	}

	/** Cancels the caller's order or parcel o (its state in field): 3, from new (0) or in hand (1) only. */
	static JSONObject cancel(Map<String, Object> o, Map<String, String> p, String field) throws Exception {
		if (o == null || !o.get("memberId").equals(p.get("memberId")))
			return reply(1, "订单不存在");
		if ((Integer) o.get(field) > 1)
			return reply(2, "订单不能取消");
		o.put(field, 3);
		return reply(0, "订单已取消");
	}

	static Map<String, Object> orderInfo(Map<String, Object> o) {
		Map<String, Object> rc = get("recyclers", (String) o.get("recycleUserId"));
		return rec("orderSn", o.get("orderSn"), "phone", o.get("phone"), "address", o.get("address"), "appointmentDate",
				o.get("appointmentDate"), "recycleUserName", str(rc, "recycleusername"), "recyclePhone", str(rc, "phone"),
				"recyclePhoto", str(rc, "photo"));
	}

	/** The recycler closest to the request's longitude/latitude. */
	static Map<String, Object> nearest(Map<String, String> p) {
		double lng = num(p.get("longitude")), lat = num(p.get("latitude")), best = Double.MAX_VALUE;
		Map<String, Object> found = null;
		for (Map<String, Object> r : values("recyclers")) {
			double d = Math.hypot((Double) r.get("latitude") - lat, ((Double) r.get("longitude") - lng) * Math.cos(Math.toRadians(lat)));
			if (d < best) {
				best = d;
				found = r;
			}
		}
		return found;
	}

	static int orderCount(Map<String, Object> rc) {
		return newest("orders", "recycleUserId", (String) rc.get("id")).size();
	}

	static boolean codeOk(Map<String, String> p) {
		Object code = table("sms").get(p.get("phone"));
		return code != null && code.equals(p.get("verifyCode"));
	}

	/** Keeps an uploaded file and answers the URL it is served at ("" when nothing was sent). */
	static String save(byte[] b) {
		if (b == null)
			return "";
		String path = "/soundrecycle/upload/" + ((AtomicInteger) DB.get("seq")).incrementAndGet() + ".jpg";
		table("files").put(path, b);
		return HOST + path;
	}

	// {"resp": {"infoCode": code, "infoText": text, more keys and values...}}
	static JSONObject reply(Object code, String text, Object... kv) throws Exception {
		Map<String, Object> r = rec(kv);
		r.put("infoCode", code);
		r.put("infoText", text);
		return new JSONObject(rec("resp", r));
	}

	static Map<String, Object> rec(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return r;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> table(String name) {
		return (Map<String, Object>) DB.get(name);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> values(String t) {
		return new ArrayList<Map<String, Object>>((Collection<Map<String, Object>>) (Collection<?>) table(t).values());
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> get(String t, String id) {
		return id == null ? null : (Map<String, Object>) table(t).get(id);
	}

	static Map<String, Object> add(String t, Map<String, Object> r) {
		String id = String.valueOf(((AtomicInteger) DB.get("seq")).incrementAndGet());
		r.put("id", id);
		table(t).put(id, r);
		return r;
	}

	static Map<String, Object> first(String t, String field, String value) {
		synchronized (DB) {
			for (Map<String, Object> r : values(t))
				if (value != null && value.equals(r.get(field)))
					return r;
			return null;
		}
	}

	/** The records whose field is value, newest first. */
	static List<Map<String, Object>> newest(String t, String field, String value) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : values(t))
			if (value != null && value.equals(r.get(field)))
				l.add(r);
		Collections.reverse(l);
		return l;
	}

	static String str(Map<String, Object> r, String k) {
		return r == null ? "" : String.valueOf(r.get(k));
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String day() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	// multipart/form-data: text parts go to p, file parts (those with a filename) to files, by part name.
	static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = "--" + ct.replaceFirst("(?s).*boundary=\"?([^\";]+).*", "$1");
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find())
				continue;
			byte[] b = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
			if (part.substring(0, h).contains("filename="))
				files.put(m.group(1), b);
			else
				p.put(m.group(1).trim(), new String(b, UTF_8));
		}
	}
}

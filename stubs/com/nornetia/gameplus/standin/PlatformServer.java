/*
 * Stand-in for the GamePlus platform server (every RequestConstant URI, the game upgrade check and
 * the SDK's web pages) and the game's update server (GET <anything>.xml), on loopback.
 */
package com.nornetia.gameplus.standin;

import com.nornetia.gameplus.network.auth.AuthConstants;
import com.quararex.woa.du;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

	/** A platform account; tests may change its fields. */
	public static class Account {
		public final String userid;
		public String loginname = "";
		public String nickname = "";
		public String avatar = "";
		public String sex = "0";
		public String points = "0";
		public String level = "1";
		public String g = "0";
		public String msgcount = "0";
		public String sysnoticenum = "0";
		public String friendinvitenum = "0";
		boolean guided = false;

		Account(String userid) {
			this.userid = userid;
		}
	}

	// cross-promotion config and the game's apk upgrade, as the tests set them
	public volatile boolean showAdAfterLogin = false;
	public volatile boolean showAdBeforeExitGame = false;
	public volatile int adShowingTime = 5;
	public volatile int adShowingInterval = 30;
	public volatile int apkVersionCode = 0;

	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> uidByWoaAccount = new HashMap<String, String>();
	private final Map<String, String> uidByDevice = new HashMap<String, String>();
	private final Map<String, String> uidBySid = new HashMap<String, String>();
	private final List<String> notices = new ArrayList<String>();
	private final List<String> gameNotices = new ArrayList<String>();
	private final List<String> records = Collections.synchronizedList(new ArrayList<String>());
	private int nextUid = 10001;
	private int adCount = 0;
	private volatile int webappVersion = 0;
	private volatile int updateStatus = 200;

	private PlatformServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e));
			}
		});
		server.start();
	}

	/** Starts on 127.0.0.1:port; port 0 takes any free port. */
	public static PlatformServer start(int port) throws IOException {
		return new PlatformServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The latest web-app version the update XML offers. */
	public void setWebappVersion(int version) {
		webappVersion = version;
	}

	/** HTTP status of the update XML path; 200 answers the XML, anything else answers that status. */
	public void setUpdateStatus(int status) {
		updateStatus = status;
	}

	public synchronized Account account(String uid) {
		return accounts.get(uid);
	}

	/** Queues a PushNotice (JSON object text) for the mass notices of any known user. */
	public synchronized void addNotice(String noticeJson) {
		notices.add(noticeJson);
	}

	/** Queues a PushNotice (JSON object text) for the game push notices. */
	public synchronized void addGameNotice(String noticeJson) {
		gameNotices.add(noticeJson);
	}

	/** What was reported: activations, business logs and login logs, one line each. */
	public List<String> records() {
		return records;
	}

	private void handle(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		String action = p.get("action") == null ? "" : p.get("action");
		String sid = ex.getRequestHeaders().getFirst(AuthConstants.REQUEST_HEADER_SID);
		if (path.endsWith(".xml")) {
			if (updateStatus != 200) {
				send(ex, updateStatus, "text/plain", "error " + updateStatus);
			} else {
				send(ex, 200, "text/xml; charset=utf-8", updateXml());
			}
		} else if (path.equals("/user.php")) {
			user(ex, action, p, sid);
		} else if (path.equals("/game.php")) {
			game(ex, action, p);
		} else if (path.equals("/log.php")) {
			log(ex, action, p);
		} else if (path.equals("/push.php")) {
			push(ex, action, p);
		} else if (path.equals("/ad.php")) {
			ad(ex, action);
		} else {
			page(ex, path);
		}
	}

	private synchronized void user(HttpExchange ex, String action, Map<String, String> p, String sid) throws IOException, JSONException {
		String sidUser = sid == null ? null : uidBySid.get(sid);
		if (action.equals("login")) {
			// the sign-in service tells whose session it is
			String woaAccount = du.sessionUser(p.get("sessionid"));
			if (woaAccount == null) {
				fail(ex, "403", "unknown session");
				return;
			}
			Account a = accounts.get(uidByWoaAccount.get(woaAccount));
			if (a == null) {
				a = newAccount("woa_");
				uidByWoaAccount.put(woaAccount, a.userid);
			}
			JSONObject auth = new JSONObject().put("sid", newSid(a)).put("userid", a.userid).put("loginname", a.loginname)
					.put("startguide", a.guided ? "0" : "1").put("token", UUID.randomUUID().toString()).put("resultcode", 0);
			a.guided = true;
			ok(ex, auth);
		} else if (action.equals("guest")) {
			if (blank(p.get("imei"))) {
				fail(ex, "400", "no device");
				return;
			}
			String device = p.get("imei") + "|" + p.get("mac");
			Account a = accounts.get(uidByDevice.get(device));
			if (a == null) {
				a = newAccount("游客");
				uidByDevice.put(device, a.userid);
			}
			ok(ex, new JSONObject().put("guestid", a.userid).put("sid", newSid(a)).put("username", a.loginname));
		} else if (action.equals("validate")) {
			if (uidBySid.containsKey(p.get("sid"))) {
				ok(ex, new JSONObject().put("userid", uidBySid.get(p.get("sid"))));
			} else {
				fail(ex, "403", "unknown session");
			}
		} else if (sidUser == null) {
			fail(ex, "403", "unknown session");
		} else if (action.equals("logout")) {
			uidBySid.remove(sid);
			ok(ex, new JSONObject());
		} else if (action.equals("myprofile")) {
			ok(ex, profile(accounts.get(sidUser), false));
		} else if (action.equals("profile")) {
			Account a = accounts.get(p.get("uid"));
			if (a == null) {
				fail(ex, "404", "no such user");
			} else {
				ok(ex, profile(a, "1".equals(p.get("detail"))));
			}
		} else if (action.equals("profilenum")) {
			if (!sidUser.equals(p.get("uid"))) {
				fail(ex, "403", "not your profile");
			} else {
				Account a = accounts.get(sidUser);
				ok(ex, new JSONObject().put("msgcount", a.msgcount).put("sysnoticenum", a.sysnoticenum).put("friendinvitenum", a.friendinvitenum));
			}
		} else if (action.equals("gcoin")) {
			ok(ex, new JSONObject().put("g", accounts.get(sidUser).g));
		} else {
			fail(ex, "404", "unknown action");
		}
	}

	private void game(HttpExchange ex, String action, Map<String, String> p) throws IOException, JSONException {
		if (action.equals("activate")) {
			if (blank(p.get("gameid")) || blank(p.get("imei"))) {
				fail(ex, "400", "no game or device");
				return;
			}
			records.add("activate " + new TreeMap<String, String>(p));
			ok(ex, new JSONObject());
		} else if (action.equals("upgrade")) {
			int code;
			try {
				code = Integer.parseInt(p.get("vercode"));
			} catch (NumberFormatException e) {
				fail(ex, "400", "no version code");
				return;
			}
			if (code < apkVersionCode) {
				ok(ex, new JSONObject().put("string1", "发现新版本(" + apkVersionCode + ")，当前版本 " + p.get("vername")));
			} else {
				fail(ex, "404", "no update");
			}
		} else {
			fail(ex, "404", "unknown action");
		}
	}

	private void log(HttpExchange ex, String action, Map<String, String> p) throws IOException, JSONException {
		boolean complete = action.equals("business") ? !blank(p.get("account")) && !blank(p.get("type")) && !blank(p.get("remark"))
				: action.equals("login") && !blank(p.get("failtimes")) && !blank(p.get("time"));
		if (!complete) {
			fail(ex, "400", "incomplete log");
			return;
		}
		records.add(action + " " + new TreeMap<String, String>(p));
		ok(ex, new JSONObject());
	}

	private synchronized void push(HttpExchange ex, String action, Map<String, String> p) throws IOException, JSONException {
		if (action.equals("domain")) {
			ok(ex, new JSONObject().put("url", url()));
		} else if (!accounts.containsKey(p.get("uid"))) {
			fail(ex, "404", "no such user");
		} else if (action.equals("mass")) {
			JSONArray list = new JSONArray();
			for (String n : notices) {
				list.put(new JSONObject(n));
			}
			notices.clear();
			ok(ex, new JSONObject().put("interval", "3600").put("notices", list));
		} else if (action.equals("game") && !gameNotices.isEmpty()) {
			ok(ex, new JSONObject(gameNotices.remove(0)));
		} else {
			fail(ex, "404", "no notice");
		}
	}

	private void ad(HttpExchange ex, String action) throws IOException, JSONException {
		if (action.equals("config")) {
			ok(ex, new JSONObject().put("showAdAfterLogin", showAdAfterLogin).put("adWebAddressAfterLogin", url() + "/ad_login.php")
					.put("showAdBeforeExitGame", showAdBeforeExitGame).put("adWebAddressBeforeExitGame", url() + "/ad_exit.php")
					.put("adShowingTime", adShowingTime).put("adShowingInterval", adShowingInterval));
		} else if (action.equals("push")) {
			int n;
			synchronized (this) {
				n = ++adCount;
			}
			ok(ex, new JSONObject().put("url", url() + "/pushad.php?n=" + n));
		} else {
			fail(ex, "404", "unknown action");
		}
	}

	private void page(HttpExchange ex, String path) throws IOException {
		String title = path.equals("/bag.php") ? "背包" : path.equals("/moregames.php") ? "更多游戏"
				: path.equals("/pushad.php") || path.startsWith("/ad_") ? "推荐游戏" : path;
		send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3></body></html>");
	}

	private String updateXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n");
		for (int ver = webappVersion - 2; ver <= webappVersion; ver++) {
			sb.append("<package ver=\"").append(ver).append("\"><newver ver=\"").append(webappVersion)
					.append("\"/><download url=\"").append(url()).append("/webapp/").append(ver).append("_")
					.append(webappVersion).append(".zip\"/></package>\n");
		}
		return sb.append("</update>").toString();
	}

	private Account newAccount(String namePrefix) {
		Account a = new Account(String.valueOf(nextUid++));
		a.loginname = namePrefix + a.userid;
		a.nickname = a.loginname;
		accounts.put(a.userid, a);
		return a;
	}

	private String newSid(Account a) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		uidBySid.put(sid, a.userid);
		return sid;
	}

	private static JSONObject profile(Account a, boolean detail) throws JSONException {
		JSONObject o = new JSONObject().put("userid", a.userid).put("nickname", a.nickname).put("avatar", a.avatar)
				.put("sex", a.sex).put("points", a.points).put("level", a.level);
		if (detail) {
			o.put("msgcount", a.msgcount).put("sysnoticenum", a.sysnoticenum).put("friendinvitenum", a.friendinvitenum);
		}
		return o;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			parse(body.toString("UTF-8"), p);
		}
		return p;
	}

	private static void parse(String query, Map<String, String> p) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void ok(HttpExchange ex, JSONObject data) throws IOException, JSONException {
		send(ex, 200, "application/json; charset=utf-8", new JSONObject().put("code", "100").put("message", "ok").put("data", data).toString());
	}

	private static void fail(HttpExchange ex, String code, String message) throws IOException, JSONException {
		send(ex, 200, "application/json; charset=utf-8", new JSONObject().put("code", code).put("message", message).toString());
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

/*
 * Stand-in for the game portal's web API, which can't be had here. It listens on 127.0.0.1 and
 * answers every call the app makes (articles, the app collection, accounts, gift codes), from the
 * data file stubs/data/portal.json, whatever host name the URL holds: the JVM's http.proxyHost and
 * http.proxyPort point the app's requests at it. Paging, the keyword filter, codes handed out and
 * kept per user, deletion and registration are done for real, in memory. The signatures
 * (gamedogkey, time, token) are taken and not checked: they use the portal's key. Requests are
 * answered one at a time, on the server's own thread.
 */
package portalstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
	private static final int GIFT_PAGE_SIZE = 10;
	private static final int BOX_PAGE_SIZE = 10;

	private final HttpServer server;
	private final JSONObject data;
	private final byte[] placeholder;
	private int nextId = 100000;

	/**
	 * Starts a server with a fresh copy of the data on a free port of 127.0.0.1, and points the
	 * JVM's HTTP proxy at it.
	 */
	public static PortalServer start() throws IOException {
		PortalServer portal = new PortalServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.port()));
		return portal;
	}

	private PortalServer() throws IOException {
		try {
			data = new JSONObject(new String(read("portal.json"), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		placeholder = read("placeholder.png");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = PortalServer.class.getResourceAsStream("/" + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			Object answer = answer(path, q);
			if (answer == null) {
				code = 404;
				body = "{}".getBytes("UTF-8");
			} else if (answer instanceof byte[]) {
				type = "image/png";
				body = (byte[]) answer;
			} else if (answer instanceof String) {
				type = "text/html; charset=utf-8";
				body = ((String) answer).getBytes("UTF-8");
			} else {
				body = answer.toString().getBytes("UTF-8");
			}
		} catch (JSONException e) {
			code = 500;
			body = e.toString().getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The last of a repeated parameter counts. */
	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private Object answer(String path, Map<String, String> q) throws JSONException {
		if (path.endsWith(".png")) {
			return placeholder;
		} else if (path.startsWith("/user/loginjsonp")) {
			return login(q);
		} else if (path.startsWith("/api2/reg")) {
			return register(q);
		} else if (path.equals("/member.php") && "lostpasswd".equals(q.get("mod"))) {
			JSONObject user = findUser("email", q.get("email"));
			return user != null ? status(1) : fail("该邮箱没有注册");
		} else if (!path.equals("/index.php")) {
			return null;
		}
		String m = q.get("m") + "/" + q.get("a");
		switch (m) {
		case "Article/lists":
			return articleList(q);
		case "Article/view": {
			JSONObject article = findArticle(q.get("aid"));
			if (article == null) {
				return fail("文章不存在");
			}
			return new JSONObject().put("aid", article.getString("aid"))
					.put("title", article.getString("title"))
					.put("url", "http://api.sample-portal.example/index.php?m=Article&a=show2&aid="
							+ article.getString("aid"))
					.put("pubdate", article.getString("pubdate"));
		}
		case "Article/show2": {
			JSONObject article = findArticle(q.get("aid"));
			if (article == null) {
				return null;
			}
			return "<html><head><meta charset=\"utf-8\"><title>" + article.getString("title")
					+ "</title></head><body><h1>" + article.getString("title") + "</h1><p>"
					+ article.getString("description") + "</p></body></html>";
		}
		case "heji/view":
			return page(data.getJSONObject("collections").optJSONArray(q.get("aid")),
					1, intParam(q, "pageSize", 100));
		case "apizhushou/cardlist":
			return giftList(q);
		case "apizhushou/cardinfo":
			return giftInfo(q);
		case "apizhushou/getcard":
			return claim(q);
		case "apizhushou/taocard":
			return taoCard(q);
		case "apizhushou/cardbox": {
			JSONObject user = findUser("uid", q.get("uid"));
			JSONArray box = user == null ? new JSONArray() : user.getJSONArray("box");
			JSONObject page = page(box, intParam(q, "page", 1), BOX_PAGE_SIZE);
			JSONArray items = page.getJSONArray("data");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				JSONObject gift = findGift(item.getString("fid"));
				items.put(i, new JSONObject().put("id", item.getString("id"))
						.put("fid", item.getString("fid")).put("ftitle", gift.getString("title"))
						.put("number", item.getString("number")).put("icon", gift.getString("icon")));
			}
			return page;
		}
		case "apizhushou/cardboxdele": {
			JSONObject user = findUser("uid", q.get("uid"));
			if (user != null) {
				JSONArray box = user.getJSONArray("box");
				for (int i = 0; i < box.length(); i++) {
					if (box.getJSONObject(i).getString("id").equals(q.get("id"))) {
						box.remove(i);
						return new JSONObject().put("result", true);
					}
				}
			}
			return new JSONObject().put("result", false);
		}
		default:
			return null;
		}
	}

	private static int intParam(Map<String, String> q, String name, int otherwise) {
		try {
			return Integer.parseInt(q.get(name));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static JSONObject status(int status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return status(0).put("msg", msg);
	}

	/** {"next", "data"} for page (from 1) of size items of all. */
	private static JSONObject page(JSONArray all, int page, int size) throws JSONException {
		JSONArray items = new JSONArray();
		int total = all == null ? 0 : all.length();
		int from = Math.max(page - 1, 0) * size;
		for (int i = from; i < Math.min(from + size, total); i++) {
			items.put(all.get(i));
		}
		return new JSONObject().put("next", from + size < total).put("data", items);
	}

	private JSONObject articleList(Map<String, String> q) throws JSONException {
		String category = q.containsKey("typeid") ? q.get("typeid") : q.get("arcenumid");
		JSONArray all = data.getJSONObject("articles").optJSONArray(String.valueOf(category));
		String keyword = q.get("keyword");
		JSONArray kept = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject article = all.getJSONObject(i);
			if (keyword == null || article.getString("title").contains(keyword)) {
				kept.put(new JSONObject(article.toString()).put("arcurl",
						"http://www.sample-portal.example/article/" + article.getString("aid") + ".html"));
			}
		}
		return page(kept, intParam(q, "page", 1), intParam(q, "pageSize", 10));
	}

	private JSONObject findArticle(String aid) throws JSONException {
		JSONObject articles = data.getJSONObject("articles");
		for (Iterator<String> it = articles.keys(); it.hasNext();) {
			JSONArray list = articles.getJSONArray(it.next());
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getString("aid").equals(aid)) {
					return list.getJSONObject(i);
				}
			}
		}
		return null;
	}

	private JSONObject findGift(String aid) throws JSONException {
		JSONArray gifts = data.getJSONArray("gifts");
		for (int i = 0; i < gifts.length(); i++) {
			if (gifts.getJSONObject(i).getString("aid").equals(aid)) {
				return gifts.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject findUser(String key, String value) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString(key).equals(value)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 0 open, -1 not open yet, -2 no code left, -3 expired. */
	private static int giftStatus(JSONObject gift) throws JSONException {
		String now = now("yyyy-MM-dd HH:mm:ss");
		if (now.compareTo(gift.getString("endline")) > 0) {
			return -3;
		} else if (now.compareTo(gift.getString("beginline")) < 0) {
			return -1;
		}
		return gift.getJSONArray("codes").length() == 0 ? -2 : 0;
	}

	private static int proportion(JSONObject gift) throws JSONException {
		int left = gift.getJSONArray("codes").length();
		int total = left + gift.getJSONArray("given").length();
		return total == 0 ? 0 : left * 100 / total;
	}

	private JSONObject giftList(Map<String, String> q) throws JSONException {
		JSONArray gifts = data.getJSONArray("gifts");
		JSONArray items = new JSONArray();
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject gift = gifts.getJSONObject(i);
			items.put(new JSONObject().put("aid", gift.getInt("aid"))
					.put("title", gift.getString("title")).put("icon", gift.getString("icon"))
					.put("proportion", proportion(gift))
					.put("beginline", gift.getString("beginline"))
					.put("endline", gift.getString("endline")).put("status", giftStatus(gift)));
		}
		return page(items, intParam(q, "page", 1), GIFT_PAGE_SIZE);
	}

	private JSONObject giftInfo(Map<String, String> q) throws JSONException {
		JSONObject gift = findGift(q.get("aid"));
		if (gift == null) {
			return fail("礼包不存在");
		}
		return new JSONObject().put("aid", gift.getInt("aid")).put("title", gift.getString("title"))
				.put("operat", gift.getString("operat"))
				.put("dateline", gift.getString("beginline"))
				.put("endline", gift.getString("endline")).put("status", giftStatus(gift))
				.put("proportion", proportion(gift)).put("reward", gift.getString("reward"))
				.put("intro", gift.getString("intro"));
	}

	/** Hands out the next code of the gift, once a day for each user. */
	private JSONObject claim(Map<String, String> q) throws JSONException {
		JSONObject gift = findGift(q.get("aid"));
		JSONObject user = findUser("uid", q.get("uid"));
		if (gift == null || user == null) {
			return new JSONObject().put("status", "-1").put("number", "");
		}
		String today = now("yyyy-MM-dd");
		JSONArray box = user.getJSONArray("box");
		for (int i = 0; i < box.length(); i++) {
			JSONObject item = box.getJSONObject(i);
			if (item.getString("fid").equals(gift.getString("aid"))
					&& today.equals(item.optString("date"))) {
				return new JSONObject().put("status", "0").put("number", item.getString("number"));
			}
		}
		JSONArray codes = gift.getJSONArray("codes");
		if (giftStatus(gift) != 0) {
			return new JSONObject().put("status", "-2").put("number", "");
		}
		String number = (String) codes.remove(0);
		gift.getJSONArray("given").put(number);
		box.put(new JSONObject().put("id", String.valueOf(nextId++))
				.put("fid", gift.getString("aid")).put("number", number).put("date", today));
		return new JSONObject().put("status", "1").put("number", number);
	}

	/** Three of the codes handed out, or status 0 when fewer were. */
	private JSONObject taoCard(Map<String, String> q) throws JSONException {
		JSONObject gift = findGift(q.get("aid"));
		JSONArray given = gift == null ? new JSONArray() : gift.getJSONArray("given");
		if (given.length() < 3) {
			return status(0);
		}
		JSONArray numbers = new JSONArray();
		for (int i = given.length() - 3; i < given.length(); i++) {
			numbers.put(given.get(i));
		}
		return status(1).put("numbers", numbers);
	}

	private JSONObject login(Map<String, String> q) throws JSONException {
		String name = q.get("passUserid");
		JSONObject user = findUser("email", name);
		if (user == null) {
			user = findUser("nickname", name);
		}
		if (user == null) {
			return fail("用户不存在");
		} else if (!user.getString("password").equals(q.get("passPwd"))) {
			return fail("密码错误");
		}
		return status(1).put("info", new JSONObject().put("uid", user.getString("uid")));
	}

	private JSONObject register(Map<String, String> q) throws JSONException {
		String email = q.get("email");
		String password = q.get("password");
		String nickname = q.get("nickname");
		if (email == null || email.isEmpty() || password == null || password.isEmpty()
				|| nickname == null || nickname.isEmpty()) {
			return fail("请填写邮箱、密码和昵称");
		} else if (findUser("email", email) != null) {
			return fail("该邮箱已被注册");
		}
		JSONArray users = data.getJSONArray("users");
		users.put(new JSONObject().put("uid", String.valueOf(nextId++)).put("email", email)
				.put("password", password).put("nickname", nickname).put("box", new JSONArray()));
		return status(1);
	}
}

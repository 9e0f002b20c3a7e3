// Stand-in for the app's backend (a server that can't be had here): one small server that serves every URL the
// app posts to, for real, from backend/data.json: title images, categories, chapters in pages of 10, chapter
// details, play counts, favourites per device+token, search, the version list and Alipay / WeChat Pay orders.
// The app's host names reach it through the hosts file given to the JVM (stubs/host/hosts): HTTP on 127.0.0.1:80,
// HTTPS on 443 with the build-time certificate for those names (-Dtest.tls.keystore / -Dtest.tls.password).
package com.velvitix.starcatbook.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	private static final int PAGE_SIZE = 10;

	private final JSONObject data;
	private final Map<String, JSONObject> chapters = new HashMap<>();
	private final Map<String, Set<String>> favourites = new HashMap<>();
	private final List<String> requests = new ArrayList<>();
	private final List<String> cleartext = new ArrayList<>();
	private HttpServer http;
	private HttpsServer https;

	public BackendServer() throws IOException, JSONException {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONArray list = data.getJSONArray("chapters");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			String id = c.getString("id");
			boolean sound = "SOUND".equals(c.getString("type"));
			String host = sound ? "http://apps.storybook.example" : "http://apps.videobook.example";
			c.put("img", host + "/files/cover.png");
			c.put("url", host + "/files/" + id + (sound ? ".mp3" : ".mp4"));
			c.put("content", "<p>" + c.getString("title") + "</p><img src=\"files/page.png\"/>");
			c.put("play_num", c.optString("play_num", "0"));
			c.put("favorite_num", c.optString("favorite_num", "0"));
			c.put("create", c.getString("first_date"));
			chapters.put(id, c);
		}
	}

	/** Starts HTTP on 127.0.0.1:80 and, where a key store is given, HTTPS on 443. */
	public static BackendServer start() throws Exception {
		BackendServer server = new BackendServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		String keystore = System.getProperty("test.tls.keystore");
		if (keystore != null) {
			char[] password = System.getProperty("test.tls.password").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.https.createContext("/", server::handle);
			server.https.start();
		}
		return server;
	}

	public void stop() {
		http.stop(0);
		if (https != null)
			https.stop(0);
	}

	/** The paths asked so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** The paths asked over plain HTTP, where anyone on the way can read and change them, pictures and media aside. */
	public synchronized List<String> cleartextRequests() {
		return new ArrayList<>(cleartext);
	}

	public synchronized JSONObject chapter(String id) {
		return chapters.get(id);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("/files/")) {
				try (InputStream in = BackendServer.class.getResourceAsStream("/backend" + path)) {
					if (in == null) {
						status = 404;
						body = new byte[0];
					} else {
						body = in.readAllBytes();
						type = "image/png";
					}
				}
			} else {
				if (!(exchange instanceof HttpsExchange))
					synchronized (this) {
						cleartext.add(path);
					}
				Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				body = answer(path, form).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	synchronized JSONObject answer(String path, Map<String, String> f) throws Exception {
		requests.add(path);
		String action = path.substring(path.lastIndexOf('/') + 1);
		if (path.equals("/index.php/api/version"))
			return new JSONObject().put("data", data.getJSONArray("versions"));
		if (path.startsWith("/wechat/jm/index.php/book_index/"))
			return order(action, f);
		if (!path.startsWith("/index.php/doremi/"))
			return code(404);
		switch (action) {
			case "get_titleimg": {
				JSONObject article = data.getJSONObject("articles").optJSONObject(f.getOrDefault("article", ""));
				return article == null ? code(404) : ok(new JSONObject().put("title_img", article.getString("title_img")));
			}
			case "get_category": {
				JSONArray list = new JSONArray();
				JSONArray all = data.getJSONArray("categories");
				for (int i = 0; i < all.length(); i++)
					if (all.getJSONObject(i).getString("article_id").equals(f.get("article")))
						list.put(all.getJSONObject(i));
				return f.containsKey("article") ? ok(new JSONObject().put("list", list)) : code(400);
			}
			case "get_newest_chapter_detail": {
				JSONObject newest = null;
				for (JSONObject c : articleChapters(f.get("article")))
					if (newest == null || c.getString("first_date").compareTo(newest.getString("first_date")) > 0)
						newest = c;
				return newest == null ? code(404) : ok(newest);
			}
			case "get_chapter_list_by_categoryid": {
				// no category_id (book types other than 3 and 4): every chapter; -1: the article's chapters
				String category = f.get("category_id");
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject c : "-1".equals(category) ? articleChapters(f.get("article")) : ordered())
					if (category == null || "-1".equals(category) || c.getString("category_id").equals(category))
						list.add(c);
				return page(list, f);
			}
			case "search_chapter": {
				String keyword = f.get("keyword");
				if (keyword == null)
					return code(400);
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject c : ordered())
					if (!keyword.isEmpty() && c.getString("title").contains(keyword))
						list.add(c);
				return page(list, f);
			}
			case "get_favorite_list": {
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject c : ordered())
					if (favouritesOf(f).contains(c.getString("id")))
						list.add(c);
				return page(list, f);
			}
		}
		JSONObject chapter = chapters.get(f.getOrDefault("chapter_id", ""));
		if (chapter == null)
			return code(404);
		String id = chapter.getString("id");
		switch (action) {
			case "get_chapter_detail_by_id":
				return ok(chapter);
			case "is_favorite":
				return ok(new JSONObject().put("result", favouritesOf(f).contains(id) ? 1 : 0));
			case "add_play_num":
				chapter.put("play_num", String.valueOf(Integer.parseInt(chapter.getString("play_num")) + 1));
				return ok(new JSONObject().put("play_num", chapter.getString("play_num")));
			case "add_favorite":
			case "del_favorite": {
				boolean add = action.equals("add_favorite");
				if (add ? favouritesOf(f).add(id) : favouritesOf(f).remove(id))
					chapter.put("favorite_num", String.valueOf(Integer.parseInt(chapter.getString("favorite_num")) + (add ? 1 : -1)));
				return ok(new JSONObject().put("favorite_num", chapter.getString("favorite_num")));
			}
		}
		return code(404);
	}

	private JSONObject order(String action, Map<String, String> f) throws Exception {
		JSONObject vcoin = data.getJSONObject("vcoins").optJSONObject(f.getOrDefault("vcoin_id", ""));
		String token = f.getOrDefault("token", "");
		if (vcoin == null || token.isEmpty() || !(action.equals("zfb_pay") || action.equals("wx_pay")))
			return new JSONObject().put("errorCode", 1).put("errorMsg", "invalid order");
		String outTradeNo = "SC" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
		Object appResponse;
		if (action.equals("zfb_pay")) {
			String biz = new JSONObject().put("out_trade_no", outTradeNo).put("subject", vcoin.getString("subject"))
					.put("total_amount", vcoin.getString("money")).toString();
			String unsigned = "app_id=2026000000000001&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay";
			appResponse = unsigned + "&sign=" + md5(unsigned + data.getString("pay_key"));
		} else {
			JSONObject r = new JSONObject().put("appid", data.getString("wx_app_id"))
					.put("noncestr", UUID.randomUUID().toString().replace("-", ""))
					.put("package", "Sign=WXPay").put("partnerid", data.getString("wx_partner_id"))
					.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			r.put("sign", md5("appid=" + r.getString("appid") + "&noncestr=" + r.getString("noncestr")
					+ "&package=" + r.getString("package") + "&partnerid=" + r.getString("partnerid")
					+ "&prepayid=" + r.getString("prepayid") + "&timestamp=" + r.getString("timestamp")
					+ "&key=" + data.getString("pay_key")).toUpperCase());
			appResponse = r;
		}
		return new JSONObject().put("errorCode", 0)
				.put("responseData", new JSONObject().put("app_response", appResponse).put("out_trade_no", outTradeNo));
	}

	/** The chapters in the data file's order. */
	private List<JSONObject> ordered() throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray all = data.getJSONArray("chapters");
		for (int i = 0; i < all.length(); i++)
			list.add(chapters.get(all.getJSONObject(i).getString("id")));
		return list;
	}

	private List<JSONObject> articleChapters(String article) throws JSONException {
		Set<String> categories = new HashSet<>();
		JSONArray all = data.getJSONArray("categories");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("article_id").equals(article))
				categories.add(all.getJSONObject(i).getString("id"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : ordered())
			if (categories.contains(c.getString("category_id")))
				list.add(c);
		return list;
	}

	private Set<String> favouritesOf(Map<String, String> f) {
		return favourites.computeIfAbsent(f.get("device") + "/" + f.get("token"), k -> new HashSet<>());
	}

	private static JSONObject page(List<JSONObject> list, Map<String, String> f) throws JSONException {
		int page = Integer.parseInt(f.getOrDefault("page_num", "1"));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), page * PAGE_SIZE); i++)
			out.put(list.get(i));
		return ok(new JSONObject().put("list", out));
	}

	private static JSONObject ok(JSONObject d) throws JSONException {
		return code(200).put("data", d);
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}

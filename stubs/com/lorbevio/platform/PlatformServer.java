package com.lorbevio.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform server that PopApi talks to (the real one is not reachable): a small
 * HTTP server on this machine's loopback address that keeps everything in memory. It holds
 * accounts (email, one guest per device, Facebook ids, binding), password resets, payment orders
 * and reports, the web payment page, the Facebook social settings it is given as a properties
 * file, rewards taken, and server entries and online reports. Answers are JSON with "code": 0 for
 * success, else the SDK's message code (6 wrong email or password, 7 email taken, 8 email unknown,
 * 10 already bound, 11 order unknown). Everything it records is also listed in records.
 */
public class PlatformServer implements HttpHandler {

	private static class Account {
		final String userName;
		String email;
		String password;
		String facebookUid;
		boolean bound;

		Account(String userName) {
			this.userName = userName;
		}
	}

	/** What the server recorded, in order, e.g. "online 5 42 10001". */
	public final List<String> records = Collections.synchronizedList(new ArrayList<String>());

	private final int port;
	private HttpServer server;
	private final Properties social = new Properties();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> byEmail = new HashMap<String, Account>();
	private final Map<String, Account> byDevice = new HashMap<String, Account>();
	private final Map<String, Account> byFacebook = new HashMap<String, Account>();
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private final Set<String> rewards = new HashSet<String>();
	private int lastId = 10000;

	/** Serves on the loopback address at port, with the social settings of the given file. */
	public PlatformServer(int port, String socialSettings) throws IOException {
		this.port = port;
		InputStream in = new FileInputStream(socialSettings);
		social.load(new InputStreamReader(in, "UTF-8"));
		in.close();
		start();
	}

	/** Serves again after stop, with everything it held. */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		parse(body.toString("UTF-8"), params);
		String path = exchange.getRequestURI().getPath().substring(1);
		String answer;
		String type = "application/json";
		try {
			synchronized (this) {
				if ("pay/web".equals(path)) {
					answer = webPayPage(params);
					type = "text/html";
				} else {
					answer = answer(path, params).toString();
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		String user = p.get("userName");
		String reward = p.get("gameId") + " " + user + " " + p.get("serverId") + " " + p.get("roleId") + " " + p.get("type");
		if ("account/register".equals(path)) {
			if (byEmail.containsKey(p.get("account"))) {
				return code(7);
			}
			Account account = newAccount();
			setEmail(account, p.get("account"), p.get("password"));
			return login(account, true);
		} else if ("account/login".equals(path)) {
			Account account = byEmail.get(p.get("account"));
			if (account == null || !account.password.equals(p.get("password"))) {
				return code(6);
			}
			return login(account, false);
		} else if ("account/guest".equals(path)) {
			Account account = byDevice.get(p.get("deviceId"));
			boolean isNew = account == null;
			if (isNew) {
				account = newAccount();
				byDevice.put(p.get("deviceId"), account);
			}
			return login(account, isNew);
		} else if ("account/facebook".equals(path)) {
			Account account = byFacebook.get(p.get("facebookUid"));
			boolean isNew = account == null;
			if (isNew) {
				account = newAccount();
				setFacebook(account, p.get("facebookUid"));
			}
			return login(account, isNew);
		} else if ("account/bind".equals(path)) {
			Account account = accounts.get(user);
			if (account == null) {
				return code(8);
			} else if (account.bound) {
				return code(10);
			} else if (p.containsKey("facebookUid")) {
				if (byFacebook.containsKey(p.get("facebookUid"))) {
					return code(10);
				}
				setFacebook(account, p.get("facebookUid"));
			} else {
				if (byEmail.containsKey(p.get("account"))) {
					return code(7);
				}
				setEmail(account, p.get("account"), p.get("password"));
			}
			records.add("bind " + user);
			return login(account, false);
		} else if ("account/forgot".equals(path)) {
			if (!byEmail.containsKey(p.get("email"))) {
				return code(8);
			}
			records.add("reset " + p.get("email"));
			return code(0);
		} else if ("pay/order".equals(path)) {
			String orderId = "O" + (++lastId);
			orders.put(orderId, p);
			records.add("order " + orderId + " " + p.get("payId") + " " + p.get("productId") + " " + p.get("cpOrderId"));
			return code(0).put("orderId", orderId);
		} else if ("pay/report".equals(path)) {
			Map<String, String> order = orders.get(p.get("orderId"));
			if (order == null || !order.get("cpOrderId").equals(p.get("cpOrderId"))) {
				return code(11);
			}
			records.add("paid " + p.get("orderId") + " " + p.get("payId") + " " + p.get("price"));
			return code(0);
		} else if ("social/settings".equals(path)) {
			JSONObject json = code(0);
			for (String key : social.stringPropertyNames()) {
				json.put(key, social.getProperty(key));
			}
			return json;
		} else if ("social/get".equals(path)) {
			return code(0).put("received", rewards.contains(reward) ? 1 : 0);
		} else if ("social/success".equals(path)) {
			rewards.add(reward);
			records.add("reward " + reward);
			return code(0);
		} else if ("game/area".equals(path)) {
			records.add("area " + p.get("serverId") + " " + user);
			return code(0);
		} else if ("game/online".equals(path)) {
			records.add("online " + p.get("serverId") + " " + p.get("roleId") + " " + user);
			return code(0);
		}
		return code(5);
	}

	private String webPayPage(Map<String, String> p) {
		records.add("webpay " + p.get("payId") + " " + p.get("productId") + " " + p.get("userName"));
		return "<html><body><h1>Payment</h1><p>Product " + p.get("productId") + " for role " + p.get("roleId")
				+ " on server " + p.get("serverId") + " (game " + p.get("gameId") + ", user " + p.get("userName")
				+ "), payment method " + p.get("payId") + ".</p></body></html>";
	}

	private Account newAccount() {
		Account account = new Account(String.valueOf(++lastId));
		accounts.put(account.userName, account);
		return account;
	}

	private void setEmail(Account account, String email, String password) {
		account.email = email;
		account.password = password;
		account.bound = true;
		byEmail.put(email, account);
	}

	private void setFacebook(Account account, String facebookUid) {
		account.facebookUid = facebookUid;
		account.bound = true;
		byFacebook.put(facebookUid, account);
	}

	private static JSONObject login(Account account, boolean isNew) throws JSONException {
		return code(0).put("userName", account.userName).put("bound", account.bound ? 1 : 0).put("isNew", isNew ? 1 : 0);
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	private static void parse(String form, Map<String, String> params) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
	}
}

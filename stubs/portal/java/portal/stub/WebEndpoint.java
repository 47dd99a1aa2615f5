/*
 * Stand-in for the portal server (test code, not the product's server): the web login and the web modules.
 */
package portal.stub;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

import com.ge.s24.util.EncodeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The portal's web pages as the app's WebViews use them:
 * <ul>
 * <li>{@code POST j_spring_security_check} with the form {@code j_username}, {@code j_password} (and optional
 * further parameters): checks the login, opens a session (cookie) and redirects to the start page, which keeps
 * the further parameters; a refused login redirects to the login page.</li>
 * <li>{@code GET/POST} of the start page with {@code m=<module>[&id=<id>&e=<hash>]}: the module's page for the
 * session's user. With an id the hash must be {@code EncodeUtil.getEncode(id + "m=" + module)}. The modules
 * {@code eservicecard} (id = place_global_id) and {@code placedeliverytracking} (id = place id) show the
 * place's name. Without a session the login page is shown.</li>
 * </ul>
 */
public class WebEndpoint implements HttpHandler {

	private static final Logger LOG = Logger.getLogger("portal.stub");
	private static final String COOKIE = "JSESSIONID";
	private static final String BASE = "/portal/";

	private final DataStore store;
	private final Accounts accounts;
	/** session id → user name */
	private final Map<String, String> sessions = new HashMap<String, String>();

	public WebEndpoint(DataStore store) {
		this.store = store;
		this.accounts = new Accounts(store);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String user = sessions.get(cookie(exchange));
			if (path.equals(BASE + "j_spring_security_check") && "POST".equals(exchange.getRequestMethod())) {
				login(exchange, params);
			} else if (!path.equals(BASE) && !path.equals(BASE.substring(0, BASE.length() - 1))) {
				send(exchange, 404, "Nicht gefunden", path);
			} else if (user == null) {
				send(exchange, 200, "Anmeldung", (params.containsKey("login_error") ? "<p>Anmeldung fehlgeschlagen</p>" : "")
						+ "<form method=\"post\" action=\"" + BASE + "j_spring_security_check\">"
						+ "<input name=\"j_username\"><input name=\"j_password\" type=\"password\"></form>");
			} else if (!params.containsKey("m")) {
				send(exchange, 200, "Portal", "Angemeldet: " + user);
			} else {
				module(exchange, user, params.get("m"), params.get("id"), params.get("e"));
			}
		} finally {
			exchange.close();
		}
	}

	private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
		String username = params.remove("j_username");
		if (!accounts.check(username, params.remove("j_password"))) {
			LOG.info("web login refused: " + username);
			redirect(exchange, BASE + "?login_error");
			return;
		}
		String id = UUID.randomUUID().toString();
		sessions.put(id, username);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=" + BASE + "; HttpOnly");
		LOG.info("web login " + username);
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() == 0 ? "?" : "&").append(param.getKey()).append('=')
					.append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		redirect(exchange, BASE + query);
	}

	private void module(HttpExchange exchange, String user, String module, String id, String hash) throws IOException {
		if (id != null && !EncodeUtil.getEncode(id + "m=" + module).equals(hash)) {
			LOG.info("web module " + module + " refused: wrong hash for id " + id);
			send(exchange, 403, "Zugriff verweigert", "Ungültiger Link");
			return;
		}
		String text = "Benutzer: " + user;
		if ("eservicecard".equals(module) || "placedeliverytracking".equals(module)) {
			JSONObject place = find("eservicecard".equals(module) ? "place_orga" : "place",
					"eservicecard".equals(module) ? "place_global_id" : "id", id);
			if (place == null) {
				send(exchange, 404, module, "Unbekannter Markt " + id);
				return;
			}
			text += "<br>Markt: " + html(String.valueOf(place.get("name")));
		}
		LOG.info("web module " + module + " (id " + id + ") for " + user);
		send(exchange, 200, module, text);
	}

	private JSONObject find(String table, String column, String value) {
		for (JSONObject row : store.rows(table)) {
			if (String.valueOf(row.get(column)).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static Map<String, String> form(String data) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (data != null && !data.isEmpty()) {
			for (String param : data.split("&")) {
				int eq = param.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? param : param.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(param.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String cookie(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String cookie : header.split(";")) {
				if (cookie.trim().startsWith(COOKIE + "=")) {
					return cookie.trim().substring(COOKIE.length() + 1);
				}
			}
		}
		return null;
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
	}

	private static void send(HttpExchange exchange, int status, String title, String body) throws IOException {
		byte[] bytes = ("<html><head><title>" + html(title) + "</title></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}

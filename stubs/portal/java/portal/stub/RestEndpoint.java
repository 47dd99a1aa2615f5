/*
 * Stand-in for the portal server (test code, not the product's server): the REST servlet.
 */
package portal.stub;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Answers {@code GET rest/<object>/?<query>} with the rows of {@code rest/<object>.json} in the data folder as a
 * JSON array, for a user given by HTTP Basic auth. The query holds, joined by {@code &}:
 * {@code filter[<key>][eq]=<value>} (rows whose key has that value), {@code order[<key>]=asc|desc} (sort, first
 * order first), {@code range[start]=n} and {@code range[limit]=n}, and {@code <key>s=[v1, v2]} (rows whose key is
 * one of the listed values).
 */
public class RestEndpoint implements HttpHandler {

	private static final Logger LOG = Logger.getLogger("portal.stub");
	private static final String PATH = "/portal/rest/";

	private final DataStore store;
	private final Accounts accounts;

	public RestEndpoint(DataStore store) {
		this.store = store;
		this.accounts = new Accounts(store);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String user = user(exchange.getRequestHeaders().getFirst("Authorization"));
			String object = exchange.getRequestURI().getPath().substring(PATH.length()).replace("/", "");
			File file = new File(store.getDir(), "rest/" + object + ".json");
			if (user == null) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"portal\"");
				send(exchange, 401, "Unauthorized");
			} else if (!"GET".equals(exchange.getRequestMethod()) || object.isEmpty() || !file.exists()) {
				send(exchange, 404, "Not found: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
			} else {
				JSONArray answer = new JSONArray();
				answer.addAll(query(read(file), exchange.getRequestURI().getRawQuery()));
				LOG.info("rest " + object + " for " + user + ": " + answer.size() + " row(s)");
				send(exchange, 200, answer.toJSONString());
			}
		} catch (IllegalArgumentException e) {
			send(exchange, 400, e.getMessage());
		} finally {
			exchange.close();
		}
	}

	/**
	 * The user name of a valid Basic authorization, else null.
	 */
	private String user(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return null;
		}
		String login = new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = login.indexOf(':');
		if (colon < 0 || !accounts.check(login.substring(0, colon), login.substring(colon + 1))) {
			return null;
		}
		return login.substring(0, colon);
	}

	private static List<JSONObject> query(List<JSONObject> rows, String query) {
		List<Comparator<JSONObject>> orders = new ArrayList<Comparator<JSONObject>>();
		int start = 0;
		int limit = Integer.MAX_VALUE;
		for (String param : query == null ? new String[0] : query.split("&")) {
			String key = URLDecoder.decode(param.substring(0, Math.max(param.indexOf('='), 0)), StandardCharsets.UTF_8);
			String value = URLDecoder.decode(param.substring(param.indexOf('=') + 1), StandardCharsets.UTF_8);
			if (key.matches("filter\\[\\w+\\]\\[eq\\]")) {
				String column = key.substring(7, key.indexOf(']'));
				rows.removeIf(row -> !value.equals(String.valueOf(row.get(column))));
			} else if (key.matches("order\\[\\w+\\]") && value.matches("asc|desc")) {
				String column = key.substring(6, key.length() - 1);
				Comparator<JSONObject> order = Comparator.comparing(row -> (Comparable) row.get(column),
						Comparator.nullsFirst(Comparator.naturalOrder()));
				orders.add("asc".equals(value) ? order : order.reversed());
			} else if (key.equals("range[start]")) {
				start = Integer.parseInt(value);
			} else if (key.equals("range[limit]")) {
				limit = Integer.parseInt(value);
			} else if (key.matches("\\w+s") && value.startsWith("[") && value.endsWith("]")) {
				String column = key.substring(0, key.length() - 1);
				List<String> values = Arrays.asList(value.substring(1, value.length() - 1).split(",\\s*"));
				rows.removeIf(row -> !values.contains(String.valueOf(row.get(column))));
			} else {
				throw new IllegalArgumentException("Unknown parameter: " + param);
			}
		}
		orders.stream().reduce(Comparator::thenComparing).ifPresent(rows::sort);
		return rows.subList(Math.min(start, rows.size()), (int) Math.min((long) start + limit, rows.size()));
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> read(File file) throws IOException {
		try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			return new ArrayList<JSONObject>((JSONArray) new JSONParser().parse(in));
		} catch (ParseException e) {
			throw new IOException(file + ": " + e, e);
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (status == 200 ? "application/json" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}

/*
 * Stand-in for the portal server (test code, not the product's server): the synchro endpoint.
 */
package portal.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Answers the synchro client's POSTs (envelope {@code {"protocol","action","version","params","request"}}, uploads
 * as multipart parts {@code json} + {@code file}) for the protocols login, data, file, update, info, choose, error
 * and abortMessageToServer. A login opens a session (cookie); the other protocols work on that session. The
 * update, info and choose todos are sent when synchro.json asks for them (see DataStore).
 * Archived rows go to the app only as the last feedback of a visit it asks for (see LastFeedback). The app gets
 * only the rows of the logged-in user's scope (see UserScope).
 */
public class SynchroEndpoint implements HttpHandler {

	private static final Logger LOG = Logger.getLogger("portal.stub");
	private static final String COOKIE = "JSESSIONID";
	public static final String LOGIN_REFUSED = "Benutzername oder Passwort falsch";

	private final DataStore store;
	private final Accounts accounts;
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	/** State of one synchro run. */
	private static class Session {
		String user;
		long insertTs;
		Long lastTs;
		List<?> excludes;
		long toClientTs;
		Object lastFeedback;
		UserScope scope;
	}

	public SynchroEndpoint(DataStore store) {
		this.store = store;
		this.accounts = new Accounts(store);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = readBody(exchange);
			byte[] file = null;
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				Map<String, byte[]> parts = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
				body = parts.get("json");
				file = parts.get("file");
			}
			JSONObject envelope = (JSONObject) new JSONParser().parse(new String(body, StandardCharsets.UTF_8));
			String protocol = (String) envelope.get("protocol");
			JSONObject request = (JSONObject) envelope.get("request");
			Session session = sessions.get(cookie(exchange));

			if ("login".equals(protocol)) {
				login(exchange, request, (Map<?, ?>) envelope.get("params"));
			} else if ("error".equals(protocol)) {
				LOG.warning("client error: " + request.get("error"));
				store.receive(protocol, request);
				send(exchange, new JSONObject());
			} else if ("abortMessageToServer".equals(protocol)) {
				LOG.info("client abort: " + request.get("msg"));
				store.receive(protocol, request);
				send(exchange, new JSONObject());
			} else if (session == null) {
				send(exchange, error("Nicht angemeldet"));
			} else if ("data".equals(protocol)) {
				send(exchange, data(session, request));
			} else if ("file".equals(protocol)) {
				file(exchange, request, file);
			} else if ("update".equals(protocol)) {
				update(exchange, request);
			} else if ("info".equals(protocol)) {
				store.receive(protocol, request);
				JSONObject answer = new JSONObject();
				answer.put("values", store.getConfig().get("info"));
				send(exchange, answer);
			} else if ("choose".equals(protocol)) {
				choose(exchange, request);
			} else {
				send(exchange, error("Unbekanntes Protokoll: " + protocol));
			}
		} catch (Exception e) {
			LOG.severe("synchro request failed: " + e);
			byte[] message = e.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, message.length);
			exchange.getResponseBody().write(message);
		} finally {
			exchange.close();
		}
	}

	@SuppressWarnings("unchecked")
	private void login(HttpExchange exchange, JSONObject request, Map<?, ?> params) throws IOException {
		String username = (String) request.get("username");
		if (!accounts.check(username, (String) request.get("password"))) {
			LOG.info("login refused: " + username);
			send(exchange, error(LOGIN_REFUSED));
			return;
		}
		Session session = new Session();
		session.user = username;
		session.lastFeedback = LastFeedback.servicedayId(store, params);
		String id = UUID.randomUUID().toString();
		sessions.put(id, session);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
		LOG.info("login " + username + " (device " + request.get("device") + ")");

		JSONArray todos = new JSONArray();
		todos.add(todo("data"));
		todos.add(todo("file"));
		if (store.getConfig().get("todos") != null) {
			todos.addAll((List<?>) store.getConfig().get("todos"));
		}
		JSONObject answer = new JSONObject();
		answer.put("todo", todos);
		send(exchange, answer);
	}

	@SuppressWarnings("unchecked")
	private JSONObject data(Session session, JSONObject request) {
		JSONObject answer = new JSONObject();
		if (request.containsKey("data_versions")) {
			// A: ask for the rows of the app's unsynched versions, one task per table taken back
			session.insertTs = store.nextTimestamp();
			List<?> versions = (List<?>) request.get("data_versions");
			JSONArray tasks = new JSONArray();
			if (!versions.isEmpty()) {
				StringBuilder in = new StringBuilder();
				for (Object version : versions) {
					in.append(in.length() > 0 ? "," : "").append(((Number) version).longValue());
				}
				for (Object table : (List<?>) store.getConfig().get("to_server_tables")) {
					JSONObject task = new JSONObject();
					task.put("task", table);
					task.put("table", table);
					task.put("sql", "SELECT * FROM " + table + " WHERE mod_stamp IN (" + in + ")");
					tasks.add(task);
				}
			}
			answer.put("to_server_tasks", tasks);
		} else if (request.containsKey("to_server_task")) {
			// B: store the rows the app sends
			storeRows((String) request.get("to_server_task"), (List<?>) request.get("data_definition"),
					(List<?>) request.get("data"), session.insertTs);
		} else if (request.containsKey("to_server_tasks_done")) {
			// C
			answer.put("to_server_insert_timestamp", session.insertTs);
		} else if (request.containsKey("to_client_last_timestamp")) {
			// D: send each table with rows of the user's scope changed since the app's last timestamp
			session.lastTs = (Long) request.get("to_client_last_timestamp");
			session.excludes = (List<?>) request.get("exclude_timestamps");
			session.toClientTs = store.nextTimestamp();
			session.scope = new UserScope(store, session.user);
			JSONArray tasks = new JSONArray();
			for (String table : store.tables()) {
				if (!changedRows(session, table).isEmpty()) {
					JSONObject task = new JSONObject();
					task.put("task", table);
					task.put("table", table);
					tasks.add(task);
				}
			}
			answer.put("to_client_tasks", tasks);
		} else if (request.containsKey("to_client_task")) {
			// E
			answer = rowsToApp(changedRows(session, (String) request.get("to_client_task")));
		} else if (request.containsKey("to_client_error")) {
			// F
			if (request.get("to_client_error") != null) {
				LOG.warning("client could not store the data: " + request.get("to_client_error"));
			} else {
				answer.put("to_client_server_timestamp", session.toClientTs);
			}
		}
		return answer;
	}

	@SuppressWarnings("unchecked")
	private void storeRows(String table, List<?> definitions, List<?> data, long insertTs) {
		List<JSONObject> rows = store.rows(table);
		for (Object values : data) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < definitions.size(); i++) {
				row.put(((String) ((Map<?, ?>) definitions.get(i)).get("name")).toLowerCase(), ((List<?>) values).get(i));
			}
			row.put(DataStore.CHANGED, insertTs);
			row.put(DataStore.INSERT_TS, insertTs);
			for (int i = 0; i < rows.size(); i++) {
				if (Objects.equals(rows.get(i).get("id"), row.get("id"))) {
					rows.remove(i);
					break;
				}
			}
			rows.add(row);
		}
		store.saveRows(table, rows);
		LOG.info("stored " + data.size() + " row(s) of " + table);
	}

	private List<JSONObject> changedRows(Session session, String table) {
		List<JSONObject> changed = new ArrayList<JSONObject>();
		for (JSONObject row : store.rows(table)) {
			long ts = row.containsKey(DataStore.CHANGED) ? ((Number) row.get(DataStore.CHANGED)).longValue() : 0;
			if ((session.lastTs == null || ts > session.lastTs) && ts <= session.toClientTs
					&& !session.excludes.contains(row.get(DataStore.INSERT_TS)) && !row.containsKey(DataStore.ARCHIVED)) {
				changed.add(row);
			}
		}
		if (LastFeedback.TABLES.contains(table)) {
			LastFeedback.addRows(store, table, session.lastFeedback, changed);
		}
		return session.scope.filter(table, changed);
	}

	/**
	 * All columns of the rows (and mod_stamp, which the app overwrites); a column is a number if all its values are.
	 */
	@SuppressWarnings("unchecked")
	private static JSONObject rowsToApp(List<JSONObject> rows) {
		Map<String, String> types = new TreeMap<String, String>();
		types.put("mod_stamp", "number");
		for (JSONObject row : rows) {
			for (Object key : row.keySet()) {
				Object value = row.get(key);
				if (((String) key).startsWith("_")) {
					continue;
				}
				if (value != null && !(value instanceof Number)) {
					types.put((String) key, "string");
				} else if (!types.containsKey(key)) {
					types.put((String) key, "number");
				}
			}
		}
		JSONArray definitions = new JSONArray();
		for (Map.Entry<String, String> type : types.entrySet()) {
			JSONObject definition = new JSONObject();
			definition.put("name", type.getKey());
			definition.put("type", type.getValue());
			definitions.add(definition);
		}
		JSONArray data = new JSONArray();
		for (JSONObject row : rows) {
			JSONArray values = new JSONArray();
			for (String column : types.keySet()) {
				values.add(row.get(column));
			}
			data.add(values);
		}
		JSONObject answer = new JSONObject();
		answer.put("data_definition", definitions);
		answer.put("data", data);
		answer.put("more", false);
		return answer;
	}

	@SuppressWarnings("unchecked")
	private void file(HttpExchange exchange, JSONObject request, byte[] file) throws IOException {
		if (file != null) {
			// an upload: keep it under files/from-app/<dir>/<name>
			File target = new File(store.getFromAppFiles(), request.get("to_server") + "/" + request.get("filename"));
			target.getParentFile().mkdirs();
			Files.write(target.toPath(), file);
			LOG.info("received file " + target);
			send(exchange, new JSONObject());
		} else if (request.containsKey("filename")) {
			// a download of a file held for the app
			File source = new File(store.getToAppFiles(), request.get("to_client") + "/" + request.get("filename"));
			byte[] bytes = Files.readAllBytes(source.toPath());
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		} else if (request.containsKey("end")) {
			send(exchange, new JSONObject());
		} else {
			JSONArray toClient = new JSONArray();
			File[] dirs = store.getToAppFiles().listFiles();
			if (dirs != null) {
				for (File dir : dirs) {
					JSONArray files = new JSONArray();
					listFiles(dir, "", files);
					JSONObject task = new JSONObject();
					task.put("directory", dir.getName());
					task.put("files", files);
					toClient.add(task);
				}
			}
			JSONObject answer = new JSONObject();
			answer.put("to_server", store.getConfig().get("to_server_dirs"));
			answer.put("to_client", toClient);
			send(exchange, answer);
		}
	}

	/**
	 * A download gets the file of the data folder's update/; the results of the other update actions are kept.
	 */
	private void update(HttpExchange exchange, JSONObject request) throws IOException {
		if (request.containsKey("download")) {
			byte[] bytes = Files.readAllBytes(new File(store.getDir(), "update/" + request.get("download")).toPath());
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		} else {
			store.receive("update", request);
			send(exchange, new JSONObject());
		}
	}

	/**
	 * The first call gets the configured question (none: nothing is asked), the second brings the chosen answer.
	 */
	private void choose(HttpExchange exchange, JSONObject request) throws IOException {
		if (request.containsKey("answer")) {
			LOG.info("client answer: " + request.get("answer"));
			store.receive("choose", request);
			send(exchange, new JSONObject());
		} else {
			JSONObject question = (JSONObject) store.getConfig().get("choose");
			send(exchange, question != null ? question : new JSONObject());
		}
	}

	@SuppressWarnings("unchecked")
	private static void listFiles(File dir, String prefix, List<Object> names) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				listFiles(file, prefix + file.getName() + "/", names);
			} else {
				names.add(prefix + file.getName());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static JSONObject todo(String protocol) {
		JSONObject todo = new JSONObject();
		todo.put("protocol", protocol);
		todo.put("action", "all");
		todo.put("params", new JSONObject());
		return todo;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject error(String message) {
		JSONObject answer = new JSONObject();
		answer.put("error", message);
		return answer;
	}

	private static void send(HttpExchange exchange, JSONObject answer) throws IOException {
		byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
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

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/**
	 * The parts of a multipart/form-data body by their name.
	 */
	private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			int nameStart = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
			byte[] content = new byte[next - 2 - (headersEnd + 4)];
			System.arraycopy(body, headersEnd + 4, content, 0, content.length);
			parts.put(name, content);
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

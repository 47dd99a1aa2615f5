/*
 * Stand-in for the portal server (test code, not the product's server): its data folder.
 */
package portal.stub;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The stand-in's data folder:
 * <ul>
 * <li>{@code synchro.json}: {@code to_server_tables} (tables the server takes back from the app) and
 * {@code to_server_dirs} (app folders whose files the server takes); optional: {@code todos} (todos the login
 * answer adds after data and file, e.g. {@code {"protocol":"update","action":"download","params":{"path":..,
 * "filename":..}}}), {@code info} (the values the info protocol sends) and {@code choose} (the question and
 * answers the choose protocol asks: {@code {"question":..,"answers":{key:label,..}}}).</li>
 * <li>{@code tables/<table>.json}: a JSON array of rows (objects keyed by lower-case column name). Keys starting
 * with {@code _} are the server's own bookkeeping and never go to the app: {@code _changed} (server timestamp of
 * the last change, missing = 0), {@code _insert_ts} (the insert timestamp of a row the app uploaded) and
 * {@code _archived} (an old row the server keeps but does not synchronise, see LastFeedback).</li>
 * <li>{@code files/to-app/<dir>/...}: files the server holds for the app; {@code files/from-app/<dir>/...}: files
 * taken from the app.</li>
 * <li>{@code update/<file>}: files the update protocol downloads, e.g. the app package {@code s24-2.0400.apk}
 * (made with aapt from {@code update/AndroidManifest.xml}).</li>
 * <li>{@code received/<protocol>.json}: the requests the server kept of a protocol (error reports, abort
 * messages, the app's info and answers).</li>
 * </ul>
 * Dates in table files may be given relative to the day the rows are read: {@code "${today}"},
 * {@code "${today-1}"}, {@code "${today+3}"} become {@code yyyy-MM-dd 00:00:00} of that day, and
 * {@code "${today} 08:00:00"} keeps the given time.
 */
public class DataStore {

	public static final String CHANGED = "_changed";
	public static final String INSERT_TS = "_insert_ts";
	public static final String ARCHIVED = "_archived";
	private static final Pattern TODAY = Pattern.compile("\\$\\{today([+-]\\d+)?\\}");

	private final File dir;
	private long lastTimestamp;

	public DataStore(File dir) {
		this.dir = dir;
	}

	public File getDir() {
		return dir;
	}

	public File getToAppFiles() {
		return new File(dir, "files/to-app");
	}

	public File getFromAppFiles() {
		return new File(dir, "files/from-app");
	}

	public JSONObject getConfig() {
		return (JSONObject) read(new File(dir, "synchro.json"), new JSONObject());
	}

	@SuppressWarnings("unchecked")
	public List<JSONObject> rows(String table) {
		List<JSONObject> rows = new ArrayList<JSONObject>((JSONArray) read(tableFile(table), new JSONArray()));
		for (JSONObject row : rows) {
			for (Object key : row.keySet()) {
				if (row.get(key) instanceof String) {
					row.put(key, resolveDate((String) row.get(key)));
				}
			}
		}
		return rows;
	}

	/**
	 * The value with its {@code ${today[+-n]}} placeholder replaced by that day.
	 */
	private static String resolveDate(String value) {
		Matcher matcher = TODAY.matcher(value);
		if (!matcher.find()) {
			return value;
		}
		Calendar day = Calendar.getInstance();
		if (matcher.group(1) != null) {
			day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(1).replace("+", "")));
		}
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		return value.equals(matcher.group()) ? date + " 00:00:00" : matcher.replaceFirst(date);
	}

	@SuppressWarnings("unchecked")
	public void saveRows(String table, List<JSONObject> rows) {
		JSONArray array = new JSONArray();
		array.addAll(rows);
		tableFile(table).getParentFile().mkdirs();
		try (Writer out = Files.newBufferedWriter(tableFile(table).toPath(), StandardCharsets.UTF_8)) {
			array.writeJSONString(out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The requests of a protocol the server kept.
	 */
	@SuppressWarnings("unchecked")
	public List<JSONObject> received(String protocol) {
		return new ArrayList<JSONObject>((JSONArray) read(receivedFile(protocol), new JSONArray()));
	}

	@SuppressWarnings("unchecked")
	public void receive(String protocol, JSONObject request) {
		JSONArray requests = (JSONArray) read(receivedFile(protocol), new JSONArray());
		requests.add(request);
		receivedFile(protocol).getParentFile().mkdirs();
		try (Writer out = Files.newBufferedWriter(receivedFile(protocol).toPath(), StandardCharsets.UTF_8)) {
			requests.writeJSONString(out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The table names that have a table file.
	 */
	public List<String> tables() {
		List<String> tables = new ArrayList<String>();
		File[] files = new File(dir, "tables").listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".json")) {
					tables.add(file.getName().substring(0, file.getName().length() - 5));
				}
			}
		}
		return tables;
	}

	/**
	 * A server timestamp (ms), strictly increasing.
	 */
	public synchronized long nextTimestamp() {
		lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
		return lastTimestamp;
	}

	private File receivedFile(String protocol) {
		return new File(dir, "received/" + protocol + ".json");
	}

	private File tableFile(String table) {
		return new File(dir, "tables/" + table + ".json");
	}

	private static Object read(File file, Object empty) {
		if (!file.exists()) {
			return empty;
		}
		try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			return new JSONParser().parse(in);
		} catch (IOException | ParseException e) {
			throw new RuntimeException(file + ": " + e, e);
		}
	}
}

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
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The stand-in's data folder:
 * <ul>
 * <li>{@code synchro.json}: {@code to_server_tables} (tables the server takes back from the app) and
 * {@code to_server_dirs} (app folders whose files the server takes).</li>
 * <li>{@code tables/<table>.json}: a JSON array of rows (objects keyed by lower-case column name). Keys starting
 * with {@code _} are the server's own bookkeeping and never go to the app: {@code _changed} (server timestamp of
 * the last change, missing = 0) and {@code _insert_ts} (the insert timestamp of a row the app uploaded).</li>
 * <li>{@code files/to-app/<dir>/...}: files the server holds for the app; {@code files/from-app/<dir>/...}: files
 * taken from the app.</li>
 * </ul>
 */
public class DataStore {

	public static final String CHANGED = "_changed";
	public static final String INSERT_TS = "_insert_ts";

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
		return new ArrayList<JSONObject>((JSONArray) read(tableFile(table), new JSONArray()));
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

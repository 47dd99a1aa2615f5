package moco.p2s.client.configuration.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.communication.json.parser.JSONParserStream;
import moco.p2s.client.configuration.DataVersionProvider;

/**
 * Keeps the data versions in a JSON file, written after every change:
 * {"positive":3,"negative":-2,"keys":{"all":{"versions":{"1":1700000000000,"2":null},"last_to_client":1700000000500}}}
 * "versions" maps each positive version of a key to the server insert timestamp, null while it is
 * not synched. The positive and negative counters are shared by all keys; a key first used starts
 * at the current positive version.
 */
public class FileDataVersionProvider implements DataVersionProvider {

	private static final String ENCODING = "UTF-8";
	private static final String POSITIVE = "positive";
	private static final String NEGATIVE = "negative";
	private static final String KEYS = "keys";
	private static final String VERSIONS = "versions";
	private static final String LAST_TO_CLIENT = "last_to_client";

	private File file;
	private JSONObject state;

	public FileDataVersionProvider(File file) {
		this.file = file;
		if (file.exists()) {
			try {
				Reader in = new InputStreamReader(new FileInputStream(file), ENCODING);
				try {
					this.state = (JSONObject) new JSONParserStream(1).parse(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw new RuntimeException("Could not read the data versions from " + file, e);
			}
		} else {
			this.state = newState();
		}
	}

	private static JSONObject newState() {
		JSONObject state = new JSONObject();
		state.put(POSITIVE, 1L);
		state.put(NEGATIVE, 0L);
		state.put(KEYS, new JSONObject());
		return state;
	}

	private void save() {
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(this.file), ENCODING);
			try {
				this.state.writeJSONString(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not write the data versions to " + this.file, e);
		}
	}

	private JSONObject getKeyState(String key) {
		JSONObject keys = (JSONObject) this.state.get(KEYS);
		JSONObject keyState = (JSONObject) keys.get(key);
		if (keyState == null) {
			keyState = new JSONObject();
			keyState.put(VERSIONS, new JSONObject());
			keys.put(key, keyState);
		}
		return keyState;
	}

	/**
	 * Version (as string key) to server insert timestamp, null while not synched.
	 */
	private JSONObject getVersions(String key) {
		return (JSONObject) getKeyState(key).get(VERSIONS);
	}

	@Override
	public synchronized long getCurrentPositiveDataVersion() {
		return (Long) this.state.get(POSITIVE);
	}

	/**
	 * The current version is noted as not synched for every known key before it is advanced.
	 */
	@Override
	public synchronized long getNextPositiveDataVersion(String key) {
		long current = getCurrentPositiveDataVersion();
		getVersions(key);
		for (Object keyState : ((JSONObject) this.state.get(KEYS)).values()) {
			JSONObject versions = (JSONObject) ((JSONObject) keyState).get(VERSIONS);
			if (!versions.containsKey(String.valueOf(current))) {
				versions.put(String.valueOf(current), null);
			}
		}
		this.state.put(POSITIVE, current + 1);
		save();
		return current + 1;
	}

	@Override
	public synchronized List<Long> getDataVersionsThatHasNotBeenSynched(String key) {
		List<Long> result = new ArrayList<Long>();
		JSONObject versions = getVersions(key);
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) versions).entrySet()) {
			if (entry.getValue() == null) {
				result.add(Long.valueOf(entry.getKey().toString()));
			}
		}
		long current = getCurrentPositiveDataVersion();
		if (!versions.containsKey(String.valueOf(current))) {
			result.add(current);
		}
		Collections.sort(result);
		return result;
	}

	@Override
	public synchronized void setTimestampToDataVersions(String key, List<Long> versions, Long serverInsertTimestamp) {
		JSONObject keyVersions = getVersions(key);
		for (Long version : versions) {
			keyVersions.put(String.valueOf(version), serverInsertTimestamp);
		}
		save();
	}

	@Override
	public synchronized List<Long> getExcludeServerInsertTimestamps(String key) {
		Long last = getLastToClientServerTimestamps(key);
		List<Long> result = new ArrayList<Long>();
		for (Object timestamp : getVersions(key).values()) {
			if (timestamp != null && (last == null || (Long) timestamp > last) && !result.contains(timestamp)) {
				result.add((Long) timestamp);
			}
		}
		Collections.sort(result);
		return result;
	}

	@Override
	public synchronized Long getLastToClientServerTimestamps(String key) {
		return (Long) getKeyState(key).get(LAST_TO_CLIENT);
	}

	@Override
	public synchronized long getNextNegativeDataVersion(String key) {
		long next = (Long) this.state.get(NEGATIVE) - 1;
		this.state.put(NEGATIVE, next);
		save();
		return next;
	}

	@Override
	public synchronized void setTimestampToDataVersion(String key, long negativeDataVersion, Long serverTimestamp) {
		if (serverTimestamp != null) {
			getKeyState(key).put(LAST_TO_CLIENT, serverTimestamp);
			save();
		}
	}

	@Override
	public synchronized void reset() {
		this.state = newState();
		save();
	}
}

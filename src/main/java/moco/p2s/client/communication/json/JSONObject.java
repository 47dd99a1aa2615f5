package moco.p2s.client.communication.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;

/**
 * A json-simple object whose writing also handles nested JSONStreamAware values (Data, DataList,
 * ...). json-simple's own toJSONString ignores them, so toJSONString (and with it toString) is
 * routed through writeJSONString here.
 */
public class JSONObject extends org.json.simple.JSONObject implements JSONAware, JSONStreamAware {

	private static final long serialVersionUID = 1L;

	public static void writeJSONString(Map<?, ?> map, Appendable out) throws IOException {
		out.append('{');
		Iterator<? extends Map.Entry<?, ?>> entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<?, ?> entry = entries.next();
			out.append('"').append(JSONValue.escape(String.valueOf(entry.getKey()))).append("\":");
			writeValue(entry.getValue(), out);
			if (entries.hasNext()) {
				out.append(',');
			}
		}
		out.append('}');
	}

	/**
	 * Strings are quoted and escaped; numbers, booleans and null are written by json-simple.
	 */
	static void writeValue(Object value, Appendable out) throws IOException {
		if (value instanceof JSONStreamAware) {
			((JSONStreamAware) value).writeJSONString(out);
		} else if (value instanceof String) {
			out.append('"').append(JSONValue.escape((String) value)).append('"');
		} else if (value instanceof Map) {
			writeJSONString((Map<?, ?>) value, out);
		} else if (value instanceof List) {
			JSONArray.writeJSONString((List<?>) value, out);
		} else {
			out.append(JSONValue.toJSONString(value));
		}
	}

	@Override
	public void writeJSONString(Appendable out) throws IOException {
		writeJSONString(this, out);
	}

	@Override
	public void writeJSONString(Writer out) throws IOException {
		writeJSONString((Appendable) out);
	}

	@Override
	public String toJSONString() {
		StringBuilder json = new StringBuilder();
		try {
			writeJSONString((Appendable) json);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return json.toString();
	}
}

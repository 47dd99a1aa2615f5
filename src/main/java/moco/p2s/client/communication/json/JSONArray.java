package moco.p2s.client.communication.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * A json-simple array written like JSONObject, so nested JSONStreamAware values come out right.
 */
public class JSONArray extends org.json.simple.JSONArray implements JSONAware, JSONStreamAware {

	private static final long serialVersionUID = 1L;

	public static void writeJSONString(List<?> list, Appendable out) throws IOException {
		out.append('[');
		Iterator<?> values = list.iterator();
		while (values.hasNext()) {
			JSONObject.writeValue(values.next(), out);
			if (values.hasNext()) {
				out.append(',');
			}
		}
		out.append(']');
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

	@Override
	public String toString() {
		return toJSONString();
	}
}

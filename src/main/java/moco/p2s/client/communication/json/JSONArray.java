package moco.p2s.client.communication.json;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * A json-simple array whose writing, like JSONObject's, also handles nested JSONStreamAware values.
 */
public class JSONArray extends org.json.simple.JSONArray {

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
}

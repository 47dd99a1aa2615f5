package moco.p2s.client.communication.json;

import java.io.IOException;

/**
 * An object that writes itself as JSON text. JSONObject and JSONArray check for it before the
 * plain types, so it may be nested anywhere in them.
 */
public interface JSONStreamAware {

	public void writeJSONString(Appendable out) throws IOException;
}

package moco.p2s.client.communication.json.parser;

import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;

import moco.p2s.client.communication.json.JSONArray;
import moco.p2s.client.communication.json.JSONObject;

/**
 * Parses JSON text with json-simple into JSONObject / JSONArray. Integers become Long, decimals
 * Double, true/false Boolean, null null. Not thread-safe: one parser per thread.
 */
public class JSONParser {

	protected final org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();

	protected final ContainerFactory containerFactory = new ContainerFactory() {

		@SuppressWarnings("rawtypes")
		@Override
		public Map createObjectContainer() {
			return new JSONObject();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	/**
	 * The mode (callers pass 1) is accepted for compatibility and has no effect: the parsing is
	 * always json-simple's.
	 */
	public JSONParser(int mode) {
	}

	public Object parse(String json) throws ParseException {
		try {
			return parser.parse(json, containerFactory);
		} catch (org.json.simple.parser.ParseException e) {
			throw new ParseException(e);
		}
	}
}

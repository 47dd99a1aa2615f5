/*
 * Describes one column by an upper-cased name and a Datatype, built directly or from a JSON object
 * with name and type keys and written back in that same object form.
 */
package moco.p2s.client.protocol.data;

import java.io.IOException;
import java.io.Serializable;

import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.communication.json.JSONStreamAware;

public class DataDefinition implements JSONStreamAware, Serializable{
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String ATTRIBUTE_NAME = "name";

	private static final long serialVersionUID = 1516593869980686130L;

	String name;
	Datatype type;
	
	public DataDefinition(String name, Datatype type) {
		// Names are kept upper-cased because Data upper-cases the names it is asked for before
		// comparing.
		this.name = name.toUpperCase();
		this.type = type;
	}
	
	public DataDefinition(JSONObject jsonObject) {
		this.name = ((String)jsonObject.get(ATTRIBUTE_NAME)).toUpperCase();
		// Datatype.valueOf throws IllegalArgumentException when the text is not exactly one of the
		// lower-case constant names.
		this.type = Datatype.valueOf((String)jsonObject.get(ATTRIBUTE_TYPE));
	}
	
	@Override
	public void writeJSONString(Appendable arg0) throws IOException {
		JSONObject o = new JSONObject();
		o.put(ATTRIBUTE_NAME, name.toString());
		o.put(ATTRIBUTE_TYPE, type.toString());
		o.writeJSONString(arg0);
	}
	
	public String getName() {
		return name;
	}
	
	public Datatype getType() {
		return type;
	}
}

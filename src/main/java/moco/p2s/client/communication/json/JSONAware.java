package moco.p2s.client.communication.json;

/**
 * An object that renders itself as JSON text.
 */
public interface JSONAware extends org.json.simple.JSONAware {

	public String toJSONString();
}

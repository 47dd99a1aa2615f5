package moco.p2s.client.communication.json;

/**
 * An object that renders itself as JSON text.
 */
public interface JSONAware {

	public String toJSONString();
}

package moco.p2s.client.protocol.interfaces;

import moco.p2s.client.communication.json.JSONStreamAware;

/**
 * A value sent under its own name in a request.
 */
public interface ProtocolAttribute extends JSONStreamAware {

	public String getName();
}

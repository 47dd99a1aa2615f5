package moco.p2s.client.protocol.interfaces;

import moco.p2s.client.configuration.Configuration;

/**
 * A protocol that takes what it needs from the configuration; Configuration.getProtocolHandler
 * calls setConfiguration on every new instance.
 */
public interface ConfigProtocol {

	public void setConfiguration(Configuration configuration);
}

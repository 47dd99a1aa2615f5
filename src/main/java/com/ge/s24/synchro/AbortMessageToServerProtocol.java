package com.ge.s24.synchro;

import moco.p2s.client.protocol.SuperProtocol;

/**
 * Send an abort message to the server! abort the synchro!
 */
public class AbortMessageToServerProtocol extends SuperProtocol{

	/**
	 * Shared instance used by the handler when it sends the stop message after a synchro was
	 * stopped.
	 */
	public static final AbortMessageToServerProtocol INSTANCE = new AbortMessageToServerProtocol();

	public AbortMessageToServerProtocol() {
		setAction("AbortMessageToServerProtocol");
	}

	@Override
	public String getProtocolId() {
		return "abortMessageToServer";
	}

	@Override
	public void run() {

	}


}

/*
 * Serializable event carrying one text message, and the base of the warning and error message
 * event types.
 */
package moco.p2s.client.events;

public class MessageEvent implements SynchroEvent {

	private static final long serialVersionUID = -9020968191855224700L;
	protected String message;

	public MessageEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

}

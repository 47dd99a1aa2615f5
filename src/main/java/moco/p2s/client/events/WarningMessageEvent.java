/*
 * Message event marking its text as a warning for handlers.
 */
package moco.p2s.client.events;

public class WarningMessageEvent extends MessageEvent {

	private static final long serialVersionUID = 2855805447613887826L;

	public WarningMessageEvent(String message) {
		super(message);
	}
}

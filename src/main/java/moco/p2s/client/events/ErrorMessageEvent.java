/*
 * Message event marking its text as an error for handlers.
 */
package moco.p2s.client.events;

public class ErrorMessageEvent extends MessageEvent {

	private static final long serialVersionUID = -6292950536865867584L;

	public ErrorMessageEvent(String message) {
		super(message);
	}
}

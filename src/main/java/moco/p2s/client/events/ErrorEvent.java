/*
 * Error message event whose toString returns only the message text.
 */
package moco.p2s.client.events;

public class ErrorEvent extends ErrorMessageEvent {

	private static final long serialVersionUID = -2284479145892329873L;

	public ErrorEvent(String message) {
		super(message);
	}

	@Override
	public String toString() {
		return this.message;
	}

}

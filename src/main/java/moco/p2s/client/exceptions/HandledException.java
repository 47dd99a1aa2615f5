/*
 * Unchecked exception, so callers need not declare it; offers empty, message and
 * message-with-cause constructors.
 */
package moco.p2s.client.exceptions;

public class HandledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HandledException() {
	}

	public HandledException(String string) {
		super(string);
	}

	public HandledException(String string, Exception e) {
		super(string, e);
	}

}

package moco.p2s.client.communication.json.parser;

/**
 * Invalid JSON text; the cause is the parser's own exception.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(Throwable cause) {
		super(cause.toString(), cause);
	}
}

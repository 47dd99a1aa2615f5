package moco.p2s.client.communication.json.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * A JSONParser that also reads from a stream.
 */
public class JSONParserStream extends JSONParser {

	public JSONParserStream(int mode) {
		super(mode);
	}

	public Object parse(Reader in) throws ParseException, IOException {
		try {
			return parser.parse(in, containerFactory);
		} catch (org.json.simple.parser.ParseException e) {
			throw new ParseException(e);
		}
	}
}

/*
 * Renders a throwable's full stack trace, causes included, into a string by printing it to an
 * in-memory writer.
 */
package moco.p2s.client.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {

	public static String getStackTrace(Throwable throwable) {
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result, true);
		throwable.printStackTrace(printWriter);
		printWriter.flush();
		result.flush();
		return result.toString();
	}
}

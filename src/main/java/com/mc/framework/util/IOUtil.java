package com.mc.framework.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	/**
	 * Closes the given stream, if there is one, and ignores a failure while closing.
	 */
	public static void closeSilent(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignore) {
		}
	}
}

/*
 * Stand-in for the portal server (test code, not the product's server): the download servlet.
 */
package portal.stub;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Answers {@code GET download/?file=<path>} with the file {@code files/download/<path>} of the data folder as an
 * attachment. Like the app's DownloadTask it needs no session.
 */
public class DownloadEndpoint implements HttpHandler {

	private static final Logger LOG = Logger.getLogger("portal.stub");

	private final DataStore store;

	public DownloadEndpoint(DataStore store) {
		this.store = store;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String query = exchange.getRequestURI().getRawQuery();
			File dir = new File(store.getDir(), "files/download").getCanonicalFile();
			File file = null;
			if (query != null && query.startsWith("file=")) {
				file = new File(dir, URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8)).getCanonicalFile();
			}
			if (file == null || !file.isFile() || !file.getPath().startsWith(dir.getPath() + File.separator)) {
				byte[] message = ("Datei nicht gefunden: " + query).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(404, message.length);
				exchange.getResponseBody().write(message);
				return;
			}
			String type = Files.probeContentType(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
			exchange.sendResponseHeaders(200, file.length());
			Files.copy(file.toPath(), exchange.getResponseBody());
			LOG.info("download " + file);
		} finally {
			exchange.close();
		}
	}
}

/*
 * Stand-in for the portal server (test code, not the product's server). It answers the app's synchro on
 * http://127.0.0.1:<port>/portal/synchro (and its web login and modules, REST and downloads) and works on a data
 * folder of JSON table files (see DataStore).
 */
package portal.stub;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs alone with {@code main([port [dataDir]])} (default port 8089, the app's asset
 * {@code portalUrl/portal_url.txt}; default data: a temp copy of {@code stubs/portal/data}); tests start it
 * in-process. The demo data's user is {@code demo} with password {@code demo}.
 */
public class PortalServer {

	public static final int DEFAULT_PORT = 8089;
	public static final File DEMO_DATA = new File("stubs/portal/data");

	private final HttpServer server;
	private final DataStore store;

	public PortalServer(int port, File dataDir) throws IOException {
		store = new DataStore(dataDir);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/portal/synchro", new SynchroEndpoint(store));
		server.createContext("/portal/", new WebEndpoint(store));
		server.createContext("/portal/rest/", new RestEndpoint(store));
		// the portal merges double slashes ("<base>/download/" when the base ends with "/")
		server.createContext("/portal/download/", new DownloadEndpoint(store));
		server.createContext("/portal//download/", new DownloadEndpoint(store));
	}

	public PortalServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public DataStore getStore() {
		return store;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/portal/";
	}

	/**
	 * A fresh copy of the demo data folder in a temp dir, so a run does not change the demo data.
	 */
	public static File copyDemoData() throws IOException {
		Path target = Files.createTempDirectory("portal-data");
		Path source = DEMO_DATA.toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, target.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return target.toFile();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File data = args.length > 1 ? new File(args[1]) : copyDemoData();
		PortalServer server = new PortalServer(port, data).start();
		System.out.println("Portal stand-in on " + server.getUrl() + " with data " + data);
	}
}

package moco.p2s.client.configuration;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import moco.p2s.client.configuration.impl.FileCache;
import moco.p2s.client.protocol.TodoRequest;
import moco.p2s.client.protocol.interfaces.ConfigProtocol;
import moco.p2s.client.protocol.interfaces.Protocol;

/**
 * Everything a synchro needs: the server URL, the start request, the protocols the client
 * supports and the providers of the client side (data versions, database, cache).
 */
public class Configuration {

	private Locale locale;
	private String url;
	private TodoRequest startRequest;
	private int retriesAfterFailure;
	private boolean gZipTransmissionActive = true;
	private Map<String, Class<? extends Protocol>> protocols = new HashMap<String, Class<? extends Protocol>>();
	private DataVersionProvider dataVersionProvider;
	private DatabaseConnectionProvider databaseConnectionProvider;
	private DatabaseType databaseType = DatabaseType.SQLITE;
	private Cache cache = new FileCache(new File(System.getProperty("java.io.tmpdir")));

	/**
	 * @param locale the language of the library's own messages (see I18N)
	 * @param url the synchro endpoint every request is posted to
	 * @param startRequest the first todo of every synchro
	 */
	public Configuration(Locale locale, String url, TodoRequest startRequest) {
		this.locale = locale;
		this.url = url;
		this.startRequest = startRequest;
	}

	/**
	 * Registers the class under its protocol id; a later class with the same id replaces the
	 * earlier one. The class needs a public constructor without arguments, because every todo
	 * gets a new instance.
	 */
	public void addSupportedProtocol(Class<? extends Protocol> protocolClass) {
		this.protocols.put(newProtocol(protocolClass).getProtocolId(), protocolClass);
	}

	/**
	 * A new instance of the protocol registered for the id, configured if it is a ConfigProtocol.
	 */
	public Protocol getProtocolHandler(String protocolId) {
		Class<? extends Protocol> protocolClass = this.protocols.get(protocolId);
		if (protocolClass == null) {
			throw new RuntimeException("Protocol not supported: " + protocolId);
		}
		Protocol protocol = newProtocol(protocolClass);
		if (protocol instanceof ConfigProtocol) {
			((ConfigProtocol) protocol).setConfiguration(this);
		}
		return protocol;
	}

	private static Protocol newProtocol(Class<? extends Protocol> protocolClass) {
		try {
			return protocolClass.getConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Could not create protocol " + protocolClass.getName(), e);
		}
	}

	/**
	 * Throws if the URL, the start request or a provider is missing.
	 */
	public void determineCompleteness() {
		if (getUrl() == null) {
			throw new IllegalStateException("Synchro configuration: no URL.");
		}
		if (getStartRequest() == null) {
			throw new IllegalStateException("Synchro configuration: no start request.");
		}
		if (getDataVersionProvider() == null) {
			throw new IllegalStateException("Synchro configuration: no DataVersionProvider.");
		}
		if (getDatabaseConnectionProvider() == null) {
			throw new IllegalStateException("Synchro configuration: no DatabaseConnectionProvider.");
		}
	}

	public Locale getLocale() {
		return this.locale;
	}

	public String getUrl() {
		return this.url;
	}

	public TodoRequest getStartRequest() {
		return this.startRequest;
	}

	public void setStartRequest(TodoRequest startRequest) {
		this.startRequest = startRequest;
	}

	/**
	 * How often a request is sent again after a connection failure.
	 */
	public int getRetriesAfterFailure() {
		return this.retriesAfterFailure;
	}

	public void setRetriesAfterFailure(int retriesAfterFailure) {
		this.retriesAfterFailure = retriesAfterFailure;
	}

	/**
	 * Whether JSON requests are sent gzipped (default true).
	 */
	public boolean isGZipTransmissionActive() {
		return this.gZipTransmissionActive;
	}

	public void setGZipTransmissionActive(boolean gZipTransmissionActive) {
		this.gZipTransmissionActive = gZipTransmissionActive;
	}

	public DataVersionProvider getDataVersionProvider() {
		return this.dataVersionProvider;
	}

	public void setDataVersionProvider(DataVersionProvider dataVersionProvider) {
		this.dataVersionProvider = dataVersionProvider;
	}

	public DatabaseConnectionProvider getDatabaseConnectionProvider() {
		return this.databaseConnectionProvider;
	}

	public void setDatabaseConnectionProvider(DatabaseConnectionProvider databaseConnectionProvider) {
		this.databaseConnectionProvider = databaseConnectionProvider;
	}

	public DatabaseType getDatabaseType() {
		return this.databaseType;
	}

	/**
	 * A file cache in the temp directory (on Android the app's cache directory); never null.
	 */
	public Cache getCache() {
		return this.cache;
	}
}

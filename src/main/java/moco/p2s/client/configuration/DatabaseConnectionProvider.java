package moco.p2s.client.configuration;

import java.sql.Connection;

/**
 * Gives the JDBC connection to the client database to the data and update protocols.
 */
public interface DatabaseConnectionProvider {

	public Connection getDatabaseConnection();

	public void releaseDatabaseConnection(Connection connection);
}

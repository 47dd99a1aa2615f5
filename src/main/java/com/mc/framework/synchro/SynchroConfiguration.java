package com.mc.framework.synchro;

import com.mc.framework.McApplication;
import com.mc.framework.db.Database;
import com.mc.framework.synchro.protocol.AndroidChooseProtocol;
import com.mc.framework.synchro.protocol.AndroidDataProtocol;
import com.mc.framework.synchro.protocol.AndroidFileProtocol;
import com.mc.framework.synchro.protocol.AndroidInfoProtocol;
import com.mc.framework.synchro.protocol.AndroidLoginProtocol;
import com.mc.framework.synchro.protocol.AndroidUpdateProtocol;

import org.sqldroid.SQLDroidDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

import moco.p2s.client.configuration.Configuration;
import moco.p2s.client.configuration.DatabaseConnectionProvider;
import moco.p2s.client.protocol.TodoRequest;

/**
 * The synchro configuration of an Android app: the app's data versions and database, and the default
 * protocols the server may ask for (login, data, file, choose, info, update). A protocol the app adds with
 * the same id replaces the default one.
 */
public class SynchroConfiguration extends Configuration {

    public SynchroConfiguration(Locale locale, String url, TodoRequest startRequest) {
        super(locale, url, startRequest);
        setDataVersionProvider(McApplication.getDataVersionProvider());
        setDatabaseConnectionProvider(new SQLDroidConnectionProvider());

        addSupportedProtocol(AndroidLoginProtocol.class);
        addSupportedProtocol(AndroidDataProtocol.class);
        addSupportedProtocol(AndroidFileProtocol.class);
        addSupportedProtocol(AndroidChooseProtocol.class);
        addSupportedProtocol(AndroidInfoProtocol.class);
        addSupportedProtocol(AndroidUpdateProtocol.class);
    }

    /**
     * A JDBC connection (SQLDroid) to the app's database file; on release, work not committed is dropped and the
     * connection closed.
     */
    private static class SQLDroidConnectionProvider implements DatabaseConnectionProvider {

        @Override
        public Connection getDatabaseConnection() {
            try {
                return new SQLDroidDriver().connect("jdbc:sqldroid:" + Database.getDatabase().getPath(), new Properties());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void releaseDatabaseConnection(Connection connection) {
            if (connection == null) {
                return;
            }
            try {
                // SQLDroid begins the next transaction right after a commit or rollback, which would keep the
                // database locked after the close: drop it first
                if (!connection.getAutoCommit()) {
                    connection.rollback();
                    connection.setAutoCommit(true);
                }
                connection.close();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

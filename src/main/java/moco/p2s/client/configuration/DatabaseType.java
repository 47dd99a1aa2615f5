package moco.p2s.client.configuration;

import moco.p2s.client.protocol.data.DataDefinition;
import moco.p2s.client.protocol.data.DataDefinitionList;

/**
 * The SQL dialect of the client database.
 */
public enum DatabaseType {
	SQLITE;

	/**
	 * An insert that replaces the row with the same key, with one '?' per column in the order of
	 * the definitions.
	 */
	public static String getInsertStatement(DatabaseType databaseType, String table, DataDefinitionList dataDefinitionList) {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (DataDefinition dataDefinition : dataDefinitionList) {
			if (columns.length() > 0) {
				columns.append(',');
				values.append(',');
			}
			columns.append(dataDefinition.getName());
			values.append('?');
		}
		switch (databaseType) {
			case SQLITE:
				return "INSERT OR REPLACE INTO " + table + " (" + columns + ") VALUES (" + values + ")";
		}
		throw new IllegalArgumentException("Not supported DatabaseType: " + databaseType);
	}
}

package moco.p2s.client.configuration;

import java.util.List;

/**
 * Keeps the data versions of the client. Local changes are stamped with the current positive
 * version; a synchro uploads the versions not synched yet and then advances it. Rows from the
 * server are stamped with a new negative version. The key is the data protocol's action plus its
 * sub-action key.
 */
public interface DataVersionProvider {

	/**
	 * The version local changes are stamped with now, at least 1.
	 */
	public long getCurrentPositiveDataVersion();

	/**
	 * Advances the positive version, so later changes go to the next synchro.
	 */
	public long getNextPositiveDataVersion(String key);

	/**
	 * The positive versions (including the current one) that have no server insert timestamp yet.
	 */
	public List<Long> getDataVersionsThatHasNotBeenSynched(String key);

	/**
	 * Marks the versions as synched, the server having inserted them at the timestamp.
	 */
	public void setTimestampToDataVersions(String key, List<Long> versions, Long serverInsertTimestamp);

	/**
	 * The server insert timestamps of the own uploads since the last to-client timestamp, so the
	 * server does not send them back.
	 */
	public List<Long> getExcludeServerInsertTimestamps(String key);

	/**
	 * The server timestamp of the last to-client synchro, null before the first one.
	 */
	public Long getLastToClientServerTimestamps(String key);

	public long getNextNegativeDataVersion(String key);

	/**
	 * Records the server timestamp of the to-client synchro done with the negative version; a
	 * null timestamp keeps the last one.
	 */
	public void setTimestampToDataVersion(String key, long negativeDataVersion, Long serverTimestamp);

	/**
	 * Forgets all versions and timestamps (after the database was emptied).
	 */
	public void reset();
}

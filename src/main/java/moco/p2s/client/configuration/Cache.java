package moco.p2s.client.configuration;

import java.io.Serializable;

/**
 * Holds the to-client answers of a data run until all of them are in, so they can be written to
 * the database in one go.
 */
public interface Cache {

	/**
	 * Appends the object after the ones written before.
	 */
	public void writeObjectToCache(Serializable object);

	/**
	 * Returns the next object in the order written, starting at the first one; null at the end.
	 */
	public Serializable readObjectFromCache();

	/**
	 * Empties the cache; it can be written again afterwards.
	 */
	public void close();
}

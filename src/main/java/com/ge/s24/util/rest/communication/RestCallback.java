package com.ge.s24.util.rest.communication;

/**
 * a generic callback interface for the get method
 * 
 *
 * @template <T> an class derived from RestResult for expressing the success or error state
 */
public interface RestCallback<T extends RestResult> {
	/**
	 * Called once per request on the main thread, also when the request failed.
	 */
	void get(T result);
}

package com.ge.s24.util.rest.communication;

/**
 * a Rest request.
 * 
 * Give it to the RestConnection if you want to execute it, it will launch the request and pass the ending results to the callback 
 * 
 *
 * @template <T> the result class that's passed to the callback
 */
public interface RestRequest<T extends RestResult> {
	String getUrl();
	String getMethod();
	/**
	 * A non-null content makes the connection send it as the request body.
	 */
	public String getContent();
	public RestCallback<T> getCallback();
	/**
	 * Must return the same object on every call; the connection fills it and then returns it.
	 */
	public T getResult();
	public String getContentType();
}

package com.ge.s24.util.rest.communication;

/**
 * result of a specific rest method
 * 
 * use SetContent or other methods do change the contents of the result, it will be filled at the end of http communication, make sure you fill it correctly
 *
 */
public class RestResult {
	protected Object content;
	/**
	 * Stays -1 when no response was received.
	 */
	protected int httpResponseCode = -1;

	@Override
	public String toString() {
		return "RestResult [httpResponseCode=" + httpResponseCode
				+ ", content=" + content + " ]";
	}

	/**
	 * returns the content, parsed as extracted from the http message
	 * @return
	 */
	public Object getContent() {
		return content;
	}

	/**
	 * response code of the http message, -1 if no http connection established
	 * 
	 * @return
	 */
	public int getResponseCode() {
		return httpResponseCode;
	}

	/**
	 * sets the content - IMPORTANT: use only in subclasses 
	 * to transform the content to other values (e doc: create single entity objects)
	 * @param content
	 */
	public void setContent(Object content) {
		this.content = content;
	}

	/**
	 * sets the response code - IMPORTANT: use only in the http class
	 * @param httpResponseCode
	 */
	public void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}
	
	/** indicates if response code is 200 */
	public boolean success() {
		// Other 2xx codes also count as failure.
		return httpResponseCode == 200;
	}
}

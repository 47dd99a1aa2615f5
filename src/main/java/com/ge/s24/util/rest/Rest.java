package com.ge.s24.util.rest;

import com.ge.s24.Application;

import moco.p2s.client.communication.json.parser.JSONParserStream;

/**
 * A single rest object
 * 
 * the objects returned by the rest call will be translated into this class, thus provide your model classes that correspond to the JSON objects
 * 
 *
 * @template <T> the class of the objects in the request
 */
public class Rest<T> {
	private static final String DEFAULT_SERVLET_NAME = "rest";
	protected String baseURL;
	protected Class<T> cls;
	protected JsonToObjectTranslator<T> translator;
	/**
	 * Unused in this class.
	 */
	protected JSONParserStream parser = new JSONParserStream(1);
	
	public Rest(String baseURL, String servletName, String objectName, Class<T> cls) {
		StringBuilder b = new StringBuilder();
		b.append(baseURL);
		
		if(!baseURL.endsWith("/"))
			b.append("/");
		
		b.append(servletName);
		b.append("/");
		
		b.append(objectName);
		b.append("/");
		
		this.baseURL = b.toString();
		
		this.cls = cls;
		translator = new JsonToObjectTranslator<T>(cls);
	}
	
	public Rest(Class<T> cls) {
		// The object path segment defaults to the class's simple name.
		this(Application.getBaseURL(), DEFAULT_SERVLET_NAME, cls.getSimpleName(), cls);
	}
	
	/**
	 * builds a rest object with the default servlet name and assigned object name
	 * 
	 * @param objectName
	 * @param cls
	 */
	public Rest(String objectName, Class<T> cls) {
		this(Application.getBaseURL(), DEFAULT_SERVLET_NAME, objectName, cls);
	}
	
	/**
	 * configures a rest object with assigned servlet name and object name
	 * 
	 * @param servletName
	 * @param cls
	 */
	public Rest(String servletName, String objectName, Class<T> cls) {
		this(Application.getBaseURL(), servletName, objectName, cls);
	}

	/**
	 * initiates a get request, provides a class to chain Restriction on
	 * @return
	 */
	public GetRequest<T> get() {
		return new GetRequest<T>(this);
	}
	
	public String getBaseURL() {
		return baseURL;
	}

	public JsonToObjectTranslator<T> getTranslator() {
		return translator;
	}
}

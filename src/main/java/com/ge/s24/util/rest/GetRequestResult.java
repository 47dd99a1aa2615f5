package com.ge.s24.util.rest;

import com.ge.s24.util.rest.communication.RestResult;

import java.util.ArrayList;
import java.util.List;

import moco.p2s.client.communication.json.JSONArray;
import moco.p2s.client.communication.json.JSONObject;

/**
 * The annotation covers the raw ArrayList and the cast to List<T> below.
 */
@SuppressWarnings("unchecked")
/**
 * Result of a Rest get request
 * 
 * The RestResult represents a single get request and contains multiple translated class objects.
 * If the request was successvful, getObjects returns a non-null entry
 * 
 *
 * @template <T> defines the class of the object contained in the query result
 */
public class GetRequestResult<T> extends RestResult {
	JsonToObjectTranslator<T> inflator;
 	
	public GetRequestResult(JsonToObjectTranslator<T> inflator) {
		this.inflator = inflator;
	}
 
	@Override
	public void setContent(Object content) {
		// translate every entry if an array got returned
		if (content instanceof JSONArray) {
			ArrayList list = new ArrayList();
			for (Object o : (JSONArray) content) {
				// Every array element must be a JSONObject or the cast throws; other content, such
				// as error text, is stored untouched.
				list.add(inflator.translate((JSONObject) o));
			}
			
			super.setContent(list);
		} else {
			super.setContent(content);
		}
	}

	/**
	 * returns the contained JSON objects as a Java object. Non-null if the request was successful
	 * 
	 * @return
	 */
	public List<T> getObjects() {
		// Content is a List only after a successful parse of a JSON array, so a single-object or
		// error response yields null.
		if (content instanceof List) {
			return (List<T>) getContent();
		}
		
		return null;
	}
}

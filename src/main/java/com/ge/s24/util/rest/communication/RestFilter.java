/*
 * Holds one filter of property, operator and value, and renders it as a query pair
 * filter[property][operator]=value. Only the value is URL-encoded as UTF-8.
 */
package com.ge.s24.util.rest.communication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * represents a single filter entry
 * 
 *
 */
public class RestFilter {
	String property;
	RestFilterOperator operator;
	Object value;
	
	public RestFilter(String property, RestFilterOperator operator, Object value) {
		this.property = property;
		this.operator = operator;
		this.value = value;
	}
	
	@Override
	public String toString() {
		try {
			// A null value is rendered as the text null, and the operator is rendered through its
			// toString.
			return "filter" +
					"[" + property + "]" + 
					"[" + operator + "]=" + 
					URLEncoder.encode(value + "", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public RestFilterOperator getOperator() {
		return operator;
	}

	public String getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}
}

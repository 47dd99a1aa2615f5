package com.ge.s24.util.rest;

import android.util.Log;

import com.ge.s24.util.rest.communication.RestCallback;
import com.ge.s24.util.rest.communication.RestConnection;
import com.ge.s24.util.rest.communication.RestFilter;
import com.ge.s24.util.rest.communication.RestFilterOperator;
import com.ge.s24.util.rest.communication.RestOrder;
import com.ge.s24.util.rest.communication.RestRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A class representing a single get request
 * 
 * Use Rest.get in order to construct one
 * 
 * @template <T> the class of the object that should be translated from JSON to.
 *           The object is created for every database entry returned, and has
 *           its attributes filled via setters and fields
 */
public class GetRequest<T> implements RestRequest<GetRequestResult<T>> {
	/**
	 * Filters, orders and params accumulate across calls and are never cleared, so reusing one
	 * request repeats earlier criteria.
	 */
	protected ArrayList<RestFilter> filters = new ArrayList<RestFilter>();

	protected ArrayList<RestOrder> orders = new ArrayList<RestOrder>();
	protected Rest<T> rest;
	protected RestConnection<GetRequestResult<T>> connection;

	protected String path = "";

	/**
	 * Boxed so that null means "not set"; only non-null values are sent as range parameters.
	 */
	protected Integer limit;
	protected Integer start;

	protected Map<String, String> params = new HashMap<String, String>();
	protected GetRequestResult<T> result;
	protected RestCallback<GetRequestResult<T>> callback;

	/**
	 * Constructor called by Rest
	 * 
	 * @param rest
	 */
	public GetRequest(Rest<T> rest) {
		this.rest = rest;
		// One connection per request; an AsyncTask instance can be executed only once, so
		// request() works a single time per GetRequest.
		connection = new RestConnection<GetRequestResult<T>>();
	}

	/**
	 * adds an filter to the GetRequest, by chaining this to another function of
	 * the GetRequest
	 * 
	 * @param property
	 * @param operator
	 * @param value
	 * @return
	 */
	public GetRequest<T> addFilter(String property, RestFilterOperator operator,
			Object value) {
		filters.add(new RestFilter(property, operator, value));

		return this;
	}

	public GetRequest<T> addParam(String key, String value) {
		params.put(key, value);

		return this;
	}

	/**
	 * adds an order parameter to the GetRequest, by chaining a call to this to
	 * some other function of the object
	 * 
	 * @param property
	 * @param order
	 * @return
	 */
	public GetRequest<T> addOrder(String property, RestOrder.Order order) {
		orders.add(new RestOrder(property, order));

		return this;
	}

	/**
	 * sets the values of the limit parameter
	 * 
	 * @param limit
	 * @return
	 */
	public GetRequest<T> setLimit(int limit) {
		this.limit = limit;

		return this;
	}

	/**
	 * sets the value of the start parameter
	 * 
	 * @param start
	 * @return
	 */
	public GetRequest<T> setStart(int start) {
		this.start = start;

		return this;
	}

	/**
	 * Sends a get request, containing preconfigured filters, orders and limits
	 * 
	 * @param callback
	 */
	public void request(RestCallback<GetRequestResult<T>> callback) {
		this.callback = callback;
		// A fresh result is made before execution because the connection reads getResult() and
		// fills it.
		result = new GetRequestResult<T>(rest.translator);

		try {
			// Runs asynchronously; the callback is invoked from onPostExecute even if the HTTP
			// call failed, with the result's response code left at -1.
			connection.execute(this);
		} catch (Exception e) {
			Log.e("GetRequest", "could not execute HTTP Request", e);
		}
	}
	
	/**
	 * Sends a get request, containing preconfigured filtes, orders and limits directly. Blocks until complete
	 * 
	 * @return the result
	 */
	public GetRequestResult<T> requestDirect() {
		// Fresh result so a failed call still returns an object whose response code stays -1 and
		// whose getObjects() is null.
		result = new GetRequestResult<T>(rest.translator);

		try {
			// Runs on the calling thread; must not be used on the Android main thread.
			return connection.executeDirect(this);
		} catch (Exception e) {
			Log.e("GetRequest", "could not execute HTTP Request", e);
		}
		
		return result;
	}

	/**
	 * helper function to encode the parameters for a get request
	 * 
	 * @return
	 */
	protected String getRequestParams() {
		StringBuilder b = new StringBuilder();

		// Params come first, then orders, filters, start and limit; HashMap order makes the param
		// order itself unpredictable.
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (b.length() > 0)
				b.append("&");

			try {
				b.append(param.getKey());
				b.append("=");
				// Only the value is URL-encoded; keys are appended as given. A null value makes
				// encode throw, which this catch does not handle.
				b.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {

			}
		}

		for (RestOrder order : orders) {
			if (b.length() > 0)
				b.append("&");

			b.append(order.toString());
		}

		for (RestFilter filter : filters) {
			if (b.length() > 0)
				b.append("&");

			b.append(filter.toString());
		}

		if (start != null) {
			if (b.length() > 0)
				b.append("&");

			// For example start 20 and limit 10 add "range[start]=20&range[limit]=10".
			b.append("range[start]" + "=" + start);
		}

		if (limit != null) {
			if (b.length() > 0)
				b.append("&");

			b.append("range[limit]" + "=" + limit);
		}

		if (b.length() > 0) {
			// The "?" is added only when at least one parameter exists, so a bare request URL has
			// no trailing "?".
			b.insert(0, "?");
		}

		return b.toString();
	}

	@Override
	public String getUrl() {
		return rest.getBaseURL() + getRequestParams();
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public String getContent() {
		// GET sends no body; a null content makes the connection skip writing one.
		return null;
	}

	public ArrayList<RestFilter> getFilters() {
		return filters;
	}

	public Integer getLimit() {
		return limit;
	}

	public ArrayList<RestOrder> getOrders() {
		return orders;
	}

	@Override
	public RestCallback<GetRequestResult<T>> getCallback() {
		return callback;
	}

	@Override
	public GetRequestResult<T> getResult() {
		return result;
	}

	@Override
	public String getContentType() {
		return null;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Integer getStart() {
		return start;
	}
}

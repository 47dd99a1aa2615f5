package com.ge.s24.util.rest.communication;

/**
 * represents a single order entry
 *
 */
public class RestOrder {
	public enum Order {
		asc, desc
	}

	String property;
	Order order;

	public RestOrder(String property, Order order) {
		this.property = property;
		this.order = order;
	}

	@Override
	public String toString() {
		// For example a property "name" and Order.asc give "order[name]=asc".
		return "order[" + property + "]=" + order;
	}
}

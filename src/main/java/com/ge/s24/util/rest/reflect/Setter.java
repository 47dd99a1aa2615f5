/*
 * Common contract for writing a value into an object and reporting the value type it accepts.
 */
package com.ge.s24.util.rest.reflect;

public interface Setter {

	void set(Object container, Object value);

	Class<?> getExpectedType();

}

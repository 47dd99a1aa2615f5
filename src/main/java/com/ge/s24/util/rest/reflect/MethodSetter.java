/*
 * Writes a value by reflectively invoking a one-argument method on the target object. The expected
 * type is that method's first parameter type, and reflective failures become unchecked exceptions.
 */
package com.ge.s24.util.rest.reflect;

import java.lang.reflect.Method;

public class MethodSetter implements Setter {

	Method method;

	public MethodSetter(Method method) {
		this.method = method;
		method.setAccessible(true);
	}

	@Override
	public void set(Object container, Object value) {

		try {
			method.invoke(container, value);

		} catch (Exception ex) {
			throw new RuntimeException(
					"Could not set Value to container Object.", ex);
		}
	}

	@Override
	public Class<?> getExpectedType() {
		return method.getParameterTypes()[0];
	}

}

/*
 * Writes a value into one reflected field of a target object. It makes the field accessible once,
 * at construction, and wraps any reflective failure in an unchecked exception.
 */
package com.ge.s24.util.rest.reflect;

import java.lang.reflect.Field;

public class FieldSetter implements Setter {

	Field field;

	public FieldSetter(Field field) {
		this.field = field;

		field.setAccessible(true);
	}

	@Override
	public void set(Object container, Object value) {

		try {
			field.set(container, value);
		} catch (Exception ex) {

			throw new RuntimeException(
					"Could not set Value to container Object.", ex);
		}
	}

	@Override
	public Class<?> getExpectedType() {
		return field.getType();
	}
}

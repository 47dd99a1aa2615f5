/*
 * Builds instances of a given class from JSON objects by reflection. The constructor maps
 * underscore-style keys to public one-argument setters and then to public non-transient fields,
 * and a setter wins when both give the same key. translate creates a new instance through the
 * no-argument constructor. For each mapped key with a non-null JSON value, it converts that value
 * to the type the setter expects and then sets it. The map and the date parser are built once and
 * reused on every call.
 */
package com.ge.s24.util.rest;

import com.ge.s24.util.rest.reflect.FieldSetter;
import com.ge.s24.util.rest.reflect.MethodSetter;
import com.ge.s24.util.rest.reflect.Setter;
import com.mc.framework.util.StringIdentifiers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import moco.p2s.client.communication.json.JSONObject;

public class JsonToObjectTranslator<T> {
	private Class<T> cls;
	/**
	 * Keyed by the underscore form of the attribute name; if two setters yield the same key, the
	 * one visited last replaces the other.
	 */
	private Map<String, Setter> fields = new HashMap<String, Setter>();
	private SimpleDateFormat sdfParser;

	@SuppressWarnings("unchecked")
	public JsonToObjectTranslator(Class<T> cls) {
		this.cls = cls;
		
		// Locale.US keeps parsing of the digits independent of the device's locale.
		sdfParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		
		// getMethods returns public methods only, inherited ones included, so setters from
		// superclasses are mapped too.
		Method[] methods = cls.getMethods();

		for (Method method : methods) {
			if (method.getName().startsWith("set")
					&& method.getParameterTypes().length == 1) {
				String fieldName = StringIdentifiers
						.translateCaseLimiterToUnderscores(StringIdentifiers
								.translateMethodToAttribute(method.getName()));

				fields.put(fieldName, new MethodSetter(method));
			}
		}

		Field[] publicFields = cls.getFields();

		for (Field field : publicFields) {
			String fieldName = StringIdentifiers
					.translateCaseLimiterToUnderscores(field.getName());

			// transient fields are skipped, setters take precedence over fields
			if ((field.getModifiers() & java.lang.reflect.Modifier.TRANSIENT) != java.lang.reflect.Modifier.TRANSIENT && !fields.containsKey(fieldName)) {
				fields.put(fieldName, new FieldSetter(field));
			}
		}
	}

	public T translate(JSONObject ob) {
		T retVal;

		try {
			// Requires an accessible no-argument constructor; any failure here is rethrown
			// unchecked and aborts the whole translation.
			retVal = cls.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Coult not instanciate "
					+ cls.getCanonicalName(), e);
		}

		for (Map.Entry<String, Setter> field : fields.entrySet()) {
			// Keys missing from the JSON, or holding null, leave the property at its default
			// value.
			Object value = ob.get(field.getKey());
			
			Class<?> type = field.getValue().getExpectedType();

			if (value != null) {
				try {
					// Numeric branches cast to Number, so these properties must arrive as JSON
					// numbers; the first matching branch in this chain decides the conversion.
					if (type.isAssignableFrom(long.class) || type.isAssignableFrom(Long.class)) {
						field.getValue().set(retVal, ((Number) value).longValue());
					}
					else if (type.isAssignableFrom(int.class) || type.isAssignableFrom(Integer.class)) {
						field.getValue().set(retVal, ((Number) value).intValue());
					}
					else if (type.isAssignableFrom(double.class) || type.isAssignableFrom(Double.class)) {
						field.getValue().set(retVal, ((Number) value).doubleValue());
					}
					else if (type.isAssignableFrom(float.class) || type.isAssignableFrom(Float.class)) {
						field.getValue().set(retVal, ((Number) value).floatValue());
					}
					else if (type.isAssignableFrom(BigDecimal.class)) {
						// Built from the value's text form, so it accepts a number or a numeric
						// string.
						field.getValue().set(retVal, new BigDecimal(value + ""));
					}
					else if (type.isAssignableFrom(boolean.class) || type.isAssignableFrom(Boolean.class)) {
						// Booleans arrive as numbers: only 1 gives true, while 0 or 2 give false.
						field.getValue().set(retVal, ((Number) value).intValue() == 1);
					}
					else if (type.isAssignableFrom(Date.class)) {
						String valToSet = value + "";
						// A date-only value of 10 characters gets midnight appended so the single
						// date-time pattern can parse it.
						if (valToSet.length() == 10) {
							valToSet += " 00:00:00";
						}
						
						field.getValue().set(retVal, sdfParser.parse(valToSet));
					}
					else if (type.isAssignableFrom(String.class)) {
						field.getValue().set(retVal, value + "");
					}
					else {
						// Any other type receives the raw parsed JSON value unchanged.
						field.getValue().set(retVal, value);
					}
				} catch(ParseException e) {
					throw new RuntimeException("Error while inflating domain object, invalid date stored in database.", e);
				}
			}
		}

		return retVal;
	}
}

package com.mc.framework.util;

import com.mc.framework.I18N;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts the text of an input field into the object type of the bound column.
 */
public class DataTypeConverter {

	/**
	 * @return the value of the text as an object of the target class; null for an empty text
	 * @throws IllegalArgumentException if the text is no value of the target class
	 */
	public static Object convert(String text, Class<?> target) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String value = text.trim();
		if (target == String.class) {
			return text;
		} else if (target == Integer.class) {
			return Integer.valueOf(value);
		} else if (target == Long.class) {
			return Long.valueOf(value);
		} else if (target == Double.class) {
			// a decimal comma is typed on german keyboards
			return Double.valueOf(value.replace(',', '.'));
		} else if (target == Float.class) {
			return Float.valueOf(value.replace(',', '.'));
		} else if (target == Boolean.class) {
			return Boolean.valueOf("true".equalsIgnoreCase(value) || "1".equals(value));
		} else if (target == Date.class) {
			SimpleDateFormat format = new SimpleDateFormat(I18N.get(I18N.I18nKey.date_format), Locale.GERMANY);
			format.setLenient(false);
			try {
				return format.parse(value);
			} catch (ParseException e) {
				throw new IllegalArgumentException("'" + value + "' is no date of the format " + format.toPattern(), e);
			}
		}
		throw new IllegalArgumentException("Text can not be converted to " + target);
	}
}

package com.mc.framework.util;

import java.util.Locale;

/**
 * Translates between the names of java classes, methods and attributes (camel case) and the names
 * of database tables, columns and view ids (lower case, words separated by underscores).
 */
public class StringIdentifiers {

	private static final String[] METHOD_PREFIXES = { "get", "set", "is" };

	/**
	 * "AnswerArticle" gives "answer_article", "deliveryDate" gives "delivery_date". A '$' is left
	 * as it is.
	 */
	public static String translateCaseLimiterToUnderscores(String name) {
		return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
	}

	/**
	 * "getRealTimeFrom" gives "real_time_from", "isDeleted" gives "deleted".
	 */
	public static String translateMethodToDBColumn(String methodName) {
		return translateCaseLimiterToUnderscores(translateMethodToAttribute(methodName));
	}

	/**
	 * Strips the get/set/is prefix and lowers the first character: "setDeliveryDate" gives
	 * "deliveryDate".
	 */
	public static String translateMethodToAttribute(String methodName) {
		String attribute = methodName;
		for (String prefix : METHOD_PREFIXES) {
			if (methodName.length() > prefix.length() && methodName.startsWith(prefix)
					&& Character.isUpperCase(methodName.charAt(prefix.length()))) {
				attribute = methodName.substring(prefix.length());
				break;
			}
		}
		return Character.toLowerCase(attribute.charAt(0)) + attribute.substring(1);
	}

	/**
	 * "realTimeFrom" gives "real_time_from"; a name already in that form stays unchanged.
	 */
	public static String translateAttributeToDBColumn(String attribute) {
		return translateCaseLimiterToUnderscores(attribute);
	}

	/**
	 * "real_time_from" gives "realTimeFrom".
	 */
	public static String translateDBColumnToAttribute(String column) {
		StringBuilder attribute = new StringBuilder();
		boolean nextUpper = false;
		for (char c : column.toLowerCase(Locale.US).toCharArray()) {
			if (c == '_') {
				nextUpper = attribute.length() > 0;
			} else {
				attribute.append(nextUpper ? Character.toUpperCase(c) : c);
				nextUpper = false;
			}
		}
		return attribute.toString();
	}
}

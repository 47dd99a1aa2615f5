package com.mc.framework.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * With this annotation Extras can be injected into Activitys.
 * The given Value is used as extra name to read or if value omitted the fieldname will be used.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IntentExtra {
	/**
	 * An empty string means the field name is used as the extra key; a non-empty value replaces
	 * it.
	 */
	String value() default "";
}

package com.mc.framework.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * With this annotation Views get injected automatically into the corresponding Activity Objects.
 * If a value is provided this is the id which will be searched for else the name of the field will be used to retrieve the id.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewComponent {
	
	/**
	 * Zero means no id was given, so the id is looked up from the field name.
	 */
	int value() default 0;
	
}

/*
 * Declares one named index over the listed columns. It can only be used nested inside Indexes.
 */
package com.mc.framework.db.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value =
{})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Index
{
    public String name();
    public String[] columns();
}

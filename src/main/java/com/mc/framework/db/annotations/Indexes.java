/*
 * Placed on a domain class to list its indexes, which Table reads and Database creates or updates.
 */
package com.mc.framework.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value =
{ ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Indexes
{
    public Index[] value();
}

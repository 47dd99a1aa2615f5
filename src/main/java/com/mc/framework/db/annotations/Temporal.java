package com.mc.framework.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the type of date/time-information that should be stored in the backing database for a mapped property.
 * <p>
 * The date type should be specified using one of the types from the enum {@link TemporalType}.
 * <p>
 * If not defined, we will assume {@link TemporalType#TIMESTAMP}.
 *
 * @see TemporalType
 */
@Target(value =
{ ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Temporal
{
    /**
     * The temporal type of the property.
     *
     * @return The type of date/time-information the property holds
     * @see TemporalType
     */
    public TemporalType value();

}

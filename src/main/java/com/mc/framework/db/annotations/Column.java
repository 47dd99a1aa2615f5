package com.mc.framework.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps the annotated getter of a {@link com.mc.framework.db.AbstractDomain} derivative to a column of its {@link Table}.
 * <p>
 * The SQLite type of the column follows the return type of the getter; a public setter taking exactly that type must exist.
 * <p>
 * length, precision and scale are not used for the table creation, only for the validation of the values.
 *
 * @see Table
 * @see Temporal
 */
@Target(value =
{ ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Column
{
    /**
     * The name of the column. If no name is given, it is generated from the getter name.
     *
     * @see com.mc.framework.util.StringIdentifiers#translateMethodToDBColumn(String)
     */
    public String name() default "";

    /**
     * Whether the column may hold null.
     */
    public boolean nullable() default true;

    /**
     * The maximal number of characters of a String column.
     */
    public int length() default 255;

    /**
     * The maximal number of digits of a numeric column; 0 means no limit.
     */
    public int precision() default 0;

    /**
     * The number of digits after the comma of a numeric column.
     */
    public int scale() default 0;
}

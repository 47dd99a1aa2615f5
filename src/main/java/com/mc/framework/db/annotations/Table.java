package com.mc.framework.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation represents a database table.
 * <p>
 * A table is a collection of columns (represented by the {@link Column} annotation). A row represents a single entry in the table.
 * <p>
 * An annotated class will inherit all columns from its super-classes.
 * <p>
 * SQLite does not support the notion of catalog and schema; thus, these fields are ignored.
 * <p>
 * If no table-name is provided, the simple class name is translated with
 * {@link com.mc.framework.util.StringIdentifiers#translateCaseLimiterToUnderscores(String)} and upper-cased, in order to generate the table name.
 * <p>
 * This annotation only works with {@link com.mc.framework.db.AbstractDomain} derivatives.
 *
 * @see TemporalType
 * @see Column
 */
@Target(value =
{ ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Table
{
    /**
     * The catalog containing the table. SQLIte does not support the notion of a catalog, thus this parameter is ignored.
     */
    public String catalog() default "";

    /**
     * The schema of the table. SQLIte does not support the notion of a schema, thus this parameter is ignored.
     */
    public String schema() default "";

    /**
     * The name of the table. If no table name is given, the name will be generated.
     *
     * @see com.mc.framework.util.StringIdentifiers#translateCaseLimiterToUnderscores(String)
     */
    public String name() default "";

}

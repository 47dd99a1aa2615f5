/*
 * Holds the schema metadata of one domain class: the table name, its columns keyed by column name,
 * and its indexes. The name comes from the Table annotation, or from the simple class name
 * translated and upper-cased when the annotation leaves it empty. Columns are collected by
 * reflection over the class and each superclass up to Object. Database keys its tables by this
 * name and builds its create, index and migration statements from these fields and indexes.
 */
package com.mc.framework.db.metadata;

import com.mc.framework.McApplication;
import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.util.StringIdentifiers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Table
{
    public final String name;

    public final Map<String, Field> fields;

    public final List<Index> indexes;

    public Table(
            com.mc.framework.db.annotations.Table tableAnnotation,
            Class<? extends AbstractDomain> cls)
    {
        if (tableAnnotation.name().equals(""))
        {
            // The text after the last dot is the simple name: com.app.UserAccount gives
            // UserAccount before translation.
            this.name = StringIdentifiers.translateCaseLimiterToUnderscores(cls.getName().substring(cls.getName().lastIndexOf(".")+1)).toUpperCase(Locale.US);
        }
        else
        {
            this.name = tableAnnotation.name().toUpperCase(Locale.US);
        }

        HashMap<String, Field> fields = new HashMap<String, Field>();

        parseClass(cls, fields);

        this.fields = Collections.unmodifiableMap(fields);

        Indexes indexesAnnotation = cls.getAnnotation(Indexes.class);

        if (indexesAnnotation == null)
        {
            // An empty list instead of null lets Database loop over indexes without a null check.
            this.indexes = Collections.unmodifiableList(new ArrayList<Index>());
        }
        else
        {
            this.indexes = Collections.unmodifiableList(Arrays.asList(indexesAnnotation.value()));
        }
    }

    /**
     * Parses the class and its super-classes for columns.
     *
     * @param cls the class-object
     * @param fields the list of fields to append to
     */
    private static void parseClass(Class<?> cls, HashMap<String, Field> fields)
    {
        Method[] methods = cls.getDeclaredMethods();
        for (Method method : methods)
        {
            Column column = method.getAnnotation(Column.class);
            if (column != null)
            {
                Field field = new Field(method, column);
                // With mod-type support on, a column that would be named deleted is stored as
                // mod_type instead.
                if (McApplication.supportsModType && "deleted".equals(field.name))
                {
                    field = new Field(method, "mod_type", column);
                }

                // Subclasses are parsed first, so a superclass getter that maps to the same column
                // name replaces the subclass entry.
                fields.put(field.name, field);
            }
        }

        if (cls.getSuperclass() != Object.class)
        {
            parseClass(cls.getSuperclass(), fields);
        }
    }

    @Override
    public String toString()
    {
        return "Table [name=" + name + ", fields=" + fields + ", indexes="
                + indexes + "]";
    }
}

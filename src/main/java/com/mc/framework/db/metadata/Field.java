/*
 * Describes one mapped column, built from a getter that carries a Column annotation. The
 * constructor resolves the matching setter by name and maps the getter's return type to a
 * Datatype. It takes the temporal type from an optional Temporal annotation, picks the column
 * name, and copies the remaining settings from Column. Database reads name and datatype to build
 * CREATE and ALTER statements.
 */
package com.mc.framework.db.metadata;

import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;
import com.mc.framework.util.StringIdentifiers;

import java.lang.reflect.Method;
import java.util.Locale;

public class Field
{
    public final String name;
    public final Datatype datatype;

    public final boolean nullable;
    public final int length;
    public final int precision;
    public final int scale;
    public final TemporalType temporalType;

    public final Method getter;
    public final Method setter;

    public Field(Method getter,
            com.mc.framework.db.annotations.Column column)
    {
        this(getter, null, column);
    }

    public Field(Method getter, String name,
            com.mc.framework.db.annotations.Column column)
    {
        this.getter = getter;
        this.setter = getSetterByGetter(getter);
        this.datatype = Datatype.getByObjectType(getter.getReturnType());

        Temporal temporal = getter.getAnnotation(Temporal.class);
        if (temporal != null)
        {
            this.temporalType = temporal.value();
        }
        else
        {
            this.temporalType = TemporalType.TIMESTAMP;
        }

        // An explicit name wins over the annotation's name, which wins over a name derived from
        // the getter. Both given names are lower-cased with Locale.US, so the device locale cannot
        // change them.
        if (name != null)
        {
            this.name = name.toLowerCase(Locale.US);
        }
        else if (column.name().equals(""))
        {
            this.name = StringIdentifiers.translateMethodToDBColumn(getter.getName());
        }
        else
        {
            this.name = column.name().toLowerCase(Locale.US);
        }

        this.nullable = column.nullable();
        this.length = column.length();
        this.precision = column.precision();
        this.scale = column.scale();
    }

    private static Method getSetterByGetter(Method getter)
    {
        // Only a leading get or is is replaced: getCreatedAt becomes setCreatedAt and isActive
        // becomes setActive.
        String setterName = getter.getName().replaceAll("^(get|is)", "set");
        Method setter;

        try
        {
            // getMethod finds only public setters, inherited ones included, whose single parameter
            // type is exactly the getter's return type.
            setter = getter.getDeclaringClass().getMethod(setterName,
                    getter.getReturnType());
        }
        catch (Exception e)
        {
            throw new RuntimeException("Setter '" + setterName
                    + "' has not been found in Class: "
                    + getter.getDeclaringClass(), e);
        }
        return setter;
    }

    @Override
    public String toString()
    {
        return "Field [datatype=" + datatype + ", name=" + name
                + ", nullable=" + nullable + ", length=" + length
                + ", precision=" + precision + ", scale=" + scale
                + ", temporalType=" + temporalType + "]";
    }
}

package com.mc.framework.db.metadata;

/**
 * The datatypes a mapped column can have, with the SQLite type of the column and the Java types of the values.
 * <p>
 * Inside this enum the constants hide the java.lang types of the same name, so those are written with their full names.
 */
public enum Datatype
{
    Blob("BLOB", byte[].class),
    Boolean("INTEGER", java.lang.Boolean.class, boolean.class),
    Date("TEXT", java.util.Date.class),
    Double("REAL", java.lang.Double.class, double.class),
    Float("REAL", java.lang.Float.class, float.class),
    Integer("INTEGER", java.lang.Integer.class, int.class),
    Long("INTEGER", java.lang.Long.class, long.class),
    String("TEXT", java.lang.String.class);

    /**
     * The type used in the table creation.
     */
    public final java.lang.String sqliteType;

    /**
     * The Java types mapped to this datatype; the first one is the object type of the values.
     */
    public final Class<?>[] objectTypes;

    private Datatype(java.lang.String sqliteType, Class<?>... objectTypes)
    {
        this.sqliteType = sqliteType;
        this.objectTypes = objectTypes;
    }

    /**
     * Gets the datatype for a Java type; subclasses of java.util.Date are dates too.
     *
     * @param objectType the type of a getter or a field
     * @return the datatype
     * @throws IllegalArgumentException if the type cannot be mapped
     */
    public static Datatype getByObjectType(Class<?> objectType)
    {
        for (Datatype datatype : values())
        {
            for (Class<?> type : datatype.objectTypes)
            {
                if (type.isAssignableFrom(objectType))
                {
                    return datatype;
                }
            }
        }

        throw new IllegalArgumentException("No datatype for the type '" + objectType.getName() + "'.");
    }
}

package com.mc.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mc.framework.McApplication;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.metadata.Field;
import com.mc.framework.db.metadata.Table;
import com.mc.framework.file.FileHelper;
import com.mc.framework.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Database extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "mc.db";

    public static final String DATABASE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Shared by all static helpers; stays null until a Database has been constructed, so calling
     * them earlier throws.
     */
    protected static SQLiteDatabase database  = null;

    private static Map<Class<?>, Table> classTableMapping = null;
    private static Map<String, Table> databaseTables = null;

    /**
     * Creates a new database
     *
     * @param context
     *            the application context
     * @param domainClasses
     *            the domain-classes that will be used to create the schema
     */
    public Database(final Context context, final Collection<Class<? extends AbstractDomain>> domainClasses)
    {
        this(context, domainClasses, McApplication.getPackageInfo().versionCode);
    }

    /**
     * Creates a new database
     *
     * @param context
     *            the application context
     * @param domainClasses
     *            the domain-classes that will be used to create the schema
     * @param version
     *            the database version
     */
    public Database(final Context context, final Collection<Class<? extends AbstractDomain>> domainClasses, int version)
    {
        super(context, DATABASE_NAME, null, version);

        loadMetaDataFromDomainClasses(domainClasses);

        // Opening writable here runs onCreate or onUpgrade, which read databaseTables, so the
        // metadata must be loaded first. The static handle is shared by every instance and
        // replaced by the latest one.
        Database.setDatabase(getWritableDatabase());
    }

    /**
     * calls {@link SQLiteDatabase#rawQuery(String, String[])}
     *
     * @param sql
     *            the sql statement to execute
     * @param selectionArgs
     *            the arguments for the sql statement
     * @return the cursor containing the result
     */
    public static SQLiteCursor rawQuery(String sql, String... selectionArgs)
    {
        return (SQLiteCursor) database.rawQuery(sql, selectionArgs);
    }

    /**
     *
     * @param sql
     *            the sql statement to execute
     * @param selectionArgs
     *            the arguments for the sql statement
     * @return the first value of the first row of the result
     */
    public static String rawQueryFirstValue(String sql, String... selectionArgs)
    {
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        try
        {
            // An empty result gives null; so can a NULL first column.
            if (!cursor.moveToFirst())
            {
                return null;
            }

            return cursor.getString(0);
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Copies the current database content into the target file.
     * <p>
     *
     * @param target
     *            the file that should contain the database backup
     * @return true if the backup has been created, false otherwise
     */
    public static boolean createDatabaseCopy(File target)
    {
        return createDatabaseCopy(target, false);
    }

    /**
     * Copies the current database content into the target file.
     * <p>
     *
     * @param target
     *            the file that should contain the database backup
     * @param crypt
     *            if <code>true</code> the backup will be encrypted
     * @return true if the backup has been created, false otherwise
     */
    public static boolean createDatabaseCopy(File target, boolean crypt)
    {
        try
        {
            File source = new File(database.getPath());

            // The old target is deleted only when a source exists. Otherwise the method returns
            // true without copying, and a stale target stays in place.
            if (target.exists() && source.exists() && !target.delete())
            {
                Logger.error("framework.db.Database", "Database Backup failed. Target file exists and could not be deleted.");
                return false;
            }

            if (source.exists())
            {
                if (crypt)
                {
                    FileHelper.encrypt(source, target);
                }
                else
                {
                    FileHelper.copyFile(source, target);
                }
            }
        }
        catch (IOException e)
        {
            Logger.error("framework.db.Database", "Database Backup failed.", e);
            return false;
        }

        return true;
    }

    /**
     * Extracts the {@link Table} and {@link Field} metadata from the given domain-classes.
     *
     * @param domainClasses
     *            the domain-classes to extract
     */
    protected static void loadMetaDataFromDomainClasses(Collection<Class<? extends AbstractDomain>> domainClasses)
    {
        Map<String, Table> databaseTables = new HashMap<String, Table>();
        Map<Class<?>, Table> classesToTables = new HashMap<Class<?>, Table>();

        for (Class<? extends AbstractDomain> clazz : domainClasses)
        {
            com.mc.framework.db.annotations.Table tableAnnotation = clazz.getAnnotation(com.mc.framework.db.annotations.Table.class);

            // Classes without @Table are skipped silently and get no table.
            if (tableAnnotation == null)
            {
                continue;
            }

            Table table = new Table(tableAnnotation, clazz);

            // Two classes that resolve to the same table name overwrite each other here, and the
            // last one in iteration order wins.
            databaseTables.put(table.name, table);
            classesToTables.put(clazz, table);
        }

        Database.classTableMapping = Collections.unmodifiableMap(classesToTables);
        Database.databaseTables = Collections.unmodifiableMap(databaseTables);
    }

    /**
     * Will completely drop all tables and recreate them, according to the metadata information.
     */
    public static void recreateDatabase()
    {
        // Drop and create run in one transaction, so a failure rolls back to the old schema
        // instead of leaving it half built.
        database.beginTransaction();
        try
        {
            // Lists every table in the file, including ones no domain class maps, so all of them
            // are dropped.
            Cursor c = database.rawQuery("SELECT tbl_name TABLE_NAME  FROM sqlite_master " + "WHERE type = 'table' ", null);

            c.moveToFirst();
            while (!c.isAfterLast())
            {
                // the following table exists always: android_metadata. Cannot be created again.
                if (!c.getString(0).equals("android_metadata"))
                {
                    database.execSQL("DROP TABLE " + c.getString(0));
                }
                c.moveToNext();
            }
            c.close();

            for (Table t : databaseTables.values())
            {
                database.execSQL(generateTableCreateStatement(t));
                for (Index index : t.indexes)
                {
                    database.execSQL(generateIndexStatement(t, index));
                }
            }

            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        for (Table t : databaseTables.values())
        {
            db.execSQL(generateTableCreateStatement(t));
            for (Index index : t.indexes)
            {
                db.execSQL(generateIndexStatement(t, index));
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        List<String> existingTables = new ArrayList<String>();
        // Collect all table names
        Cursor c = db.rawQuery("SELECT tbl_name TABLE_NAME  FROM sqlite_master  WHERE type = 'table' ", null);

        c.moveToFirst();
        while (!c.isAfterLast())
        {
            existingTables.add(c.getString(0));
            c.moveToNext();
        }
        c.close();

        // Each mapped table is handled in one of three ways: created if missing, rebuilt if it
        // holds columns with no matching field, or extended with ADD COLUMN if it only lacks
        // fields.
        for (Table t : databaseTables.values())
        {
            if (!existingTables.contains(t.name))
            {
                db.execSQL(generateTableCreateStatement(t));
            }
            else
            {
                // The query is run only to read the column names; no rows are fetched.
                c = db.rawQuery("select * from " + t.name, null);
                List<String> columnNames = Arrays.asList(c.getColumnNames());
                c.close();

                boolean tableUpdateRequired = false;
                for (Field f : t.fields.values())
                {
                    if (!columnNames.contains(f.name))
                    {
                        tableUpdateRequired = true;
                        break;
                    }
                }

                boolean bulkUpdate = false;
                for (String columnName : columnNames)
                {
                    if (!t.fields.containsKey(columnName))
                    {
                        bulkUpdate = true;
                        break;
                    }
                }

                // ALTER TABLE in SQLite cannot drop a column, so extra columns force the copy into
                // a new table through recreateTable.
                if (bulkUpdate)
                {
                    recreateTable(db, t, columnNames);
                }
                else if (tableUpdateRequired)
                {
                    for (Field f : t.fields.values())
                    {
                        if (!columnNames.contains(f.name))
                        {
                            db.execSQL("ALTER TABLE " + t.name + " ADD COLUMN " + f.name + " " + f.datatype.sqliteType);
                        }
                    }
                }
            }
        }

        // Drops and index updates run after every table exists, so indexes on new or rebuilt
        // tables find their columns.
        dropOldTables(db);
        updateIndexes(db);
    }

    /**
     * Checks for new indices, and for indices that need to be updated (i.e. 'dropped' and 'recreated').
     *
     * @param db
     *            the database to operate on
     */
    private void updateIndexes(SQLiteDatabase db)
    {
        Map<String, String> currentIndices = new HashMap<String, String>();
        Cursor c = db.rawQuery("SELECT name, sql " + " FROM sqlite_master" + " WHERE type = 'index'", null);

        c.moveToFirst();
        while (!c.isAfterLast())
        {
            currentIndices.put(c.getString(0), c.getString(1));
            c.moveToNext();
        }
        c.close();

        for (Table t : databaseTables.values())
        {
            for (Index requiredIndex : t.indexes)
            {
                String currentIndex = currentIndices.get(requiredIndex.name());
                String requiredSql = generateIndexStatement(t, requiredIndex);

                // The comparison is against the text stored in sqlite_master, so it only matches
                // when generateIndexStatement produces exactly the stored string. Any other
                // difference in formatting causes a drop and recreate.
                if (currentIndex == null)
                {
                    db.execSQL(requiredSql);
                }
                else if (!currentIndex.equals(requiredSql))
                {
                    db.execSQL("DROP INDEX " + requiredIndex.name());
                    db.execSQL(requiredSql);
                }

                // Whatever is left after this loop has no declaring annotation and is dropped
                // below. Automatic indexes SQLite makes for UNIQUE constraints would also appear
                // here.
                currentIndices.remove(requiredIndex.name());
            }
        }

        for (String deprecateIndex : currentIndices.keySet())
        {
            db.execSQL("DROP INDEX " + deprecateIndex);
        }
    }

    /**
     * Bulk update, when the existing table contains columns that are not in the metadata.
     * <p>
     * <b>This method will modify the content of the current table.</b>
     *
     * @param db
     *            the database
     * @param tableMetadata
     *            the table metadata object
     * @param targetColumns
     *            the target columns to use
     */
    private static void recreateTable(SQLiteDatabase db, Table tableMetadata, List<String> targetColumns)
    {
        // The timestamp suffix gives the old data a name that should not clash with an existing
        // table, for example USER_1700000000000.
        String newTableName = tableMetadata.name + "_" + System.currentTimeMillis();

        db.execSQL("ALTER TABLE " + tableMetadata.name + " RENAME TO " + newTableName);
        db.execSQL(generateTableCreateStatement(tableMetadata));

        StringBuilder inserts = new StringBuilder("INSERT INTO ");
        inserts.append(tableMetadata.name);
        inserts.append(" ( id ");

        // The id column is always copied, so row ids survive the rebuild.
        StringBuilder selects = new StringBuilder("id");

        for (Field f : tableMetadata.fields.values())
        {
            if ("id".equals(f.name))
            {
                continue;
            }

            inserts.append(", ");
            inserts.append(f.name);

            if (targetColumns.contains(f.name))
            {
                selects.append(", ");
                selects.append(f.name);
            }
            else
            {
                // Fields with no old column are filled with null. Old columns with no field are
                // not selected, and their data is lost.
                selects.append(", null");
            }

        }

        String recopy = inserts.append(") SELECT ").append(selects).append(" FROM ").append(newTableName).toString();

        db.execSQL(recopy);
        db.execSQL("DROP TABLE " + newTableName);
    }

    /**
     * Drops all tables that are not mentioned in the metadata.
     * <p>
     * <b>Warning:</b> This will result in <b>data loss</b>.
     *
     * @param db
     *            the database
     */
    private static void dropOldTables(SQLiteDatabase db)
    {
        Cursor c = db.rawQuery("SELECT tbl_name TABLE_NAME  FROM sqlite_master  WHERE type = 'table' ", null);

        c.moveToFirst();
        while (!c.isAfterLast())
        {
            // Any table no domain class maps is dropped, including ones created outside this
            // framework.
            if (!c.getString(0).equals("android_metadata") && !databaseTables.containsKey(c.getString(0)))
            {
                db.execSQL("DROP TABLE " + c.getString(0));
            }
            c.moveToNext();
        }
        c.close();

    }

    /**
     * generates the table creation statement for the given table
     *
     * @param t
     *            the table metadata
     * @return the generated sql statement
     */
    private static String generateTableCreateStatement(Table t)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE   TABLE ").append(t.name).append(" ");
        // Every table gets an integer primary key id. A field named id is skipped below so the
        // column is not declared twice.
        sb.append("( id INTEGER PRIMARY KEY");

        for (Field f : t.fields.values())
        {
            if ("id".equals(f.name))
            {
                continue;
            }

            sb.append(",");
            sb.append(f.name).append(" ");
            sb.append(f.datatype.sqliteType).append("\n");
        }

        sb.append(");");

        return sb.toString();
    }

    /**
     * generates the create index statement
     *
     * @param t
     *            the corresponding table
     * @param index
     *            the index
     * @return the generated statement
     */
    private static String generateIndexStatement(Table t, Index index)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE INDEX ");
        sb.append(index.name());
        sb.append(" ON ");
        sb.append(t.name);
        sb.append(" ( ");

        for (String column : index.columns())
        {
            sb.append(column);
            sb.append(",");
        }

        // Removes the trailing comma. An empty columns() would delete the opening parenthesis
        // instead and produce invalid SQL.
        sb.deleteCharAt(sb.length()-1);

        sb.append(" )");

        return sb.toString();
    }

    public static Map<Class<?>, Table> getClassToTableMapping()
    {
        return classTableMapping;
    }

    public static SQLiteDatabase getDatabase()
    {
        return database;
    }

    public static Map<String, Table> getTables()
    {
        return databaseTables;
    }

    protected static void setDatabase(SQLiteDatabase database)
    {
        Database.database = database;
    }
}

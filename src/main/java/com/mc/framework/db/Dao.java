package com.mc.framework.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.mc.framework.I18N;
import com.mc.framework.McApplication;
import com.mc.framework.date.DateUtils;
import com.mc.framework.db.annotations.TemporalType;
import com.mc.framework.db.metadata.Datatype;
import com.mc.framework.db.metadata.Table;
import com.mc.framework.util.StringIdentifiers;
import com.mc.framework.validation.ValidationException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class Dao
{
	/**
	 * This is a one-entry cache used only by readContainerObject(Class, Cursor). It is keyed by
	 * class and cursor, so column positions are worked out once per cursor.
	 */
	protected static HashMap<Field, Integer> lastColumnMapping;
	protected static Class<?> lastColumnMappingClass;
	protected static Cursor lastColumnMappingCursor;
	protected static long lastTimestamp = System.currentTimeMillis();
	
	/**
	 * Generates a Unique ID
	 */
	public synchronized static long getUniqueId()
	{
		long nanos = System.currentTimeMillis();
		// Ids stay strictly increasing within this process even when the clock stands still or
		// goes back. Two calls in the same millisecond get, for example, 1700000000000 and
		// 1700000000001. Later ids then run ahead of the clock until it catches up.
		nanos = nanos > lastTimestamp ? nanos: lastTimestamp + 1;
		lastTimestamp = nanos;

		// The suffix comes from McApplication and is appended after the millisecond value. Only
		// the last 16 characters are kept, so the result stays a decimal string that Long.valueOf
		// can parse. For example, 1700000000000 with suffix "123" gives "1700000000000123", which
		// is 16 characters and is kept whole. A longer suffix pushes leading millisecond digits
		// out of the id.
		String idKey = nanos + McApplication.getIdGenerationSuffix();
		idKey = idKey.substring(Math.max(0, idKey.length() - 16));

		return Long.valueOf(idKey);
	}

	/**
	 * Gets a single DomainObject by Id of the specified DomainObject Class. If the DomainObject is not found, null will returned.
	 * 
	 * @param id       The Id of the required DomainObject.
	 * @param clazz    The specific DomainObject Class.
	 * @return         The DomainObject or null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractDomain> T read(long id, Class<T> clazz)
	{
		Cursor cursor = null;

		try
		{
			Table table = Database.getClassToTableMapping().get(clazz);
			cursor = Database.getDatabase().rawQuery("SELECT * FROM " + table.name + " WHERE id = ?", new String[] { id + "" });
	
			if (cursor.moveToFirst())
			{
				return readObject(clazz, cursor, null);
			}
	
			return null;
		}
		catch (Exception e)
		{
			throw new RuntimeException("Error while getting Domain Object", e);
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				// Errors while closing are swallowed so they cannot hide the result or the
				// original exception.
				try { cursor.close(); } catch (Throwable t) { }
			}
		}
	}

	/**
	 * Gets all DomainObjects of the specified DomainObject Class.
	 * 
	 * @param clazz    The specific DomainObjects Class to get.
	 * @return         List of DomainObjects.
	 */
	public static <T extends AbstractDomain> List<T> readAll(Class<T> clazz)
	{
		Cursor cursor = null;

		try
		{
			Table table = Database.getClassToTableMapping().get(clazz);
			cursor = Database.getDatabase().rawQuery("SELECT * FROM " + table.name, new String[0]);
	
			return readObjects(clazz, cursor, null);
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				try { cursor.close(); } catch (Throwable t) { }
			}
		}
	}

	/**
	 * Inflates a DomainObject of the specified Class from the Cursor. The Cursor must be at Position of the record.
	 * This method does not call Cursor.next().
	 * 
	 * @param clazz         The specific DomainObject Class.
	 * @param cursor        The DB Cursor.
	 * @param columnPrefix  The column Prefix to consider.
	 * @return              The DomainObject.
	 */
	public static <T extends AbstractDomain> T readObject(Class<T> clazz, Cursor cursor, String columnPrefix)
	{
		// Get some Variables
		columnPrefix = (columnPrefix == null) ? "": columnPrefix;
		Table table = Database.getClassToTableMapping().get(clazz);

		if (table == null)
		{
			throw new RuntimeException("The given DomainObject class '" + clazz + "' is not mapped to an Database Table.");
		}

		// Ensure Cursor on correct Position
		if (cursor.isBeforeFirst() && !cursor.moveToFirst() || cursor.isAfterLast())
		{
			return null;
		}

		T object;

		try
		{
			object = clazz.newInstance();
		}
		catch (Exception e)
		{
			throw new RuntimeException("The given DomainObject class '" + clazz + "' could not be instanciated ", e);
		}

		// Map the needed fields
		HashMap<com.mc.framework.db.metadata.Field, Integer> mapping = new HashMap<com.mc.framework.db.metadata.Field, Integer>();
		int colPos = 0;

		for (com.mc.framework.db.metadata.Field field : table.fields.values())
		{
			// Each mapped column is looked up as prefix plus field name. Columns absent from the
			// query are skipped, and those setters are never called.
			colPos = cursor.getColumnIndex(columnPrefix + field.name);

			if (colPos == -1)
			{
				continue;
			}

			mapping.put(field, colPos);
		}

		// Now inflate the Domain Object
		inflateDomainObject(object, mapping, cursor, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US));

		return object;
	}

	/**
	 * Gets a List of DomainObjects of the specified DomainObject Class under the Supply of the
	 * SQL Condition. If no DomainObject is found, an empty List will returned.
	 * The SQL Condition must return Data with Alias fieldnames of the columns like metioned in the
	 * DomainObject.
	 * 
	 * @param clazz             The specific DomainObject Class.
	 * @param sqlCondition      SQL Condition including Parameter symbols ("?").
	 * @param parameter         The parameters for the Parameter symbols in the sqlCondition.
	 * @return                  The List of DomainObjects.
	 */
	public static <T extends AbstractDomain> List<T> readObjects(Class<T> clazz, String sqlCondition, String... parameter)
	{
		Cursor cursor = null;

		try
		{
			cursor = Database.rawQuery(sqlCondition, parameter);
	
			// Ensure the Cursor is on the first Position
			cursor.moveToFirst();
	
			// Inflate the DomainObjects
			return readObjects(clazz, cursor, null);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Gets a single DomainObject of the specified DomainObject Class under the Supply of the
	 * SQL Condition. If the DomainObject is not found, null will returned.
	 * The SQL Condition must return Data with Alias fieldnames of the columns like metioned in the
	 * DomainObject.
	 * 
	 * @param clazz             The specific DomainObject Class.
	 * @param sqlCondition      SQL Condition including Parameter symbols ("?").
	 * @param parameter         The parameters for the Parameter symbols in the sqlCondition.
	 * @return                  The DomainObject or null.
	 */
	public static <T extends AbstractDomain> T readObject(Class<T> clazz, String sqlCondition, String... parameter)
	{
		Cursor cursor = null;

		try
		{
			cursor = Database.rawQuery(sqlCondition, parameter);
	
			// Ensure the Cursor is on the first Position
			cursor.moveToFirst();
	
			// Inflate the DomainObject
			return readObject(clazz, cursor, null);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Inflates DomainObjects of the specified Class from the Cursor, starting at its current Position
	 * and moving on until the Cursor is after the last record.
	 * 
	 * @param clazz         The specific DomainObject Class.
	 * @param cursor        The DB Cursor.
	 * @param columnPrefix  The column Prefix to consider.
	 * @return              The List of DomainObjects.
	 */
	public static <T extends AbstractDomain> List<T> readObjects(Class<T> clazz, Cursor cursor, String columnPrefix)
	{
		// Get some Variables
		columnPrefix = (columnPrefix == null) ? "": columnPrefix;
		Table table = Database.getClassToTableMapping().get(clazz);

		if (table == null)
		{
			throw new RuntimeException("The given DomainObject class '" + clazz + "' is not mapped to an Database Table.");
		}

		ArrayList<T> result = new ArrayList<T>();

		// Ensure Cursor on correct Position
		if (cursor.isBeforeFirst())
		{
			cursor.moveToFirst();
		}

		if (cursor.isAfterLast())
		{
			return result;
		}

		T object;

		// Map the needed fields
		HashMap<com.mc.framework.db.metadata.Field, Integer> mapping = new HashMap<com.mc.framework.db.metadata.Field, Integer>();
		int colPos = 0;

		for (com.mc.framework.db.metadata.Field field : table.fields.values())
		{
			colPos = cursor.getColumnIndex(columnPrefix + field.name);

			if (colPos == -1)
			{
				continue;
			}

			mapping.put(field, colPos);
		}

		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		// Now inflate the Domain Objects
		while (!cursor.isAfterLast())
		{
			try
			{
				object = clazz.newInstance();
			}
			catch (Exception e)
			{
				throw new RuntimeException("The given DomainObject class '" + clazz + "' could not be instanciated ", e);
			}

			inflateDomainObject(object, mapping, cursor, formater);
			result.add(object);
			cursor.moveToNext();
		}

		return result;
	}

	/**
	 * Gets a List of ContainerObjects of the specified ContainerObject Class under the Supply of the
	 * SQL Condition. If no ContainerObject is found, an empty List will returned.
	 * The SQL Condition must return Data with Alias fieldnames of the columns like metioned in the
	 * ContainerObject.
	 * 
	 * @param clazz        The specific ContainerObject Class.
	 * @param sqlCondition      SQL Condition including Parameter symbols ("?").
	 * @param parameter         The parameters for the Parameter symbols in the sqlCondition.
	 * @return             List of ContainerObjects.
	 */
	public static <T> List<T> readContainerObjects(Class<T> clazz, String sqlCondition, String... parameter)
	{
		Cursor cursor = null;

		try
		{
			cursor = Database.rawQuery(sqlCondition, parameter);
	
			// Ensure the Cursor is on the first Position
			cursor.moveToFirst();
	
			// Inflate the DomainObjects
			return readContainerObjects(clazz, cursor);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Inflates ContainerObjects of the specified Class from the Cursor, starting at its current Position
	 * and moving on until the Cursor is after the last record.
	 * 
	 * @param clazz    The specific ContainerObject Class.
	 * @param cursor   The DB Cursor.
	 * @return         List of ContainerObjects.
	 */
	public static <T> List<T> readContainerObjects(Class<T> clazz, Cursor cursor)
	{
		ArrayList<T> result = new ArrayList<T>();

		// Ensure Cursor on correct Position
		if (cursor.isBeforeFirst())
		{
			cursor.moveToFirst();
		}

		if (cursor.isAfterLast())
		{
			return result;
		}

		T object;

		// Map the needed fields
		HashMap<Field, Integer> mapping = createColumnContainerMapping(clazz, cursor);

		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		// Now inflate the Domain Objects
		while (!cursor.isAfterLast())
		{
			try
			{
				object = clazz.newInstance();
			}
			catch (Exception e)
			{
				throw new RuntimeException("The given DomainObject class '" + clazz + "' could not be instanciated ", e);
			}

			inflateContainerObject(object, mapping, cursor, formater);
			result.add(object);
			cursor.moveToNext();
		}

		return result;
	}

	/**
	 * Inflates a ContainerObject of the specified Class from the current Position of the Cursor. 
	 * This method does not call Cursor.next().
	 * 
	 * @param clazz    The specific ContainerObject Class.
	 * @param cursor   The DB Cursor.
	 * @return         The ContainerObject.
	 */
	public static <T> T readContainerObject(Class<T> clazz, Cursor cursor)
	{
		if (cursor.isAfterLast())
		{
			return null;
		}

		// Map the needed fields
		HashMap<Field, Integer> mapping;

		// A cached mapping is reused only for the cursor it was made from, since queries for the
		// same class may differ in their columns.
		if (clazz == lastColumnMappingClass && cursor == lastColumnMappingCursor)
		{
			mapping = lastColumnMapping;
		}
		else
		{
			mapping = createColumnContainerMapping(clazz, cursor);

			lastColumnMapping = mapping;
			lastColumnMappingClass = clazz;
			lastColumnMappingCursor = cursor;
		}

		T object;
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		try
		{
			object = clazz.newInstance();
		}
		catch (Exception e)
		{
			throw new RuntimeException("The given DomainObject class '" + clazz + "' could not be instanciated ", e);
		}

		inflateContainerObject(object, mapping, cursor, formater);

		return object;
	}

	public static <T> HashMap<Field, Integer> createColumnContainerMapping(Class<T> clazz, Cursor cursor)
	{
		int colPos = 0;
		HashMap<Field, Integer> mapping = new HashMap<Field, Integer>();
		String colName;
		String fieldName;

		String[] colNames = cursor.getColumnNames();

		for (int i = 0; i < colNames.length; i++)
		{
			// Column names are lowercased and anything up to and including the first dot is
			// dropped. For example, "T.MOD_USER" is matched as "mod_user", so a table-qualified
			// alias still maps.
			colName = colNames[i].toLowerCase(Locale.US);
			colPos = colName.indexOf(".");

			if (colPos != -1)
			{
				colPos ++;
				colName = colName.substring(colPos, colName.length());
			}

			colNames[i] = colName;
		}

		for (Field field : clazz.getDeclaredFields())
		{
			// Java field names are lowercased and then translated to the column naming used by the
			// query. Fields with no matching column are left untouched on the new object.
			fieldName = StringIdentifiers.translateAttributeToDBColumn(field.getName().toLowerCase(Locale.US));

			colPos = -1;

			for (int i = 0; i < colNames.length; i++)
			{
				if (fieldName.equals(colNames[i]))
				{
					colPos = i;
					break;
				}
			}

			if (colPos == -1)
			{
				continue;
			}
			else
			{
				// Fields may be private. Access is opened here once, so inflateContainerObject can
				// set them directly.
				field.setAccessible(true);
				mapping.put(field, colPos);
			}
		}

		return mapping;
	}

	/**
	 * Inflate the ContainerObject from the Cursor at it's current Position.
	 * Inflation is done by the given mapping.
	 * 
	 * @param domainObject    The ContainerObject to inflate.
	 * @param mapping         The Mapping of Values to inflate.
	 * @param cursor          The Cursor as Source.
	 * @param formater        The DateFormat to parse DateValues from the Cursor.
	 */
	public static void inflateContainerObject(Object domainObject, Map<Field, Integer> mapping, Cursor cursor, SimpleDateFormat formater)
	{
		for (Entry<Field, Integer> entry : mapping.entrySet())
		{
			// A SQL NULL leaves the field's default value, so primitive fields keep 0 or false.
			if (cursor.isNull(entry.getValue()))
			{
				continue;
			}

			try
			{
				// Get and Convert the Value
				switch (Datatype.getByObjectType(entry.getKey().getType()))
				{
				case Blob:
					entry.getKey().set(domainObject, cursor.getBlob(entry.getValue()));
					break;

				case Boolean:
					boolean boolVal;
					boolVal = (cursor.getInt(entry.getValue()) == 1);

					entry.getKey().set(domainObject, boolVal);
					break;

				case Date:
					String date = cursor.getString(entry.getValue());

					// A 10-character value is taken as a date-only "yyyy-MM-dd" and padded to
					// midnight so the full timestamp pattern can parse it. Any other length must
					// already match "yyyy-MM-dd HH:mm:ss", or a ParseException is rethrown.
					if (date.length() == 10)
					{
						date += " 00:00:00";
					}

					entry.getKey().set(domainObject, formater.parse(date));
					break;

				case Double:
					entry.getKey().set(domainObject, cursor.getDouble(entry.getValue()));
					break;

				case Float:
					entry.getKey().set(domainObject, cursor.getFloat(entry.getValue()));
					break;

				case Integer:
					entry.getKey().set(domainObject, cursor.getInt(entry.getValue()));
					break;

				case Long:
					entry.getKey().set(domainObject, cursor.getLong(entry.getValue()));
					break;

				case String:
					entry.getKey().set(domainObject, cursor.getString(entry.getValue()));
					break;

				default:
					entry.getKey().set(domainObject, cursor.getString(entry.getValue()));
					break;
				}
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException("Error while inflating domain object, setter could not be called.", e);
			}
			catch (ParseException e)
			{
				throw new RuntimeException("Error while inflating domain object, invalid date stored in database.", e);
			}
		}
	}

	/**
	 * Gets a single Value as String for the given ValueSelect.
	 * 
	 * @param valueSelect       A Value Select SQL statement.
	 * @param parameter         The parameters for the Parameter symbols in the sqlCondition.
	 * @return                  The Value as String or null.
	 */
	public static String readValueString(String valueSelect, String... parameter)
	{
		Cursor cursor = Database.rawQuery(valueSelect, parameter);

		try
		{
			// An empty result gives null. A SQL NULL in the first row gives whatever
			// Cursor.getString returns for it.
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
	 * Gets a single Value as Long for the given ValueSelect.
	 * 
	 * @param valueSelect       A Value Select SQL statement.
	 * @param parameter         The parameters for the Parameter symbols in the sqlCondition.
	 * @return                  The Value as Long or null.
	 */
	public static Long readValueLong(String valueSelect, String... parameter)
	{
		Cursor cursor = Database.rawQuery(valueSelect, parameter);

		try
		{
			if (!cursor.moveToFirst())
			{
				return null;
			}
	
			// Checking isNull first keeps a SQL NULL from being reported as 0 by getLong.
			if (cursor.isNull(0))
			{
				return null;
			}
	
			return cursor.getLong(0);
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Updates the common fields of the Domain object.
	 * 
	 * @param object    The Domain object to update
	 */
	public static void updateCommonFields(AbstractDomain object)
	{
		object.setModUser(McApplication.getLoginUser());
		object.setModStamp(McApplication.getModStamp());

		if (object.getId() == 0)
		{
			object.setId(getUniqueId());
		}
	}

	/**
	 * Insert a new Record or Updating an existing Record with the Data of the given DomainObject.
	 * 
	 * @param object    The DomainObject
	 * @return          The Id of the saved object.
	 */
	@SuppressWarnings("deprecation") 
	public static long save(AbstractDomain object)
	{
		// Validate the DomainObject
		object.validateDomain();

		Date date;
		Object dbValue;
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Table table = Database.getClassToTableMapping().get(object.getClass());
		// This runs after validateDomain, so an object with id 0 receives its generated id before
		// the values are collected. The id getter then returns that new id.
		updateCommonFields(object);		

		ContentValues values = new ContentValues();

		for (com.mc.framework.db.metadata.Field field : table.fields.values())
		{
			try
			{
				// Check Validity
				dbValue = field.getter.invoke(object);

				if (dbValue == null)
				{
					// A null in a non-nullable field aborts the whole save, and nothing is
					// written. The ValidationException is wrapped in the RuntimeException below.
					if (field.nullable)
					{
						values.putNull(field.name);
					}
					else
					{
						throw new ValidationException(I18N.get(I18N.I18nKey.not_all_fields_filled));
					}

					continue;
				}

				// Get and Convert the Value
				switch (field.datatype)
				{
				case Blob:
					values.put(field.name, (byte[]) dbValue);
					break;

				case Boolean:
					if (McApplication.supportsModType && ("mod_type".equals(field.name)))
					{
						// When mod types are supported, a boolean mod_type is stored as -1 for
						// true and 0 for false. inflateDomainObject reads it back with the same -1
						// rule, so the two places must change together.
						values.put("mod_type", (((Boolean) dbValue) ? -1: 0));
					}
					else
					{
						values.put(field.name, ((Boolean) dbValue));
					}
					break;

				case Date:
					// Every temporal type is written with the same full "yyyy-MM-dd HH:mm:ss"
					// pattern. DATE has its time part truncated and TIME has its date part
					// truncated first, so reads need no type-specific parsing.
					if (field.temporalType == TemporalType.TIMESTAMP)
					{
						values.put(field.name, formater.format((Date) dbValue));
					}
					else if (field.temporalType == TemporalType.DATE)
					{
						date = (Date) dbValue;
						date = DateUtils.truncateTime(date);

						values.put(field.name, formater.format(date));
					}
					else if (field.temporalType == TemporalType.TIME)
					{
						date = (Date) dbValue;
						date = DateUtils.truncateDate(date);

						values.put(field.name, formater.format(date));
					}
					else
					{
						throw new RuntimeException("Illegal Temporal Type.");
					}
					break;

				case Double:
					values.put(field.name, ((Number) dbValue).doubleValue());
					break;

				case Float:
					values.put(field.name, ((Number) dbValue).floatValue());
					break;

				case Integer:
					values.put(field.name, ((Number) dbValue).intValue());
					break;

				case Long:
					values.put(field.name, ((Number) dbValue).longValue());
					break;

				case String:
					values.put(field.name, ((String) dbValue));
					break;

				default:
					values.put(field.name, dbValue.toString());
					break;
				}

			}
			catch (Exception e)
			{
				throw new RuntimeException("Error while saving Domain Object", e);
			}
		}

		// Create or Update the Data to the Database
		if (Database.getDatabase().replaceOrThrow(table.name, "", values) == -1)
		{
			throw new RuntimeException("Error while saving Domain Object");
		}

		// The id comes from the written values, which is the id the object holds after
		// updateCommonFields.
		return values.getAsLong("id");
	}

	/**
	 * Deletes the DomainObject
	 * 
	 * @param object    The DomainObject to delete
	 * @return          The Id of the deleted object.
	 */
	public static long delete(AbstractDomain object)
	{
		// This is a soft delete. The row stays and is saved again with its deleted flag set,
		// together with fresh mod user and stamp.
		object.setDeleted(true);
		return save(object);
	}

	/**
	 * Deletes the Domain Object for the given Class with the given id.
	 * 
	 * @param id        The Id to delete
	 * @param clazz     The Domain Object class.
	 */
	public static void delete(long id, Class<? extends AbstractDomain> clazz)
	{
		Table table = Database.getClassToTableMapping().get(clazz);

		ContentValues cv = new ContentValues();
		cv.put("mod_user", McApplication.getLoginUser());
		cv.put("mod_stamp", McApplication.getModStamp());

		// Deletion marks the row instead of removing it. With mod types it sets mod_type to -1,
		// the same value save uses for a true mod_type. Otherwise it sets deleted to 1.
		if (McApplication.supportsModType)
		{
			cv.put("mod_type", -1);
		}
		else
		{
			cv.put("deleted", 1);
		}

		Database.getDatabase().update(table.name, cv, " id = ?", new String[] { id + "" });
	}

	/**
	 * Inflate the DomainObject at it's current Position.
	 * 
	 * @param domainObject    The DomainObjet to inflate.
	 * @param mapping         The Mapping of Values to inflate.
	 * @param cursor          The Cursor as Source.
	 * @param formater        The DateFormat to parse DateValues from the Cursor.
	 */
	protected static void inflateDomainObject(Object domainObject, Map<com.mc.framework.db.metadata.Field, Integer> mapping,
	                                          Cursor cursor, SimpleDateFormat formater)
	{
		for (Entry<com.mc.framework.db.metadata.Field, Integer> entry : mapping.entrySet())
		{
			// A SQL NULL leaves the object's default value in place. The setter is not called with
			// null.
			if (cursor.isNull(entry.getValue()))
			{
				continue;
			}

			try
			{
				// Get and Convert the Value
				switch (entry.getKey().datatype)
				{
				case Blob:
					entry.getKey().setter.invoke(domainObject, cursor.getBlob(entry.getValue()));
					break;

				case Boolean:
					boolean boolVal;

					if (McApplication.supportsModType && ("mod_type".equals(entry.getKey().name)))
					{
						// This mirrors save, where mod_type true is written as -1. Any other
						// value, including 1, reads as false here.
						boolVal = (cursor.getInt(entry.getValue()) == -1);
					}
					else
					{
						// Ordinary booleans are true only for exactly 1, matching what
						// ContentValues stores for true.
						boolVal = (cursor.getInt(entry.getValue()) == 1);
					}

					entry.getKey().setter.invoke(domainObject, boolVal);
					break;

				case Date:
					String date = cursor.getString(entry.getValue());

					// Date-only strings such as "2000-01-31" become "2000-01-31 00:00:00" before
					// parsing with the timestamp pattern.
					if (date.length() == 10)
					{
						date += " 00:00:00";
					}

					entry.getKey().setter.invoke(domainObject, formater.parse(date));
					break;

				case Double:
					entry.getKey().setter.invoke(domainObject, cursor.getDouble(entry.getValue()));
					break;

				case Float:
					entry.getKey().setter.invoke(domainObject, cursor.getFloat(entry.getValue()));
					break;

				case Integer:
					entry.getKey().setter.invoke(domainObject, cursor.getInt(entry.getValue()));
					break;

				case Long:
					entry.getKey().setter.invoke(domainObject, cursor.getLong(entry.getValue()));
					break;

				case String:
					entry.getKey().setter.invoke(domainObject, cursor.getString(entry.getValue()));
					break;

				default:
					entry.getKey().setter.invoke(domainObject, cursor.getString(entry.getValue()));
					break;
				}
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException("Error while inflating domain object, setter could not be called.", e);
			}
			catch (InvocationTargetException e)
			{
				throw new RuntimeException("Error while inflating domain object, setter throws an exception.", e);
			}
			catch (ParseException e)
			{
				throw new RuntimeException("Error while inflating domain object, invalid date stored in database.", e);
			}
		}
	}

	/**
	 * Updates the common fields of the record update.
	 * 
	 * @param values    The record to update
	 */
	public static void updateCommonFields(ContentValues values)
	{
		values.put("mod_user", McApplication.getLoginUser());
		values.put("mod_stamp", McApplication.getModStamp());

		// Defaults are added only for new records, that is, values without an id. An update keeps
		// whatever mod_type or deleted it carries.
		if (!values.containsKey("id"))
		{
			values.put("id", getUniqueId());

			if (McApplication.supportsModType)
			{
				if (!values.containsKey("mod_type"))
				{
					values.put("mod_type", 0);
				}
			}
			else
			{
				if (!values.containsKey("deleted"))
				{
					values.put("deleted", 0);
				}
			}
		}
	}

	/**
	 * Insert a new Record or Updating an existing Record with the given values.
	 * 
	 * @param table     The Name of the table where the record should be saved.
	 * @param values    The record to save
	 * @return          The Id of the saved object.
	 */
	public static long save(String table, ContentValues values)
	{
		updateCommonFields(values);

		// Create or Update the Data to the Database
		Database.getDatabase().replaceOrThrow(table, "", values);

		return values.getAsLong("id");
	}

	/**
	 * Updating an existing Record with the given values.
	 * 
	 * @param table     The Name of the table where the record should be updated.
	 * @param values    The record to save
	 */
	public static void update(String table, ContentValues values)
	{
		// This adds an id when none is present, so the check below is reached with an id already
		// set.
		updateCommonFields(values);

		if (!values.containsKey("id"))
		{
			throw new IllegalArgumentException("Could not Update Recordset without an id.");
		}
		else
		{
			Database.getDatabase().update(table, values, "id = " + values.get("id").toString(), null);
		}
	}
}

package com.mc.framework.validation;

import com.mc.framework.I18N;
import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.Database;
import com.mc.framework.db.metadata.Field;

public class ValidationUtil
{
	/**
	 * The background resource that marks a view holding an invalid value; set by the application at start.
	 */
	private static int validationErrorBackgroundResourceId;

	public static void setValidationErrorBackgroundResourceId(int resourceId)
	{
		validationErrorBackgroundResourceId = resourceId;
	}

	/**
	 * Checks the values of the mapped columns of the domain object: a non-nullable column must not hold null and a
	 * String must not be longer than the length of its column.
	 * <p>
	 * The columns of {@link AbstractDomain} itself are skipped; the Dao fills them after the validation.
	 *
	 * @param domain the domain object, of a class mapped to a table
	 * @throws ValidationException for the first invalid value
	 */
	public static void validate(AbstractDomain domain)
	{
		for (Field field : Database.getClassToTableMapping().get(domain.getClass()).fields.values())
		{
			if (field.getter.getDeclaringClass() == AbstractDomain.class)
			{
				continue;
			}

			Object value;

			try
			{
				value = field.getter.invoke(domain);
			}
			catch (Exception e)
			{
				throw new RuntimeException("Value of " + field.getter + " could not be read.", e);
			}

			if (value == null)
			{
				if (!field.nullable)
				{
					throw new ValidationException(I18N.get(I18N.I18nKey.field_has_to_be_filled));
				}
			}
			else if (value instanceof String && ((String) value).length() > field.length)
			{
				throw new ValidationException(I18N.get(I18N.I18nKey.not_more_chars_allowed, field.length));
			}
		}
	}
}

package com.ge.s24.util;

import android.content.Context;
import android.widget.Toast;

import com.ge.s24.R;

public class StringUtils
{
	/**
	 * True when the value is not null and holds more than whitespace.
	 */
	public static boolean hasText(String value)
	{
		return value != null && value.trim().length() > 0;
	}

	public static String getNonNullValue(String value, String dflt)
	{
		return value != null ? value : dflt;
	}

	public static boolean validateNumber(String value, int maxDigits, Context ctx)
	{
		return validateNumber(value, maxDigits, ctx, "");
	}

	/**
	 * Digits only and at most maxDigits of them; otherwise a toast names the problem and false is
	 * returned.
	 */
	public static boolean validateNumber(String value, int maxDigits, Context ctx, String fieldName)
	{
		if (value == null || !value.matches("\\d+"))
		{
			Toast.makeText(ctx, ctx.getString(R.string.please_enter_valid_number, fieldName), Toast.LENGTH_SHORT).show();
			return false;
		}

		if (value.length() > maxDigits)
		{
			Toast.makeText(ctx, ctx.getString(R.string.number_exceeds_max_length, maxDigits), Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
}

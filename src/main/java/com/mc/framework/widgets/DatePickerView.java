package com.mc.framework.widgets;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.mc.framework.I18N;

import java.util.Locale;

/**
 * A text field for a date, by default in the format of I18N date_format.
 */
public class DatePickerView extends AbstractDateTimeEditText {

	public DatePickerView(Context context) {
		this(context, null);
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs, InputType.TYPE_DATETIME_VARIATION_DATE, I18N.get(I18N.I18nKey.date_format));
	}

	/**
	 * Sets the date pattern. Its case does not matter ("dd.mm.yyyy" is "dd.MM.yyyy"): 'm' is the
	 * month.
	 */
	public void setDateFormat(String pattern) {
		setFormat(pattern.toLowerCase(Locale.US).replace('m', 'M'));
	}
}

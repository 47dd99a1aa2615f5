package com.mc.framework.widgets;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import java.util.Date;

/**
 * A text field for a time of day as HH:mm. Its values all lie on the same day (1970-01-01), so
 * they can be compared; the date part means nothing.
 */
public class TimePickerView extends AbstractDateTimeEditText {

	public TimePickerView(Context context) {
		this(context, null);
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs, InputType.TYPE_DATETIME_VARIATION_TIME, "HH:mm");
	}

	public Date getTime() {
		return getDate();
	}

	public void setTime(Date time) {
		setDate(time);
	}
}

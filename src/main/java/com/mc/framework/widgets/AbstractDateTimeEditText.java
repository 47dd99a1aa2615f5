package com.mc.framework.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mc.framework.date.DateTime;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A text field for a date or a time, typed in the field's format. Its value is the date the whole
 * text gives in that format, or null.
 */
public abstract class AbstractDateTimeEditText extends EditText {

	public interface OnDateTimeChangedListener {
		/** Called whenever the text changes into a valid value. */
		void onDateTimeChanged(DateTime dateTime);
	}

	private SimpleDateFormat format;
	private OnDateTimeChangedListener onDateTimeChangedListener;

	protected AbstractDateTimeEditText(Context context, AttributeSet attrs, int inputVariation, String pattern) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_DATETIME | inputVariation);
		setFormat(pattern);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Date date = getDate();
				if (date != null && onDateTimeChangedListener != null) {
					onDateTimeChangedListener.onDateTimeChanged(new DateTime(date));
				}
			}
		});
	}

	protected void setFormat(String pattern) {
		format = new SimpleDateFormat(pattern, Locale.GERMANY);
		format.setLenient(false);
	}

	/**
	 * @return the date of the text, null if the text is empty or no date in the field's format
	 */
	public Date getDate() {
		String text = getText().toString().trim();
		if (text.length() == 0) {
			return null;
		}
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		return position.getIndex() == text.length() ? date : null;
	}

	/**
	 * Shows the date in the field's format; null empties the field.
	 */
	public void setDate(Date date) {
		setText(date == null ? "" : format.format(date));
	}

	public boolean isValid() {
		return getDate() != null;
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
		this.onDateTimeChangedListener = listener;
	}

	/**
	 * Selects the text, so a new value can be typed over it.
	 */
	public void onFocusGot() {
		selectAll();
	}

	/**
	 * Rewrites a valid text in the field's format (e.g. "1.2.2024" as "01.02.2024"). Android calls
	 * it itself on every loss of focus, the data binding once more; both give the same result.
	 */
	public void onFocusLost() {
		Date date = getDate();
		if (date != null && !format.format(date).equals(getText().toString())) {
			setDate(date);
		}
	}
}

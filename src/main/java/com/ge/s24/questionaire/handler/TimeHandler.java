/*
 * Asks for a time of day with a TimePickerView and stores it in the answer both as a timestamp and
 * as an "HH:mm" string. addInputView prefills the picker from the stored timestamp, and validate
 * writes the picked time back or clears both values for an optional empty answer.
 */
package com.ge.s24.questionaire.handler;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ge.s24.R;
import com.mc.framework.widgets.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeHandler extends AbstractQuestionHandler {
	private TimePickerView timePickerView;
	/**
	 * 24-hour format, e.g. 2:05 pm is stored as "14:05".
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMANY);

	@Override
	protected void addInputView(LayoutInflater inflater, LinearLayout mLayout, Bundle savedInstanceState) {
        // The picker is built with an AppCompat light theme wrapped around the activity context.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Base_Theme_AppCompat_Light);
		timePickerView = new TimePickerView(contextThemeWrapper);
		timePickerView.setId(R.id.timePicker);
		if (abstractAnswer.getTimestampValue() != null) {
			timePickerView.setTime(abstractAnswer.getTimestampValue());
		}

		setDefaultInputActions(timePickerView, false);

		mLayout.addView(timePickerView);
	}

	@Override
	protected String validate() {
		String errorMessage = null;

		Date selectedDate = timePickerView.getTime();

		// A null time fails a mandatory question; an optional one clears the timestamp and sets
		// the text to an empty string.
		if (selectedDate == null) {
			if (mandatory) {
				errorMessage = getActivity().getString(R.string.enter_time);
			} else {
				abstractAnswer.setTimestampValue(null);
				abstractAnswer.setCharValue("");
			}
		} else {
			abstractAnswer.setTimestampValue(selectedDate);
			abstractAnswer.setCharValue(sdf.format(selectedDate));
		}

		return errorMessage;
	}
}

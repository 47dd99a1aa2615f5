/*
 * Date question step: a date picker is filled from the stored timestamp, and validate checks the
 * picked day against bounds from the options, either fixed yyyy-MM-dd dates (max, min) or day
 * offsets from the serviceday's plan date (maxDayOffset, minDayOffset). A valid date is stored
 * with its time cut off, both as a timestamp and as text in the app's date format.
 */
package com.ge.s24.questionaire.handler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ge.s24.R;
import com.ge.s24.domain.Serviceday;
import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;
import com.mc.framework.widgets.DatePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHandler extends AbstractQuestionHandler {

	private DatePickerView datePickerView;

	private Serviceday serviceday;

	/**
	 * Format of the fixed max and min options.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);

	private Date max;

	private Date min;

	private Long maxDayOffset;

	private Long minDayOffset;

	private SimpleDateFormat sdf;

	@Override
	public void onCreate(
		final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		max = parseDate(getOption("max", null));

		min = parseDate(getOption("min", null));

		// Offsets are cast unchecked to Long, so the parsed option value must be a Long.
		maxDayOffset = getOption("maxDayOffset", null);

		minDayOffset = getOption("minDayOffset", null);

		serviceday = getQuestionaireActivity().getServiceday();

		// Display format used in error messages and for the stored text.
		sdf = new SimpleDateFormat(getActivity().getString(R.string.date_format), Locale.GERMANY);

	}

	/**
	 * A missing or unparsable value gives null, meaning no bound.
	 */
	private Date parseDate(
		final String dateabc) {
		if (dateabc == null) {
			return null;
		}
		try {
			return dateFormat.parse(dateabc);
		} catch (final ParseException e) {
			return null;
		}
	}

	@Override
	protected void addInputView(
		final LayoutInflater inflater,
		final LinearLayout layout,
		final Bundle savedInstanceState) {

		// the date picker uses the light AppCompat theme
		datePickerView = new DatePickerView(new ContextThemeWrapper(getActivity(), R.style.Base_Theme_AppCompat_Light));
		datePickerView.setDateFormat(getString(R.string.date_format));
		datePickerView.setId(R.id.datePicker);

		if (abstractAnswer.getTimestampValue() != null) {
			datePickerView.setDate(abstractAnswer.getTimestampValue());
		}

		setDefaultInputActions(
			datePickerView,
			false);

		layout.addView(datePickerView);
	}

	@Override
	protected String validate() {
		final Date date = datePickerView.getDate();
		// An empty picker fails only for mandatory questions; otherwise the answer is cleared.
		if (date == null) {
			if (mandatory) {
				return getActivity().getString(R.string.choose_date);
			}

			abstractAnswer.setTimestampValue(date);
			abstractAnswer.setCharValue("");
		} else {
			final Date dateWithoutTime = new DateTime(datePickerView.getDate()).truncateTime().getDate();

			Date maxDate = null;
			// check dates
			if (maxDayOffset != null) {
				maxDate = new DateTime(serviceday.getPlanDate()).add(
					DateTimeUnits.DAY,
					maxDayOffset.intValue()).getDate();
			}
			// When both upper bounds exist the earlier one wins: a plan date on day 10 with
			// maxDayOffset 5 gives day 15, and a max on day 12 is earlier, so day 12 becomes the
			// bound.
			if (max != null && (maxDate == null || maxDate != null && max.before(maxDate))) {
				maxDate = max;
			}
			if (maxDate != null) {
				if (dateWithoutTime.after(maxDate)) {
					return getActivity().getString(
						R.string.the_date_cant_be_after,
						sdf.format(maxDate));

				}
			}
			Date minDate = null;
			if (minDayOffset != null) {
				minDate = new DateTime(serviceday.getPlanDate()).add(
					DateTimeUnits.DAY,
					minDayOffset.intValue()).getDate();
			}
			// Likewise, of the two lower bounds the later one wins.
			if (min != null && (minDate == null || minDate != null && min.after(minDate))) {
				minDate = min;
			}
			if (minDate != null) {
				if (dateWithoutTime.before(minDate)) {
					return getActivity().getString(
						R.string.the_date_cant_be_before,
						sdf.format(minDate));
				}
			}

			abstractAnswer.setTimestampValue(dateWithoutTime);
			abstractAnswer.setCharValue(sdf.format(dateWithoutTime));
		}
		return null;
	}
}

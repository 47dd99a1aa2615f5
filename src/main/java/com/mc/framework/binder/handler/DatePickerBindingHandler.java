/*
 * Copies a Date between a binding and a DatePicker. setValueToView shows the bound date, or today
 * when it is null. setValueToObject rebuilds a Date from the picker's year, month and day, and the
 * listener attached in bind runs it on every date change.
 */
package com.mc.framework.binder.handler;

import android.view.View;
import android.widget.DatePicker;

import com.mc.framework.binder.Binding;

import java.util.Calendar;
import java.util.Date;

public class DatePickerBindingHandler implements BindingHandler {

	public Class<? extends View> getSupportedClass() {
		return DatePicker.class;
	}

	public void bind(Binding binding) {
		DatePicker datePicker = ((DatePicker) binding.getView());
		// init re-applies the picker's current date only because this is how the date-change
		// listener gets attached.
		datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				new DatePickerChangedListener(binding, this));
	}

	public void setValueToView(Binding binding) {
		Object binderValue = binding.getValue();

		// DatePicker displays the current date by default
		Calendar calendar = Calendar.getInstance();

		// With a null value the calendar keeps the current date, so the picker shows today.
		if (binderValue != null) {
			calendar.setTime((Date) binderValue);
		}

		((DatePicker) binding.getView()).updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setValueToObject(Binding binding) {
		DatePicker datePicker = ((DatePicker) binding.getView());

		Calendar calendar = Calendar.getInstance();
		// Starting from epoch instant 0, not the current moment, keeps the time-of-day fields
		// fixed, so the same picked date always yields the same Date.
		calendar.setTimeInMillis(0);
		calendar.set(Calendar.YEAR, datePicker.getYear());
		// Both DatePicker and Calendar count months from zero, so the month is copied without
		// adjustment.
		calendar.set(Calendar.MONTH, datePicker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

		binding.setValue(calendar.getTime());
	}

	protected static class DatePickerChangedListener implements DatePicker.OnDateChangedListener {

		protected Binding binding;
		protected DatePickerBindingHandler bindingHandler;

		public DatePickerChangedListener(Binding binding, DatePickerBindingHandler bindingHandler) {
			this.binding = binding;
			this.bindingHandler = bindingHandler;
		}

		public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			// The callback arguments are ignored; the handler reads the date back from the picker.
			bindingHandler.setValueToObject(binding);
		}
	}
}

/*
 * Copies a Date's hour and minute between a binding and a TimePicker. A null value shows the
 * current time. setValueToObject builds a Date on a fixed base day from the picker's hour and
 * minute, and the listener attached in bind runs it on every time change.
 */
package com.mc.framework.binder.handler;

import android.view.View;
import android.widget.TimePicker;

import com.mc.framework.binder.Binding;

import java.util.Calendar;
import java.util.Date;

public class TimePickerBindingHandler implements BindingHandler {

	public Class<? extends View> getSupportedClass() {
		return TimePicker.class;
	}

	public void bind(Binding binding) {
		((TimePicker) binding.getView()).setOnTimeChangedListener(new TimePickerBidingListener(binding, this));
	}

	public void setValueToView(Binding binding) {
		Object binderValue = binding.getValue();
		Calendar calendar = Calendar.getInstance(); // displays current time
		// by default

		if (binderValue != null) {
			// Only HOUR_OF_DAY and MINUTE are read afterward, so the date part of the bound value
			// is ignored.
			calendar.setTime((Date) binderValue);
		}

		((TimePicker) binding.getView()).setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		((TimePicker) binding.getView()).setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	public void setValueToObject(Binding binding) {
		TimePicker timePicker = ((TimePicker) binding.getView());

		Calendar calendar = Calendar.getInstance();
		// The date part is the local day on which epoch instant 0 falls, and seconds and
		// milliseconds stay at that instant's values; picking 14:30 always yields that same day at
		// 14:30.
		calendar.setTimeInMillis(0);
		calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour().intValue());
		calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute().intValue());

		binding.setValue(calendar.getTime());
	}

	protected static class TimePickerBidingListener implements TimePicker.OnTimeChangedListener {

		protected Binding binding;
		protected TimePickerBindingHandler bindingHandler;

		public TimePickerBidingListener(Binding binding, TimePickerBindingHandler bindingHandler) {
			this.binding = binding;
			this.bindingHandler = bindingHandler;
		}

		public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
			// The hour and minute arguments are ignored; the handler reads them back from the
			// picker.
			bindingHandler.setValueToObject(binding);
		}
	}
}

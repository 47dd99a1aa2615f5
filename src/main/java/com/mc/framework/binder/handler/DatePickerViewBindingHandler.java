/*
 * Syncs a DatePickerView's date with a binding. A null value is shown as empty text. The view's
 * date is written to the binding only when the view loses focus, so edits reach the binding only
 * after focus leaves.
 */
package com.mc.framework.binder.handler;

import android.view.View;

import com.mc.framework.binder.Binding;
import com.mc.framework.widgets.DatePickerView;

import java.util.Date;

public class DatePickerViewBindingHandler implements BindingHandler {
	public Class<? extends View> getSupportedClass() {
		return DatePickerView.class;
	}

	public void bind(final Binding binding) {
		((DatePickerView) binding.getView()).setOnFocusChangeListener(new DatePickerViewBindingListener(binding, this));
	}

	public void setValueToView(Binding binding) {
		Object value = binding.getValue();
		// Null clears the text instead of calling setDate.
		if (value == null) {
			((DatePickerView) binding.getView()).setText("");
		}
		else {
			((DatePickerView) binding.getView()).setDate((Date) value);
		}
	}

	public void setValueToObject(Binding binding) {
		// Whatever getDate returns is stored as is, without a null check or conversion.
		binding.setValue(((DatePickerView) binding.getView()).getDate());
	}

	protected static class DatePickerViewBindingListener implements View.OnFocusChangeListener {

		protected Binding binding;
		protected DatePickerViewBindingHandler bindingHandler;

		public DatePickerViewBindingListener(Binding binding, DatePickerViewBindingHandler bindingHandler) {
			this.binding = binding;
			this.bindingHandler = bindingHandler;
		}

		public void onFocusChange(View view, boolean hasFocus) {
			// Uses the bound view rather than the view argument; both refer to the view this
			// listener was registered on.
			DatePickerView datePickerView = ((DatePickerView) binding.getView());
			if(!hasFocus){
				// The widget's onFocusLost runs before getDate is read for the binding.
				datePickerView.onFocusLost();
				bindingHandler.setValueToObject(binding);
			}else{
				datePickerView.onFocusGot();
			}
		}
	}
}

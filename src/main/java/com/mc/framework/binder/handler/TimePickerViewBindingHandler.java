/*
 * Syncs a TimePickerView's time with a binding. A null value is shown as empty text. The view's
 * time is written to the binding only on focus loss, right after the widget's own onFocusLost
 * runs.
 */
package com.mc.framework.binder.handler;

import android.view.View;

import com.mc.framework.binder.Binding;
import com.mc.framework.widgets.TimePickerView;

import java.util.Date;

public class TimePickerViewBindingHandler implements BindingHandler{

	public Class<? extends View> getSupportedClass() {
		return TimePickerView.class;
	}

	public void bind(Binding binding) {
		((TimePickerView)binding.getView()).setOnFocusChangeListener(new TimePickerViewBindingListener(binding, this));
	}

	public void setValueToView(Binding binding) {
		Object value = binding.getValue();
		// Null clears the text instead of calling setTime.
		if(value == null){
			((TimePickerView)binding.getView()).setText("");
		}else{
			((TimePickerView)binding.getView()).setTime((Date)value);
		}
	}

	public void setValueToObject(Binding binding) {
		// Whatever getTime returns is stored without conversion or a null check.
		binding.setValue(((TimePickerView)binding.getView()).getTime());
	}
	
	protected static class TimePickerViewBindingListener implements View.OnFocusChangeListener{

		protected Binding binding;
		protected TimePickerViewBindingHandler bindingHandler;
		
		public TimePickerViewBindingListener(Binding binding, TimePickerViewBindingHandler bindingHandler){
			this.binding = binding;
			this.bindingHandler = bindingHandler;
		}
		
		public void onFocusChange(View view, boolean hasFocus) {
			TimePickerView timePickerView = ((TimePickerView)binding.getView());
			// onFocusLost runs before getTime is read, and gaining focus only calls onFocusGot
			// without touching the binding.
			if(!hasFocus){
				timePickerView.onFocusLost();
				bindingHandler.setValueToObject(binding);
			}else{
				timePickerView.onFocusGot();
			}
		}
		
	}
}

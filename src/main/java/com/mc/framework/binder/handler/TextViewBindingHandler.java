/*
 * Shows a binding value as TextView text and parses the text back into the binding's object class
 * through DataTypeConverter. The text is read back only when the view loses focus, so typing alone
 * does not change the bound value.
 */
package com.mc.framework.binder.handler;

import android.view.View;
import android.widget.TextView;

import com.mc.framework.binder.Binding;
import com.mc.framework.util.DataTypeConverter;

public class TextViewBindingHandler implements BindingHandler {
	public Class<? extends View> getSupportedClass() {
		return TextView.class;
	}

	public void bind(Binding binding) {
		((TextView) binding.getView()).setOnFocusChangeListener(new TextViewBindingListener(binding, this));
	}

	public void setValueToView(Binding binding) {
		Object value = binding.getValue();
		if (value == null) {
			((TextView) binding.getView()).setText("");
		}
		else { // avoid displaying ".0"
			// Whole Float or Double values lose their trailing ".0": 3.0 shows as "3", while 3.5
			// and 1.0E10 are left as they are.
			String text = value.toString();
			if (value instanceof Float || value instanceof Double) {
				if (text.endsWith(".0")) {
					text = text.substring(0, text.length() - 2);
				}
			}

			((TextView) binding.getView()).setText(text);
		}
	}

	public void setValueToObject(Binding binding) {
		// The text goes to DataTypeConverter together with the binding's object class, so the
		// stored value takes that class's form.
		binding.setValue(DataTypeConverter.convert(((TextView) binding.getView()).getText().toString(), binding.getObjectClass()));
	}

	protected static class TextViewBindingListener implements View.OnFocusChangeListener {

		protected Binding binding;
		protected TextViewBindingHandler bindingHandler;

		public TextViewBindingListener(Binding binding, TextViewBindingHandler bindingHandler) {
			this.binding = binding;
			this.bindingHandler = bindingHandler;
		}

		public void onFocusChange(View view, boolean hasFocus) {
			// Gaining focus does nothing; only focus loss writes back.
			if(!hasFocus){
				bindingHandler.setValueToObject(binding);
			}
		}
	}
}

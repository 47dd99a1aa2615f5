/*
 * Maps a RadioGroup's checked button to a binding value, matching buttons by tag or by text. When
 * the group changes, setValueToObject stores the tag of the checked button, else its text, or null
 * when none is checked. The listener from bind runs this on every check change.
 */
package com.mc.framework.binder.handler;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mc.framework.binder.Binding;

public class RadioGroupBindingHandler implements BindingHandler {
	public Class<? extends View> getSupportedClass() {
		return RadioGroup.class;
	}

	public void bind(Binding binding) {
		((RadioGroup) binding.getView()).setOnCheckedChangeListener(new RadioGroupCheckChangeListener(binding, this));
	}

	public void setValueToView(Binding binding) {
		RadioGroup radioGroup = (RadioGroup) binding.getView();
		Object value = binding.getValue();

		// A null value leaves the current check untouched.
		if (value != null) {
			// The loop does not stop at a match, so if several buttons match, the last one ends up
			// checked.
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				View child = radioGroup.getChildAt(i);

				if (child instanceof RadioButton) {
					// Children that are not RadioButtons are skipped; a button matches when the
					// value equals its tag or its text.
					if (value.equals(child.getTag()) || value.equals(((RadioButton) child).getText())) {
						radioGroup.check(child.getId());
					}
				}
			}
		}
	}

	public void setValueToObject(Binding binding) {
		RadioGroup radioGroup = (RadioGroup) binding.getView();
		RadioButton button = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

		// No button checked, e.g. after clearCheck()
		if (button == null) {
			binding.setValue(null);
		}
		// Always try to get value from view's tag
		else if (button.getTag() != null) {
			// The tag wins over the text: a button tagged "M" with text "Male" yields "M".
			binding.setValue(button.getTag());
		}
		// Otherwise use the button's text
		else {
			binding.setValue(button.getText());
		}
	}

	protected static class RadioGroupCheckChangeListener implements RadioGroup.OnCheckedChangeListener {

		protected Binding binding;
		protected RadioGroupBindingHandler bindingHandler;

		public RadioGroupCheckChangeListener(Binding binding, RadioGroupBindingHandler bindingHandler) {
			this.binding = binding;
			this.bindingHandler = bindingHandler;
		}

		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// The checked id is ignored; the handler looks the button up again from the group.
			bindingHandler.setValueToObject(binding);
		}
	}
}

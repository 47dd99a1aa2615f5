/*
 * Mirrors a CompoundButton's checked state into a Boolean binding value and back, with the
 * listener from bind pushing each toggle into the binding.
 */
package com.mc.framework.binder.handler;

import android.view.View;
import android.widget.CompoundButton;

import com.mc.framework.binder.Binding;

public class CompoundButtonBindingHandler implements BindingHandler {
	public Class<? extends View> getSupportedClass() {
		return CompoundButton.class;
	}

	public void bind(Binding binding) {
		((CompoundButton) binding.getView()).setOnCheckedChangeListener(new CompoundButtonBidingListener(binding));
	}

	/**
	 * Expects a non-null Boolean value; anything else fails on the cast or the unboxing.
	 */
	public void setValueToView(Binding binding) {
		((CompoundButton) binding.getView()).setChecked(((Boolean) binding.getValue()).booleanValue());
	}

	public void setValueToObject(Binding binding) {
		binding.setValue(((CompoundButton) binding.getView()).isChecked());
	}

	protected static class CompoundButtonBidingListener implements CompoundButton.OnCheckedChangeListener {
		protected Binding binding;

		public CompoundButtonBidingListener(Binding binding) {
			this.binding = binding;
		}

		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			// Uses the state handed to the callback directly instead of re-reading the view, which
			// gives the same value as setValueToObject.
			binding.setValue(checked);
		}
	}
}

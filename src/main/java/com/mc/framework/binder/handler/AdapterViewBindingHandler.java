/*
 * Keeps an AdapterView's selection and a binding's value in step in both directions.
 * setValueToView finds the position to select either by item id, when the value is a Long, or by
 * item equality; setValueToObject reads the selection back as the item id when the bound class is
 * Long and as the item otherwise. The listener installed by bind runs setValueToObject on every
 * selection change and when the selection clears.
 */
package com.mc.framework.binder.handler;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.mc.framework.binder.Binding;

public class AdapterViewBindingHandler implements BindingHandler {
	public Class<? extends View> getSupportedClass() {
		return AdapterView.class;
	}

	public void bind(final Binding binding) {
		((AdapterView<?>) binding.getView()).setOnItemSelectedListener(new AdapterViewItemSelectListener(binding, this));
	}

	public void setValueToView(Binding binding) {
		final AdapterView<?> adapterView = (AdapterView<?>) binding.getView();
		Object value = binding.getValue();

		// assign the selection according to the given id
		if (value instanceof Long) {
			Adapter adapter = adapterView.getAdapter();
			long itemId = ((Long) value).longValue();

			// The first position whose id matches wins; with ids 10, 20, 30 and value 20L position
			// 1 is selected, and an id that matches nothing leaves the current selection
			// unchanged.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItemId(i) == itemId) {
					adapterView.setSelection(i);
					break;
				}
			}
		}
		// assign the selection according to the value equality
		else if (value instanceof Object) {
			// A null value fails instanceof Object, so it never reaches this branch and leaves the
			// selection as it is.
			Adapter adapter = adapterView.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).equals(value)) {
					adapterView.setSelection(i);
					break;
				}
			}
		}
	}

	public void setValueToObject(Binding binding) {
		AdapterView<?> adapterView = (AdapterView<?>) binding.getView();

		// Long.MIN_VALUE is AdapterView.INVALID_ROW_ID, the id reported when nothing is selected,
		// so the binding receives null.
		if (Long.MIN_VALUE == adapterView.getSelectedItemId()) {
			binding.setValue(null);
		}
		else {
			// Only an exact Long.class match yields the id; every other class gets the selected
			// item itself.
			if (binding.getObjectClass() == Long.class) {
				binding.setValue(adapterView.getSelectedItemId());
			}
			else {
				binding.setValue(adapterView.getSelectedItem());
			}
		}
	}

	protected static class AdapterViewItemSelectListener implements AdapterView.OnItemSelectedListener {
		protected Binding binding;
		protected AdapterViewBindingHandler bindingHandler;

		public AdapterViewItemSelectListener(Binding binding, AdapterViewBindingHandler bindingHandler) {
			this.binding = binding;
			this.bindingHandler = bindingHandler;
		}

		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			bindingHandler.setValueToObject(binding);
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
			bindingHandler.setValueToObject(binding);
		}
	}
}

package com.mc.framework.binder;

import android.view.View;

import com.mc.framework.binder.handler.AdapterViewBindingHandler;
import com.mc.framework.binder.handler.BindingHandler;
import com.mc.framework.binder.handler.CompoundButtonBindingHandler;
import com.mc.framework.binder.handler.DatePickerBindingHandler;
import com.mc.framework.binder.handler.DatePickerViewBindingHandler;
import com.mc.framework.binder.handler.RadioGroupBindingHandler;
import com.mc.framework.binder.handler.TextViewBindingHandler;
import com.mc.framework.binder.handler.TimePickerBindingHandler;
import com.mc.framework.binder.handler.TimePickerViewBindingHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A Helper Class for mapping Views to a database table and vice versa based on the
 * id values of the views and the respective database field names. ex:
 * .<p>
 * DomainObjectDataBinder binder = new DomainObjectDataBinder(Activity, your DomainObject);<br>
 * DomainObjectDataBinder binder = new DomainObjectDataBinder(View, your DomainObject);<br>
 * .<p>
 */
public class DataBinder {

	/**
	 * Searched in order; the first handler whose class fits the view wins, so more specific
	 * handlers must come earlier.
	 */
	protected LinkedList<BindingHandler> supportedBindings = new LinkedList<BindingHandler>();
	protected Map<Binding, BindingHandler> bindingMapping = new HashMap<Binding, BindingHandler>();
	
	/** initialize the static LinkedList with Handlers that can be used out of the box */
	public static LinkedList<BindingHandler> defaultBindings = new LinkedList<BindingHandler>();
	static {
		defaultBindings.add(new CompoundButtonBindingHandler());
		defaultBindings.add(new TimePickerBindingHandler());
		defaultBindings.add(new DatePickerBindingHandler());
		defaultBindings.add(new AdapterViewBindingHandler());
		defaultBindings.add(new RadioGroupBindingHandler());
		defaultBindings.add(new TimePickerViewBindingHandler());
		defaultBindings.add(new DatePickerViewBindingHandler());
		defaultBindings.add(new TextViewBindingHandler());
	}

	public DataBinder() {
		addDefaultBindingHandlers();
	}

	protected void addDefaultBindingHandlers() {
		supportedBindings.addAll(defaultBindings);
	}

	/**
	 * Each binding gets exactly one handler; the view is filled from the value before the
	 * listeners are attached.
	 */
	public void addBinding(Binding binding) {
		//If the View is null Databinding is unlikely to succeed therefore we not propagate
		//an indefinite Exception into some generic space here.
		if(binding.getView() == null) {
			throw new IllegalArgumentException("The given View could not be found, Databinding failed.");
		}
		for (BindingHandler bindingHandler : supportedBindings) {
			if (bindingHandler.getSupportedClass().isAssignableFrom(binding.getView().getClass())) {
				bindingMapping.put(binding, bindingHandler);
				bindingHandler.setValueToView(binding);
				bindingHandler.bind(binding);
				return;
			}
		}
		// Reached when no handler supports the view's class; the binding is then not registered.
		throw new IllegalArgumentException("No BindingHandler that supports Class :'"+binding.getView().getClass()+"'");
	}
	
	public void addBindingHandler(BindingHandler bindingHandler) {
		// Custom handlers go to the front, so they win over the defaults. Bindings added before
		// this call keep their old handler.
		supportedBindings.addFirst(bindingHandler);
	}

	public Set<Binding> getBindings() {
		return bindingMapping.keySet();
	}
	
	/**
	 * Iterates over all Bindings and updates the
	 * bound values with the values from the 
	 * Views mapped to them.
	 */
	public void getValuesFromView() {
		// The order is undefined because the map is a HashMap; a validation error thrown by one
		// binding stops the remaining ones.
		for(Map.Entry<Binding, BindingHandler> entry:bindingMapping.entrySet()){
			entry.getValue().setValueToObject(entry.getKey());
		}
	}
}

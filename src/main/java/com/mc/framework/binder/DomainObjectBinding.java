/*
 * Binds a view to one metadata field of a domain object, reading and writing through the field's
 * getter and setter. The constructors chain from the field's column name to an attribute name,
 * then to a numeric view id, then to the found view, unless the caller supplies an id or the view
 * itself.
 */
package com.mc.framework.binder;

import android.view.View;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.metadata.Field;
import com.mc.framework.util.StringIdentifiers;
import com.mc.framework.util.ViewResources;
import com.mc.framework.validation.ValidationException;

/**
 * Helper class for binding a View by Id to a Field in a DomainObject.
 */
public class DomainObjectBinding implements Binding {
	protected AbstractDomain domainObject;
	protected Field field;
	protected View view;

	public DomainObjectBinding(AbstractDomain domainObject, View view, Field field){
		this(domainObject, view, field, StringIdentifiers.translateDBColumnToAttribute(field.name));
	}
	public DomainObjectBinding(AbstractDomain domainObject, View view, Field field, String id){
		this(domainObject, view, field, ViewResources.getInt(id));
	}
	public DomainObjectBinding(AbstractDomain domainObject, View view, Field field, int id){
		// findViewById may return null here; DataBinder.addBinding rejects a binding whose view is
		// null.
		this(domainObject, field, view.findViewById(id));
	}
	
	
	public DomainObjectBinding(AbstractDomain domainObject, Field field, View view) {
		this.domainObject = domainObject;
		this.field = field;
		this.view = view;
	}

	@Override
	public Object getValue() {
		try {
			return field.getter.invoke(domainObject);

		} catch (Throwable e) {
			throw new RuntimeException("DataBinding could not get value from " + field.getter, e);
		}
	}

	@Override
	public void setValue(Object toSet) {
		try {
			field.setter.invoke(domainObject, toSet);

		} catch (Throwable e) {
			// A ValidationException obtained from the failure is rethrown with this binding's view
			// attached, so the caller can tell which input failed; any other failure is wrapped.
			ValidationException validationException = ValidationException.getCausingValidationException(e);
			if (validationException != null) {
				validationException.setView(getView());
				throw validationException;
			} else
				throw new RuntimeException("DataBinding could not get value from " + field.getter, e);
		}
	}

	@Override
	public Class<?> getObjectClass() {
		// Only the first of the datatype's object types is reported.
		return field.datatype.objectTypes[0];
	}

	@Override
	public View getView() {
		return view;
	}

}

/*
 * Links one view to one value, with read, write and value type.
 */
package com.mc.framework.binder;

import android.view.View;

public interface Binding {

	public abstract Object getValue();

	public abstract void setValue(Object toSet);

	public abstract Class<?> getObjectClass();
	public abstract View getView();
}

/*
 * Contract for per-view-type handlers: declared view class, listener wiring, and two-way value
 * copying.
 */
package com.mc.framework.binder.handler;

import android.view.View;

import com.mc.framework.binder.Binding;

public interface BindingHandler {

	public Class<? extends View> getSupportedClass();

	public void bind(Binding binding);

	public void setValueToView(Binding binding);

	public void setValueToObject(Binding binding);
}

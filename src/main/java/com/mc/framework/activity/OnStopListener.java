package com.mc.framework.activity;

/**
 * This listener is to be used in combination with the {@link McActivity}.
 * It is registered and unregistered manually at the {@link McActivity} and called from its 'onStop()' method.
 * 
 *
 */
public interface OnStopListener {
	/**
	 * Is invoked when the {@link McActivity} for which this listener was registered in 'onStop()'
	 * @param activity The activity the listener was called from
	 */
	public void onStop(McActivity activity);
}

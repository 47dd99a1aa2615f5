package com.ge.s24.util;

import com.mc.framework.McApplication;

/**
 * User settings of the app, edited in SettingsActivity.
 */
public class Settings
{
	/** Preference key of the switch that enables the Bluetooth barcode scanner. */
	public static final String BLUETOOTH_SCANNER_ENABLED = "com.mc.bluetooth.barcodescanner.enabled";

	public static boolean isBluetoothScannerEnabled()
	{
		return McApplication.getApplicationPreferences().getBoolean(BLUETOOTH_SCANNER_ENABLED, false);
	}
}

package com.ge.s24.util;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ge.s24.Application;
import com.ge.s24.scanner.BluetoothScanner;
import com.mc.framework.McApplication;

/**
 * Watches the ACL connection of the paired barcode scanner. When it drops, the scanner status
 * falls back to NOT_RUNNING, so the questionnaire's status check connects again.
 */
public class BluetoothLostReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		String scannerAddress = McApplication.getApplicationPreferences().getString("com.mc.bluetooth.barcodescanner.mac", null);
		if (device == null || scannerAddress == null || !scannerAddress.equalsIgnoreCase(device.getAddress()))
		{
			return;
		}

		if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction()))
		{
			Application.setScannerStatus(BluetoothScanner.ScannerStatus.NOT_RUNNING);
		}
	}
}

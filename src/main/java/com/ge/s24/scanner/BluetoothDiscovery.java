/*
 * Wraps classic Bluetooth device discovery behind a callback interface. startDeviceScan registers
 * a receiver for found-device, UUID and discovery-finished broadcasts on the given context, then
 * starts discovery on the default adapter. The receiver turns each broadcast into a
 * BluetoothDiscoveryCallback call. stopDeviceScan cancels discovery and unregisters the receiver
 * kept in the single field. On Android 12 and later, both methods return silently when the
 * BLUETOOTH_SCAN permission is missing.
 */
package com.ge.s24.scanner;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.core.app.ActivityCompat;

import com.mc.framework.McApplication;

import java.util.UUID;

public class BluetoothDiscovery {

	/**
	 * Holds only the receiver from the latest start; a second start overwrites it, so
	 * stopDeviceScan can unregister only the most recent one.
	 */
	private BroadcastReceiver scanningBroadcastReceiver;

	public void startDeviceScan(Context context, final boolean fetchUuidsWithSdp, final BluetoothDiscoveryCallback callback) {

		// Without scan permission on Android 12+, nothing is registered and no callback ever
		// fires, so the caller gets no signal at all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
			return;

		scanningBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// When discovery finds a device
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					// Get the BluetoothDevice object from the Intent
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Requesting an SDP fetch makes the system send ACTION_UUID broadcasts later,
					// which the branch below handles.
					if (fetchUuidsWithSdp) {
						device.fetchUuidsWithSdp();
					}

					callback.onDeviceFound(device);

					// A device that is already paired fires onBondedDeviceFound right after
					// onDeviceFound.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						callback.onBondedDeviceFound();
					}
				}
				else if (BluetoothDevice.ACTION_UUID.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
					if (uuidExtra != null) {
						for (int i=0; i<uuidExtra.length; i++) {
							// Array entries that are not ParcelUuid are skipped rather than
							// failing the cast.
							ParcelUuid uuid = (uuidExtra[i] instanceof ParcelUuid) ? (ParcelUuid)uuidExtra[i] : null;
							if (uuid != null)
								callback.onUUID(device, uuid.getUuid());
						}
					}
				}
				else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
					// The scan stops before the callbacks run, so no more broadcasts arrive;
					// onBondedDeviceFound is fired here whatever the bond state.
					stopDeviceScan(context);
					callback.onDiscoveryFinished();
					callback.onBondedDeviceFound();
				}
			}
		};

		// Register the BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_UUID);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The receiver is registered before startDiscovery so that early ACTION_FOUND broadcasts
		// are not missed.
		context.registerReceiver(scanningBroadcastReceiver, filter);
		BluetoothAdapter.getDefaultAdapter().startDiscovery();
	}

	public void stopDeviceScan(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
			return;
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example after discovery finished and stopped itself; swallowing it lets
		// stop be called repeatedly.
		if (scanningBroadcastReceiver != null) {
			try {
				context.unregisterReceiver(scanningBroadcastReceiver);
			}
			catch (IllegalArgumentException ignore) {
			}
		}
	}

	/**
	 * Receives the callbacks on the thread that delivers the broadcasts, which is the main thread
	 * because registerReceiver is called without a handler.
	 */
	public interface BluetoothDiscoveryCallback {
		void onDeviceFound(BluetoothDevice device);
		void onUUID(BluetoothDevice device, UUID uuid);
		void onDiscoveryFinished();
		void onBondedDeviceFound();
	}
}

/*
 * Pairs one Bluetooth device on a background thread by opening an RFCOMM socket to it, which lets
 * the system run bonding. The connect result itself is ignored. The thread then waits while the
 * bond state is BOND_BONDING and reports whether the device ended up bonded to an
 * OnPairingFinishedListener. run cancels discovery first and reports only when the device was not
 * already bonded.
 */
package com.mc.framework.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.mc.framework.McApplication;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothPairingThread extends Thread {
	private static final String TAG = BluetoothPairingThread.class.getSimpleName();
	private static final boolean D = false;
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	protected BluetoothDevice device;
	protected BluetoothSocket socket;
	protected UUID uuid = SPP_UUID;
	protected OnPairingFinishedListener listener;
	
	public BluetoothPairingThread(BluetoothDevice device, OnPairingFinishedListener listener) {
		this.device = device;
		this.listener = listener;
		setName("BluetoothPairingThread");
	}

	@Override
	public void run() {
		try {
			if (ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				return;
			}

			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			// When the permission is missing or the adapter is off, run returns without calling
			// the listener.
			if(!btAdapter.isEnabled()){
				return;
			}
			
			// Discovery is cancelled because an ongoing scan slows connection attempts.
			if(btAdapter.isDiscovering()){ 
				btAdapter.cancelDiscovery(); 
			}
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				onPairingFinished(pairBluetoothDevice());
			}
        } catch (Exception e) {
            // Any exception ends the thread after logging and skips the listener call.
            Log.e(TAG, "Crash", e);
        }
	}
	
	protected void onPairingFinished(boolean pairingSuccessfull){
		if(listener != null){
			listener.onPairingFinished(pairingSuccessfull);
		}
	}

	private boolean pairBluetoothDevice() {
		try {
			if (ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}

			createBluetoothSocket();
			// A failed connect is expected and ignored. The socket is closed in every case,
			// because only the bonding side effect matters.
			socket.connect();
		} catch (IOException e) {
			// the pairing result is read from the bond state below
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		// Polls every 100 ms while bonding is in progress, and an interrupt ends the wait early.
		// For example, a bond that takes 2.5 s is checked about 25 times before the state leaves
		// BOND_BONDING.
		do {
			if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			} else {
				break;
			}
		} while (true);

		return device.getBondState() == BluetoothDevice.BOND_BONDED;
	}

	private void createBluetoothSocket() throws IOException {
		try {
			//Reflection, could throw a security exception in some circumstances
			Method m = device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord",	UUID.class);
			socket = (BluetoothSocket) m.invoke(device, SPP_UUID);
		} catch (Exception e) {
			Log.e(TAG, "Could not create Insecure RFComm Connection", e);
		}
		if (socket == null && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		}
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * Callbacks arrive on the pairing thread, not the UI thread.
	 */
	public static interface OnPairingFinishedListener{
		void onPairingFinished(boolean pairingSuccessfull);
		
	}
}

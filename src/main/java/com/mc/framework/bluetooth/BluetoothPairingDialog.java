/*
 * Shows an AlertDialog that lists nearby Bluetooth devices and lets the user pick one to pair,
 * then reports the outcome to an OnDevicePairedListener when the dialog is dismissed. show()
 * restarts discovery, and the same object registers itself as a broadcast receiver, so found
 * devices, discovery end and the adapter turning on all arrive through onReceive. Tapping a bonded
 * device dismisses the dialog at once. Tapping any other device stops discovery and starts a
 * BluetoothPairingThread, whose result is posted back to the UI thread. currentDevice and
 * pairingSuccessfull are shared between these callbacks and read in onDismiss.
 */
package com.mc.framework.bluetooth;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mc.framework.I18N;
import com.mc.framework.I18N.I18nKey;
import com.mc.framework.McApplication;
import com.mc.framework.adapter.CustomViewListAdapter;
import com.mc.framework.bluetooth.BluetoothPairingThread.OnPairingFinishedListener;
import com.mc.framework.config.LauncherConfig;
import com.mc.framework.util.Density;

/**
 * One instance serves as the receiver and as the listener for dismissal, the refresh button, list
 * taps and pairing results, so all state lives in these fields.
 */
public class BluetoothPairingDialog extends BroadcastReceiver implements OnDismissListener,
		OnClickListener, OnItemClickListener,OnPairingFinishedListener {
	protected Context context;
	protected BluetoothDeviceAdapter deviceAdapter = new BluetoothDeviceAdapter();
	protected BluetoothAdapter btAdapter;
	protected OnDevicePairedListener callback;
	protected AlertDialog.Builder builder;
	protected AlertDialog dialog;
	/**
	 * Set when a discovery cycle begins; stopBtDiscorvery unregisters only while it is true.
	 */
	protected boolean receiverRegistered;
	protected Button refreshButton;
	protected BluetoothDevice currentDevice;
	/**
	 * Written by onItemClick and onPairingFinished, and read in onDismiss to choose between
	 * reporting currentDevice and null.
	 */
	protected boolean pairingSuccessfull;
	protected ProgressBar progressSpinner;

	public BluetoothPairingDialog(Context ctx, OnDevicePairedListener callback) {
		context = ctx;
		this.callback = callback;
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		builder = new AlertDialog.Builder(ctx);
		builder.setTitle(I18N.get(I18nKey.bt_select_device)); 
		// The content view is built here, so refreshButton and progressSpinner exist before show()
		// first calls startBtDiscorvery.
		builder.setView(createContentView());
		
		// Add the bluetooth system settings to the Launcher config white list
		LauncherConfig.addToWhiteList(null, "com.android.settings.bluetooth.*");
	}

	private View createContentView() {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);

		progressSpinner = new ProgressBar(context);
		progressSpinner.setIndeterminate(true);
		android.widget.LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(Density.dpToPx(30), Density.dpToPx(30));
		progressSpinner.setLayoutParams(params);
		ll.addView(progressSpinner);

		ListView list = new ListView(context);
		list.setAdapter(deviceAdapter);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setOnItemClickListener(this);
		ll.addView(list);
		
		refreshButton = new Button(context);
		refreshButton.setText(I18N.get(I18nKey.bt_new_discovery));
		refreshButton.setVisibility(View.GONE);
		refreshButton.setOnClickListener(this);
		ll.addView(refreshButton);
		
		return ll;
	}

	public AlertDialog show() {
		// Cancels any running scan and clears a registration left from an earlier cycle before a
		// new one registers.
		stopBtDiscorvery();
		startBtDiscorvery();
		// Each call creates a new dialog from the same builder and content view.
		dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.show();
		return dialog;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
			stopBtDiscorvery();
		} else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			deviceAdapter.add(device);
		}else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			// Defaulting to STATE_OFF means a state broadcast without the extra never starts
			// discovery.
			if(BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)){
				// This second pass takes the enabled branch and adds the found and finished
				// filters. The receiver is still registered for state changes at that point.
				startBtDiscorvery();
			}
		}
	}

	private void startBtDiscorvery( ) {
		
		receiverRegistered = true;
		// Puts the UI into its scanning state: spinner shown, refresh button hidden.
		refreshButton.setVisibility(View.GONE);
		progressSpinner.setVisibility(View.VISIBLE);

		if (ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// enable() is asynchronous. For example, with the adapter off, only ACTION_STATE_CHANGED
		// is registered here. Its STATE_ON broadcast re-enters this method, which then clears the
		// list and starts the scan.
		if(!btAdapter.isEnabled()){
			btAdapter.enable();
			context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
		else{
			// Clearing first means the list shows only devices found in this run.
			deviceAdapter.clear();
			context.registerReceiver(this,new IntentFilter(BluetoothDevice.ACTION_FOUND));
			context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			btAdapter.startDiscovery();
		}
	}

	private void stopBtDiscorvery() {

		// Without the permission it returns before touching the adapter or the views, so the
		// spinner stays visible.
		if (ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}

		try {
			if (receiverRegistered) {
				// A single unregisterReceiver call drops every filter this receiver was registered
				// with. Unregistering a receiver that is not registered throws
				// IllegalArgumentException, which is caught below.
				context.unregisterReceiver(this);
			}
			receiverRegistered = false;
		} catch (IllegalArgumentException e) {
			Log.e("sf","sdf",e);
		}
		// Idle state: the refresh button is offered and the spinner is hidden.
		refreshButton.setVisibility(View.VISIBLE);
		progressSpinner.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View newDiscoveryButton) {
		startBtDiscorvery();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		stopBtDiscorvery();
		// The caller gets the device only after a bonded pick or a successful pairing. Any other
		// dismissal, including cancel, reports null.
		if(callback != null){
			if(pairingSuccessfull){
				callback.onDevicePaired(currentDevice);
			}else{
				callback.onDevicePaired(null);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemView,
			int position, long itemId) {
		currentDevice = deviceAdapter.getItem(position);
		if (ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// A device that is already bonded needs no pairing, so it counts as success straight away.
		if (currentDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
			pairingSuccessfull = true;
			dialog.dismiss();
		} else {
			pairingSuccessfull = false;
			Toast.makeText(context, I18N.get(I18nKey.bt_pairing), Toast.LENGTH_LONG).show();
			// stopBtDiscorvery shows the refresh button, so the two lines after starting the
			// thread switch back to the spinner while pairing runs.
			stopBtDiscorvery();
			deviceAdapter.clear();
			// Pairing blocks on a socket connect, so it runs off the UI thread and answers through
			// onPairingFinished.
			new BluetoothPairingThread(currentDevice, this).start();
			refreshButton.setVisibility(View.GONE);
			progressSpinner.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPairingFinished(boolean pairingSuccessfull) {
		this.pairingSuccessfull = pairingSuccessfull;
		// On success the dismissal goes through onDismiss, which reports currentDevice. On failure
		// the device is forgotten and discovery restarts, so the user can pick again.
		if(pairingSuccessfull && currentDevice != null){
			progressSpinner.post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
		}else{
			currentDevice = null;
			progressSpinner.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, I18N.get(I18nKey.bt_pairing_failed), Toast.LENGTH_LONG).show();
					startBtDiscorvery();
				}
			});
		}

	}

	public interface OnDevicePairedListener {
		void onDevicePaired(BluetoothDevice device);
	}

	private final class BluetoothDeviceAdapter extends CustomViewListAdapter<BluetoothDevice> {
		/**
		 * Fixed id given to the title view in createView and looked up again in fillView.
		 */
		private static final int TITLE_TEXT_VIEW = 39483963;

		@Override
		public void add(BluetoothDevice device) {
			if (ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// Skips a device the list already contains or whose name is null, so only named
			// devices become rows.
			if(!contains(device) && device.getName() != null){
				super.add(device);
			}
		}

		@Override
		public void fillView(View convertView, BluetoothDevice dataItem) {
			if (ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			TextView tv = (TextView) convertView.findViewById(TITLE_TEXT_VIEW);
			tv.setText(dataItem.getName());
		}

		@Override
		public View createView(ViewGroup parent, BluetoothDevice item) {
			// Each row is a RelativeLayout holding one full-width TextView with 10dp margins on
			// every side.
			RelativeLayout layout = new RelativeLayout(parent.getContext());
			TextView title = new TextView(parent.getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(Density.dpToPx(10), Density.dpToPx(10),Density.dpToPx(10),Density.dpToPx(10));
			title.setId(TITLE_TEXT_VIEW);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			title.setLayoutParams(params);
			layout.addView(title);
			return layout;
		}
	}

	/**
	 * Callers can add buttons or options to the builder before show() creates the dialog from it.
	 */
	public Builder getBuilder() {
		return builder;
	}

}

/*
 * Hosts the discovery fragment and carries out pairing of the device the user picks. onCreate
 * checks permissions and Bluetooth support, asks to enable Bluetooth, adds the fragment with log
 * lines from the launching intent, and registers a receiver for bond and ACL broadcasts. When the
 * fragment reports a tapped device, the user confirms, bonding starts by reflection, a progress
 * dialog shows, the address is stored in app preferences and RESULT_OK is set. The receiver then
 * finishes the activity once the bond succeeds, or shows "Not Found" and dismisses the dialog
 * after two seconds. The receiver is unregistered in onStop and onDestroy and registered again in
 * onRestart.
 */
package com.ge.s24.scanner;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.ge.s24.R;
import com.mc.framework.McApplication;

import java.lang.reflect.Method;

public class BluetoothDiscoveryActivity extends FragmentActivity implements BluetoothDiscoveryFragment.OnFragmentInteractionListener {

	/**
	 * Request code sent with the system prompt to enable Bluetooth.
	 */
	public static int REQUEST_BLUETOOTH = 1;
	public static final int REQUEST_CODE = 789;
	private BluetoothAdapter BTAdapter;
	/**
	 * Overwritten by every bond or ACL broadcast, so it holds whichever device reported last.
	 */
	private BluetoothDevice device;
	/**
	 * Null until the user confirms pairing, which is why every dismiss path checks it first.
	 */
	ProgressDialog dialog;
	private BroadcastReceiver blueToothBondReciever;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_fragment_activity);
		// On failure this calls finish(), but finish() only schedules the close, so the rest of
		// onCreate still runs.
		checkPermissions();

		BTAdapter = BluetoothAdapter.getDefaultAdapter();

		blueToothBondReciever= new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();

				// BOND_BONDING is ignored; only the end states BONDED and NONE act.
				if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
					device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

					//Can have tree state BOND_BONDING default back BOND_NONE
					if (state == BluetoothDevice.BOND_BONDED) {
						// true also finishes the activity, returning the RESULT_OK set in
						// askBondDevice to the caller.
						dismisProgress(true);
					} else if (state == BluetoothDevice.BOND_NONE) {
						if (dialog != null) {
							dialog.setMessage("Not Found");
						}
						// The 2000 ms delay keeps "Not Found" on screen before the dialog closes;
						// the activity stays open so the user can try another device.
						final android.os.Handler handler = new android.os.Handler(BluetoothDiscoveryActivity.this.getMainLooper());
						final Runnable r = new Runnable() {
							public void run() {
								dismisProgress(false);
							}
						};
						handler.postDelayed(r, 2000);

					}
				} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
					device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// A paired device connecting or disconnecting only closes the dialog and does
					// not finish the activity.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						dismisProgress(false);
					}

				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
					device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						dismisProgress(false);
					}

				}
			}
		};

		// Returns before the fragment is added and the receiver registered, so the unregister
		// calls in onStop and onDestroy throw and are caught.
		if (BTAdapter == null) {
			new AlertDialog.Builder(this).setTitle("SALES 360 neo - Bluetooth").setMessage("Your phone does not support Bluetooth").setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
					.show();
			return;
		}

		// The fragment is still added below while the enable prompt sits on top; no result handler
		// reacts to the user's answer.
		if (!BTAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// If permissions are missing, this finishes the activity, but the enable prompt is
				// still launched.
				checkPermissions();
			}
			startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);
		}

		BluetoothDiscoveryFragment fragment = new BluetoothDiscoveryFragment();
		Bundle arg = new Bundle();
		// Forwards the launching intent's log lines to the fragment's log tab; the array may be
		// null.
		arg.putStringArray(BluetoothDiscoveryFragment.SCANNER_LOG_MESSAGES, getIntent().getStringArrayExtra(BluetoothDiscoveryFragment.SCANNER_LOG_MESSAGES));
		fragment.setArguments(arg);
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

		getActionBar().setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// The same actions are registered again in onRestart, because onStop removes this
		// receiver.
		IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter1.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(blueToothBondReciever, filter1);
	}

	private void checkPermissions() {
		// && binds tighter than ||: BLUETOOTH_CONNECT is required from API 31, fine location from
		// API 29, and coarse location always; any one missing shows a toast and closes the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
			|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
			|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			showMissingBluetoothPermission();
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checking again on every resume closes the screen if permissions were revoked while it
		// was in the background.
		checkPermissions();
	}

	@Override
	public void onFragmentInteraction(BluetoothDevice device) {

		askBondDevice(device);
	}

	private void askBondDevice(BluetoothDevice device) {
		// Only the connect permission is needed to bond, so the location permissions are not
		// checked here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			showMissingBluetoothPermission();
			return;
		}
		final BluetoothDevice bluetoothDevice = device;
		new AlertDialog.Builder(this).setTitle("SALES 360 neo - Bluetooth").setMessage(
				getString(R.string.askBondDevice, device.getName() + " (" + device.getAddress()
				+ ")")).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// A reflection failure leaves the click handler as a RuntimeException,
					// skipping the dialog, the preference write and the result.
					createBond(bluetoothDevice);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
				runDialog();
				// commit() writes the address synchronously before the bond outcome is known; the
				// fragment reads this key as the priority device, and unpairing removes it.
				McApplication.getApplicationPreferences().edit().putString("com.mc.bluetooth.barcodescanner.mac", bluetoothDevice.getAddress()).commit();

				// The result is only delivered once the activity finishes, through a successful
				// bond or a back or up press.
				setResult(RESULT_OK, BluetoothDiscoveryActivity.this.getIntent());
			}
		}).show();
	}

	/**
	 * Calls BluetoothDevice.createBond by reflection and returns its boolean, which is true when
	 * bonding started; askBondDevice ignores the value.
	 */
	public boolean createBond(BluetoothDevice btDevice) throws Exception {
		Class class1 = Class.forName("android.bluetooth.BluetoothDevice");
		Method createBondMethod = class1.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	private void showMissingBluetoothPermission() {
		// The application context lets the toast outlive this activity, which checkPermissions
		// finishes right after showing it.
		Toast.makeText(McApplication.getAppContext(), R.string.permission_feedback_scanner, Toast.LENGTH_SHORT).show();
	}

	private void runDialog() {
		dialog = new ProgressDialog(this);
		dialog.setTitle("Bluetooth pairing ...");
		dialog.setIndeterminate(true);
		// Being cancelable lets back close the dialog while bonding continues; the bond receiver
		// still acts on the outcome.
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * close decides whether the activity finishes as well as hiding the dialog.
	 */
	public void dismisProgress(boolean close) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (close) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onDestroy normally follows onStop, which has already unregistered the receiver, so this
		// second call throws and is caught.
		try {
			unregisterReceiver(blueToothBondReciever);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering here stops bond broadcasts while the activity is hidden; onRestart
		// restores them.
		try {
			unregisterReceiver(blueToothBondReciever);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Registers again the receiver that onStop removed, with the same three actions as
		// onCreate.
		IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter1.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(blueToothBondReciever, filter1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back and up always finish with RESULT_OK and the original intent, whether or not a
		// device was paired.
		setResult(RESULT_OK, getIntent());
		finish();
	}
}

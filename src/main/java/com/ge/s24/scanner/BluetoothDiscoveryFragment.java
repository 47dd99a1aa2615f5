/*
 * Provides the device picker UI as three tabs: paired devices, a live scan, and log messages
 * passed in through arguments. Selecting a tab stops any running scan first and then rebuilds that
 * tab's content. The paired tab fills a list from the adapter's bonded set, and tapping an entry
 * offers to unpair it by reflection and clears the stored scanner address. The scan tab starts a
 * BluetoothDiscovery run that feeds found devices into a new DeviceListAdapter and reported UUIDs
 * into DeviceUuidsList. Tapping a scanned device passes it to the host through
 * OnFragmentInteractionListener for pairing. The single deviceListAdapter field is replaced on
 * each tab setup, so taps are resolved against whichever list was built last.
 */
package com.ge.s24.scanner;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.ge.s24.R;
import com.mc.framework.McApplication;
import com.mc.framework.util.PermissionRequester;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothDiscoveryFragment extends Fragment implements AdapterView.OnItemClickListener, TabHost.OnTabChangeListener {
	private OnFragmentInteractionListener mListener;
	/**
	 * A single helper is kept for the fragment's lifetime, so its stop call reaches the receiver
	 * of the current scan.
	 */
	private BluetoothDiscovery bluetoothDiscovery = new BluetoothDiscovery();

	/**
	 * Filled only from ACTION_UUID broadcasts and cleared when each scan starts; scans here do not
	 * request SDP fetches themselves.
	 */
	private DeviceUuidsList deviceUuidsList = new DeviceUuidsList();

	/**
	 * Read once in onCreate and given to each DeviceListAdapter; null when no address is stored.
	 */
	private String priorityDeviceAdress;
	private TabHost tabHost;
	private TabHost.TabSpec tab1;
	private TabHost.TabSpec tab2;
	private TabHost.TabSpec tab3;
	public static final String SCANNER_LOG_MESSAGES = "scannerLogMessages";
	private AbsListView mListViewBondDevices;
	private AbsListView mListViewScanDevices;
	/**
	 * Shared by the paired list and the scan list, and replaced whenever either tab is set up.
	 */
	private DeviceListAdapter deviceListAdapter;
	private ProgressBar progressBar;

	public BluetoothDiscoveryFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairing done later in the host, or unpairing here, does not update this field until the
		// fragment is recreated.
		priorityDeviceAdress = McApplication.getApplicationPreferences().getString("com.mc.bluetooth.barcodescanner.mac", null);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// On Android 12+ asks for scan and connect together under request code 472, and only
			// when one of them is missing.
			PermissionRequester requester = new PermissionRequester(getActivity(), 472, Manifest.permission.BLUETOOTH_SCAN, getString(R.string.permission_feedback_scanner));
			requester.addRequest(Manifest.permission.BLUETOOTH_CONNECT);
			if (requester.isPermissionRequestNeeded())
				requester.sendRequest();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.bluetooth_discovery_fragment, container, false);
		progressBar = fragmentView.findViewById(R.id.progressBar1);

		initTabhost(fragmentView);

		mListViewBondDevices = fragmentView.findViewById(R.id.listBondDevices);
		// Taps on paired devices go to this fragment's onItemClick, which offers to unpair.
		mListViewBondDevices.setOnItemClickListener(this);

		mListViewScanDevices = fragmentView.findViewById(R.id.listScanDevices);
		mListViewScanDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				if (null != mListener) {
					// position indexes deviceListAdapter, which holds the scan results while the
					// scan tab is shown.
					BluetoothDevice device = deviceListAdapter.getItem(position);
					mListener.onFragmentInteraction(device);
					// Discovery stops as soon as a device is chosen; the host then handles
					// pairing.
					bluetoothDiscovery.stopDeviceScan(getContext());
				}
			}
		});

		// The first tab was selected before the tab listener was attached, so its list is filled
		// here directly.
		initTabBondDevices();
		return fragmentView;
	}

	private void unpairDevice(final BluetoothDevice device) {
		new AlertDialog.Builder(getContext()).setTitle("SALES 360 neo - Bluetooth").setMessage("Scanner entkoppeln").setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					// removeBond is reached by reflection; if it fails, the trace is printed and
					// the list and stored address stay unchanged.
					Method m = device.getClass().getMethod("removeBond", (Class[])null);
					m.invoke(device, (Object[])null);
					// Clears the whole list rather than removing one entry; selecting the tab
					// again reloads the bonded set.
					deviceListAdapter.clear();
					deviceListAdapter.notifyDataSetChanged();
					// Removes the stored address, but priorityDeviceAdress keeps the old value
					// until the fragment is recreated.
					McApplication.getApplicationPreferences().edit().remove("com.mc.bluetooth.barcodescanner.mac").apply();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private void initTabhost(View view) {
		tabHost = view.findViewById(android.R.id.tabhost);
		tabHost.setup();

		tab1 = tabHost.newTabSpec("Tab One");
		tab1.setContent(R.id.tab1);
		tab1.setIndicator(getString(R.string.deviceBonded));
		tabHost.addTab(tab1);

		tab2 = tabHost.newTabSpec("Tab Two");
		tab2.setContent(R.id.tab2);
		tab2.setIndicator(getString(R.string.scanningDevices));
		tabHost.addTab(tab2);

		tab3 = tabHost.newTabSpec("Tab Three");
		tab3.setContent(R.id.tab3);
		tab3.setIndicator(getString(R.string.log));
		tabHost.addTab(tab3);

		// Attached after all addTab calls, so selecting the first tab during setup does not
		// trigger onTabChanged.
		tabHost.setOnTabChangedListener(this);
	}

	private void initTabScannerLogMessages(View view) {
		progressBar.setVisibility(View.GONE);
		// Arguments may be absent when the fragment is built without a bundle, which leaves the
		// log list empty.
		String[] messages = getArguments() == null ? null : getArguments().getStringArray(SCANNER_LOG_MESSAGES);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		// view is the TabHost, so the lookup searches the tab contents for the log list.
		ListView listViewScanDevices = (ListView)view.findViewById(R.id.listLogMessages);
		if (messages != null) {
			adapter.addAll(messages);
		}
		listViewScanDevices.setAdapter(adapter);
	}

	private void initTabBondDevices() {
		progressBar.setVisibility(View.GONE);
		deviceListAdapter = new DeviceListAdapter(getActivity(), priorityDeviceAdress);
		deviceListAdapter.clear();
		mListViewBondDevices.setAdapter(deviceListAdapter);

		// Without connect permission on Android 12+, asks for it and leaves the list empty;
		// selecting the tab again after granting fills it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			PermissionRequester requester = new PermissionRequester(getActivity(), 472, Manifest.permission.BLUETOOTH_CONNECT, getString(R.string.permission_feedback_scanner));
			if (requester.isPermissionRequestNeeded())
				requester.sendRequest();
			return;
		}

		// If there are paired devices
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				deviceListAdapter.add(device);
			}
		}
	}

	private void initTabScanDevices() {
		// Visible until onDiscoveryFinished hides it; if startDeviceScan returns early for missing
		// permission, the bar stays visible.
		progressBar.setVisibility(View.VISIBLE);
		deviceListAdapter = new DeviceListAdapter(getActivity(), priorityDeviceAdress);
		deviceListAdapter.clear();
		mListViewScanDevices.setAdapter(deviceListAdapter);

		deviceUuidsList.clear();

		// false means found devices are not asked for their service UUIDs.
		bluetoothDiscovery.startDeviceScan(getContext(), false, new BluetoothDiscovery.BluetoothDiscoveryCallback() {
			@Override
			public void onDeviceFound(BluetoothDevice device) {

				deviceListAdapter.add(device);
				deviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onUUID(BluetoothDevice device, UUID uuid) {
				deviceUuidsList.add(device, uuid);
			}

			@Override
			public void onDiscoveryFinished() {
				// The finish broadcast can arrive after the fragment has detached, so the UI
				// update is skipped then.
				if (getContext() == null)
					return;

				progressBar.setVisibility(View.GONE);
			}

			// Closes any pairing progress dialog in the host without finishing it; this fires for
			// each already paired device found and once more when discovery ends.
			@Override
			public void onBondedDeviceFound() {
				((BluetoothDiscoveryActivity)getActivity()).dismisProgress(false);
			}
		});
	}

	/**
	 * Pairs a device with its UUIDs in arrival order; duplicates are kept.
	 */
	public class DeviceUuids {
		public BluetoothDevice device;
		public List<UUID> uuids = new ArrayList<>();

		public DeviceUuids(BluetoothDevice device) {
			this.device = device;
		}

		public void addUuid(UUID uuid) {
			uuids.add(uuid);
		}
	}

	public class DeviceUuidsList extends ArrayList<DeviceUuids> {

		/**
		 * Searches by address; for example, UUIDs A and B for device X and then C for device Y
		 * give [X: A, B] and [Y: C], with each match also refreshing the stored device object.
		 */
		public void add(BluetoothDevice device, UUID uuid) {
			for (DeviceUuids deviceUuids : this) {
				if (deviceUuids.device.getAddress().equals(device.getAddress())) {
					deviceUuids.device = device;
					deviceUuids.addUuid(uuid);
					return;
				}
			}
			// first UUID of this device: start a new entry
			DeviceUuids deviceUuids = new DeviceUuids(device);
			deviceUuids.addUuid(uuid);
			add(deviceUuids);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// a tap on a paired device offers to unpair it
		unpairDevice(deviceListAdapter.getItem(position));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host must implement the listener; otherwise attaching fails with a message
			// naming the context.
			mListener = (OnFragmentInteractionListener)context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that scan-list taps after detach are ignored by the null check in the click
		// handler.
		mListener = null;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Leaving the scan tab ends discovery and unregisters its receiver; choosing the scan tab
		// again starts a new scan with a new list.
		bluetoothDiscovery.stopDeviceScan(getContext());
		if (tabHost.getCurrentTab() == 0) {
			initTabBondDevices();
		}
		else if (tabHost.getCurrentTab() == 1) {
			initTabScanDevices();
		}
		else if (tabHost.getCurrentTab() == 2) {
			// Passes the TabHost as the root in which to look up the log list.
			initTabScannerLogMessages(tabHost);
		}
	}

	/**
	 * Implemented by BluetoothDiscoveryActivity, which asks the user to pair the given device.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(BluetoothDevice device);
	}

}

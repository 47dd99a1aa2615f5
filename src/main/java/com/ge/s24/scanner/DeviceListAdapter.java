/*
 * Shows Bluetooth devices in a two-line list, name above address, colouring the name to mark the
 * preferred device and paired devices. add ignores a device already in the list, so repeated
 * discovery results show each device once.
 */
package com.ge.s24.scanner;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mc.framework.McApplication;

public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {

    private Context context;
    /**
     * Address whose row is shown in blue; it is compared with equals, so null matches no device.
     */
    private String priorityDeviceAddress;

    public DeviceListAdapter (Context context, String priorityDeviceAddress) {

        // The layout given here is not used for rows; getView inflates its own two-line layout.
        super(context, android.R.layout.simple_list_item_1);
        this.context = context;
        this.priorityDeviceAddress = priorityDeviceAddress;
    }

    /**
     * A new row is inflated on every call. Without the Bluetooth permission for the running API
     * level, the row is returned with both texts left empty.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BluetoothDevice bluetoothDevice = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(android.R.layout.simple_list_item_2, null);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED)) {

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);

            text1.setText(bluetoothDevice.getName());

            // highlight the priority device
            if (bluetoothDevice.getAddress().equals(priorityDeviceAddress)) {
                // The priority check comes first, so a paired priority device is still blue, not
                // green.
                text1.setTextColor(Color.BLUE);
            }
            // check if device is paired
            else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                text1.setTextColor(Color.GREEN);
            } else // device not paired
            {
                text1.setTextColor(Color.BLACK);
            }


            TextView text2 = (TextView) view.findViewById(android.R.id.text2);
            text2.setText(bluetoothDevice.getAddress());
        }
        return view;
    }

    /**
     * Compares the device with every current item using equals and adds it only when none matches.
     * Example: adding a device already at position 2 leaves the count unchanged.
     */
    @Override
    public void add(BluetoothDevice object) {

        boolean exists = false;
        for (int i = 0; i < getCount(); ++i) {
            if (getItem(i).equals(object)) {
                exists = true;
            }
        }
        if (!exists) {
            super.add(object);
        }
    }
}

package com.ge.s24;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.ge.s24.util.Settings;

/**
 * Settings screen, opened from the start screen's drawer. The switches write straight into the
 * application preferences that {@link Settings} reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

		SwitchPreference bluetoothScanner = new SwitchPreference(this);
		bluetoothScanner.setKey(Settings.BLUETOOTH_SCANNER_ENABLED);
		bluetoothScanner.setTitle(R.string.bluetooth_scan);
		bluetoothScanner.setDefaultValue(false);
		screen.addPreference(bluetoothScanner);

		setPreferenceScreen(screen);

		setTitle(R.string.config);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

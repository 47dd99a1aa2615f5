package com.ge.s24;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.ge.s24.util.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The settings screen of the start screen's drawer switches the Bluetooth scanner that the questionnaires read.
 */
public class SettingsActivityTest extends PortalTestBase
{
	@Test
	public void scannerSwitchChangesTheSetting() throws Exception
	{
		loginSynchro();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		clickDrawerEntry(start, R.string.config);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		ListView list = settings.getListView();
		assertFalse(Settings.isBluetoothScannerEnabled());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		assertTrue(Settings.isBluetoothScannerEnabled());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		assertFalse(Settings.isBluetoothScannerEnabled());
	}
}

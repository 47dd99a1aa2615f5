package com.mc.framework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Keeps the last known battery state of the device, which the error reports name.
 */
public class BatteryState {

	private static int levelPercent = -1;
	private static boolean charging;

	public static void init(Context context) {
		Intent current = context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				update(intent);
			}
		}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// the battery broadcast is sticky: the current state comes back at once
		if (current != null) {
			update(current);
		}
	}

	private static void update(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		levelPercent = level >= 0 && scale > 0 ? level * 100 / scale : -1;
		charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	static String describe() {
		if (levelPercent < 0) {
			return "unknown";
		}
		return levelPercent + "%" + (charging ? ", charging" : "");
	}
}

package com.mc.framework.util;

import android.content.Context;

/**
 * Converts density independent pixels to pixels of the device's screen.
 */
public class Density {

	private static float density = 1f;

	public static void initDensity(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPx(float dp) {
		return Math.round(dp * density);
	}
}

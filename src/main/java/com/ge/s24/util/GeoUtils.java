package com.ge.s24.util;

import android.location.Location;

public class GeoUtils
{
	/**
	 * Distance between two points in metres.
	 */
	public static double distanceTo(double lat1, double lng1, double lat2, double lng2)
	{
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}
}

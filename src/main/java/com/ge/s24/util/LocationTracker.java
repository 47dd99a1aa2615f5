/*
 * Finds a device position for starting a service day and checks the device for mock-location use.
 * requestUpdates, getLocation and the search task first call canGetLocation, which lazily fetches
 * the static LocationManager that the provider checks and lookups use.
 * showProgressAndWaitForValidPosition starts FindLocationAsyncTask, which shows a blocking dialog,
 * polls the last known fixes once a second and hands the accepted fix, or null, to the fragment's
 * onLocate. The accepted fix is kept in a static field shared by all instances.
 */
package com.ge.s24.util;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ge.s24.PlaceServicedaysFragment;
import com.ge.s24.R;
import com.mc.framework.McApplication;
import com.mc.framework.date.DateTime;

import java.util.List;

public class LocationTracker implements LocationListener {

	/**
	 * Static, so every instance and getLastServicedayStartLocation see the same value; the
	 * constructor and each search start reset it to null.
	 */
	private static Location lastServicedayStartLocation = null;
	/**
	 * A fix counts as precise only when its reported accuracy radius is below this many metres.
	 */
	private static final double highAccuracyMeters = 200.0;
	private static final int triesInLoop = 40; // =>40 Sekunden
	/**
	 * Once the try counter passes this value, the search drops the accuracy requirement and also
	 * falls back to the network provider.
	 */
	private static final int triesGetHighAccuracy = 20; // => 20 Sekunden

	/**
	 * Set when a search gives up after running out of tries; cleared when a new search starts.
	 */
	public Long lastTryToSearchForValidPosition = null;
	/**
	 * Created lazily in canGetLocation; the provider checks, getLocation and removeUpdates all
	 * read it.
	 */
	private static LocationManager locationManager;
	public FindLocationAsyncTask findLocationAsyncTask;

	/**
	 * Prevents registering this listener twice and removing updates that were never requested.
	 */
	private boolean isUpdatesRequested = false;

	public LocationTracker() {
		lastServicedayStartLocation = null;
	}

	/**
	 * Registers for GPS and network updates with zero minimum time and distance, so providers
	 * deliver fixes as often as they can; onLocationChanged ignores them, and the fixes are read
	 * through getLastKnownLocation instead.
	 */
	public void requestUpdates(){
		if (!canGetLocation() || isUpdatesRequested) {
			return;
		}
		try {
			if (isGpsLocationProviderEnabled()) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}
			if (isNetworkLocationProviderEnabled()) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			}
		} catch (SecurityException e) {
		}
		isUpdatesRequested = true;

	}

	/**
	 * Takes the last GPS fix only if it reports accuracy under 200 m and stores it as the shared
	 * location; otherwise the previously stored value is returned, which may be an older fix or
	 * null.
	 */
	public Location getLocation() {
		if (!canGetLocation()) {
			return null;
		}

		try {
			Location lastKnwonLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastKnwonLocation != null && lastKnwonLocation.hasAccuracy() && lastKnwonLocation.getAccuracy() < highAccuracyMeters) {
				lastServicedayStartLocation = lastKnwonLocation;
			}
		} catch (SecurityException e) {
		}

		return lastServicedayStartLocation;
	}
	/**
	 * Needs at least one of the GPS or network providers switched on and, from Android 6 on, both
	 * fine and coarse location permissions granted.
	 */
	public boolean canGetLocation() {
		if (locationManager == null) {
			locationManager = (LocationManager) McApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		}

		if (!((this.isGpsLocationProviderEnabled()) || this.isNetworkLocationProviderEnabled())) {
			return false;
		} else {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				) {
					return false;
				}
			}

		}

		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {}

	/**
	 * Stops the registration and clears the flag only when both providers are off, so a later
	 * requestUpdates can register again.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		if (!((this.isGpsLocationProviderEnabled()) || this.isNetworkLocationProviderEnabled())) {
			locationManager.removeUpdates(this);
			isUpdatesRequested = false;
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only out-of-service or temporarily-unavailable statuses are acted on, and then only if
		// both providers are off.
		if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
			if (!((this.isGpsLocationProviderEnabled()) || this.isNetworkLocationProviderEnabled())) {
				locationManager.removeUpdates(this);
				isUpdatesRequested = false;
			}
		}
	}

	public void removeUpdates() {
		if (isUpdatesRequested) {
			locationManager.removeUpdates(this);
			isUpdatesRequested = false;
		}
	}

	/**
	 * Any failure, including one raised because locationManager is not set yet, is logged and
	 * reported as disabled.
	 */
	public boolean isGpsLocationProviderEnabled() {
		try {
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			Log.d(LocationTracker.class.getName(), e.getMessage());
			return false;
		}
	}

	public boolean isNetworkLocationProviderEnabled() {
		try {
			return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			Log.d(LocationTracker.class.getName(), e.getMessage());
			return false;
		}
	}

	/**
	 * The only task parameter is the maximum fix age in milliseconds; for example 60000 rejects
	 * any fix older than one minute.
	 */
	public void showProgressAndWaitForValidPosition(PlaceServicedaysFragment callerFragment, long maxTimeWaitForPositionOutdated) {
		lastTryToSearchForValidPosition = null;
		findLocationAsyncTask = new FindLocationAsyncTask(callerFragment);
		findLocationAsyncTask.execute(new Long[] { maxTimeWaitForPositionOutdated });
	}

	public static boolean isMockSettingsON(Context context) {
		// returns true if the last known GPS location comes from a mock provider
			try {
				LocationManager lm = (LocationManager)McApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
				// Unlike canGetLocation, one granted permission is enough here; with neither
				// granted the answer is false.
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				) {
					return false;
				}
				Location mLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				// Android 12 and later use isMock, earlier versions isFromMockProvider; without a
				// last GPS fix the null dereference lands in the catch and yields false.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					return mLocation.isMock();
				}
				return mLocation.isFromMockProvider();
			} catch (Exception e) {
				return false;
			}
	}

	/**
	 * Counts installed apps other than this one that request the mock location permission; a
	 * package that disappears between listing and lookup is logged and skipped.
	 */
	public boolean areThereMockPermissionApps(Context context) {
		int count = 0;

		try {
			PackageManager pm =  context.getPackageManager();
			List<ApplicationInfo> packages =
					pm.getInstalledApplications(PackageManager.GET_META_DATA);

			for (ApplicationInfo applicationInfo : packages) {
				try {
					PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,PackageManager.GET_PERMISSIONS);

					// Get Permissions
					String[] requestedPermissions = packageInfo.requestedPermissions;

					if(requestedPermissions != null) {
						for (String requestedPermission : requestedPermissions) {
							if (requestedPermission.equals("android.permission.ACCESS_MOCK_LOCATION")
									&& !applicationInfo.packageName.equals(context.getPackageName())) {
								count++;
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("MockDeductionTag", "Got exception --- " + e.getMessage());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		if (count > 0) return true;
		return false;
	}

	/**
	 * Needs a task started by showProgressAndWaitForValidPosition, since findLocationAsyncTask is
	 * null until then.
	 */
	public void cancel() {
		findLocationAsyncTask.cancel();
	}

	/**
	 * onPreExecute clears the shared location and shows the dialog, doInBackground polls off the
	 * UI thread, and onPostExecute reports back on the UI thread.
	 */
	public class FindLocationAsyncTask extends AsyncTask<Long, Void, Location> {

		/**
		 * Cleared by the dialog's cancel button or cancel(); the loop checks it once per
		 * iteration, so a stop takes effect within about a second.
		 */
		public boolean isRunning = true;
		private ProgressDialog progressDialog;
		private final PlaceServicedaysFragment callerFragment;
		/**
		 * Set only when the search ends on a failure; onPostExecute uses it to choose between an
		 * alert and a normal result.
		 */
		private String errorMessage = null;

		public FindLocationAsyncTask(final PlaceServicedaysFragment callerFragment) {
			this.callerFragment = callerFragment;
		}

		@Override
		protected void onPreExecute() {
			lastServicedayStartLocation = null;
			progressDialog = new ProgressDialog(callerFragment.getActivity());
			progressDialog.setTitle("SALES 360 neo");
			progressDialog.setMessage(callerFragment.getString(R.string.msgSearchGeoPosition));
			progressDialog.setIndeterminate(true);
			// Back and outside taps can't dismiss the dialog; its negative button stops polling
			// before closing it.
			progressDialog.setCancelable(false);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, callerFragment.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isRunning = false;
							progressDialog.cancel();
						}
					});
			progressDialog.show();
		}

		@Override
		protected Location doInBackground(Long... params) {
			errorMessage = null;
			int countTry = 0;

			while (isRunning) {
				try {
					// After 41 failed tries (counter 0 to 40, about 41 seconds of sleeping) it
					// records when it gave up and returns null without an error, so onPostExecute
					// closes the dialog and passes null to onLocate.
					if (countTry > 40) {
						lastTryToSearchForValidPosition = new DateTime().getTimestamp();
						lastServicedayStartLocation = null;
						return null;
					}

					if (!canGetLocation()) {
						errorMessage = callerFragment.getString(R.string.permission_feedback_location);
						return null;
					}

					Location position = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					// The network provider is consulted only after more than 20 tries without any
					// GPS fix.
					if (position == null && countTry > triesGetHighAccuracy) {
						position =  locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}

					if (position != null){
						Log.d("Location", "time:"+position.getTime()+" | tries:"+countTry+" | accurancy:"+position.getAccuracy());
						// A fix must be no older than params[0] and either under 200 m accurate or
						// found after try 20; a 10 s old fix with 350 m accuracy is rejected at
						// try 5 but accepted at try 21.
						if (System.currentTimeMillis() - position.getTime() <= params[0]
								 && (countTry > triesGetHighAccuracy || position.hasAccuracy() && position.getAccuracy()<highAccuracyMeters)) {
							Log.d("Location", position.toString());
							lastServicedayStartLocation = position;
							return position;
						}
					}
					countTry++;

					Thread.sleep(1000);
				} catch (SecurityException | InterruptedException| IllegalStateException ex) {
					errorMessage = ex.getMessage();
					return null;
				} catch (Exception ex) {
					Log.e("ERROR LocationTracker", ex.getMessage(), ex);
					errorMessage = ex.getMessage();
					return null;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Location result) {
			// Only touches the UI while the fragment's activity is alive and the dialog still
			// showing, so nothing is reported after the cancel button closed it.
			if ((callerFragment != null && callerFragment.getActivity() != null && !callerFragment.getActivity().isDestroyed()) && progressDialog != null && progressDialog.isShowing()) {
				// On error the progress dialog turns into an alert with no spinner, and its cancel
				// button, relabelled OK, closes it.
				if (errorMessage != null) {
					progressDialog.setTitle(McApplication.getAppContext().getString(android.R.string.dialog_alert_title));
					progressDialog.setMessage(errorMessage);
					progressDialog.setIndeterminateDrawable(null);
					progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setText(android.R.string.ok);
				} else {
					lastServicedayStartLocation = result;
					progressDialog.cancel();
					callerFragment.onLocate(lastServicedayStartLocation);
				}
			}
		}

		protected void cancel() {
			isRunning = false;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}

	public static Location getLastServicedayStartLocation() {
		return lastServicedayStartLocation;
	}
}

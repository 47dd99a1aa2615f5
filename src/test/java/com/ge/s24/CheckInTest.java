package com.ge.s24;

import static com.ge.s24.DayOverviewTest.openMarket;
import static com.ge.s24.DayOverviewTest.start;
import static com.ge.s24.DayOverviewTest.tapVisit;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.ge.s24.util.LocationTracker;
import com.mc.framework.McApplication;
import com.mc.framework.db.Database;

import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Check-in at the demo market (radius 200 m) at the visit of today that needs one (serviceday 8101).
 */
public class CheckInTest extends PortalTestBase
{
	private LocationManager locationManager;

	@Before
	public void device() throws Exception
	{
		// the tracker keeps the location service of the first test's application
		java.lang.reflect.Field manager = LocationTracker.class.getDeclaredField("locationManager");
		manager.setAccessible(true);
		manager.set(null, null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) McApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void insideTheRadiusChecksIn() throws Exception
	{
		checkInAt(52.5210, 13.4050);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_visitCheckedIn), ShadowToast.getTextOfLatestToast());
		assertEquals("CHECKED_IN|52.521|ROLE_MB|Android", Database.rawQueryFirstValue("SELECT ss.status || '|' || ss.check_in_lat"
				+ " || '|' || ss.checked_in_by_role || '|' || sd.reported_via FROM serviceday_status ss"
				+ " JOIN serviceday sd ON sd.id = ss.serviceday_id WHERE ss.serviceday_id = 8101"));
	}

	@Test
	public void outsideTheRadiusShowsTheRadiusDialog() throws Exception
	{
		checkInAt(52.5600, 13.4050);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_check_radius, "200"), message());
		assertEquals(ServicedayStatus.STATUS.CREATED.name(), status());
	}

	@Test
	public void locationOffShowsItsDialog() throws Exception
	{
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		checkInAt(52.5210, 13.4050);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activate_location_in_settings), message());
		assertEquals(ServicedayStatus.STATUS.CREATED.name(), status());
	}

	@Test
	public void aMockLocationIsLoggedAndRefused() throws Exception
	{
		PackageInfo mocker = new PackageInfo();
		mocker.packageName = "demo.gps.mocker";
		mocker.applicationInfo = new ApplicationInfo();
		mocker.applicationInfo.packageName = mocker.packageName;
		mocker.requestedPermissions = new String[] { "android.permission.ACCESS_MOCK_LOCATION" };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mocker);
		mock = true;
		checkInAt(52.5210, 13.4050);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GPSErrorMessageWithoutSettingRights), message());
		assertEquals("8101", Database.rawQueryFirstValue("SELECT serviceday_id FROM log_gps_spoofing"));
		assertEquals(ServicedayStatus.STATUS.CREATED.name(), status());
	}

	@Test
	public void theMaximumOfOpenCheckInsStopsTheCheckIn() throws Exception
	{
		List<JSONObject> persons = portal.getStore().rows("person_global");
		persons.get(0).put("person_max_check_ins", 0);
		portal.getStore().saveRows("person_global", persons);
		checkInAt(52.5210, 13.4050);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_maxCheckInStatusReached, "0"), ShadowToast.getTextOfLatestToast());
		assertEquals(ServicedayStatus.STATUS.CREATED.name(), status());
	}

	@Test
	public void checkInSwitchedOffForTheUserOpensTheVisit() throws Exception
	{
		portal.getStore().saveRows("users_global_disable_checkin", Arrays.asList(OpenVisitTest.row("{\"id\":8302,\"users_global_id\":1001,"
				+ "\"active_from\":\"${today-1}\",\"active_to\":\"${today+1}\",\"deleted\":0,\"mod_user\":\"portal\",\"mod_stamp\":0}")));
		PlaceServicedaysFragment market = openMarket(start(), "Demo Markt");
		tapVisit(market, "Regalservice");

		assertEquals(FeedbackQuestionaireActivity.class.getName(),
				shadowOf(market.getActivity()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ServicedayStatus.STATUS.CREATED.name(), status());
	}

	private boolean mock;

	private void checkInAt(double lat, double lng) throws Exception
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setMock(mock);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		PlaceServicedaysFragment market = openMarket(start(), "Demo Markt");
		tapVisit(market, "Regalservice");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.q_checkInNow), message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static String status()
	{
		return Database.rawQueryFirstValue("SELECT status FROM serviceday_status WHERE serviceday_id = 8101");
	}
}

package com.ge.s24.questionaire;

import static com.ge.s24.questionaire.ArticleListTest.click;
import static com.ge.s24.questionaire.ArticleListTest.idle;
import static com.ge.s24.questionaire.ArticleListTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Camera;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.ge.s24.Application;
import com.ge.s24.PortalTestBase;
import com.ge.s24.R;
import com.ge.s24.Visit;
import com.ge.s24.scanner.BluetoothDiscoveryActivity;
import com.ge.s24.scanner.BluetoothDiscoveryFragment;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.util.Settings;
import com.ge.s24.util.barcodescanner.AbstractBarcodeScannerView;
import com.ge.s24.util.barcodescanner.BarcodeCamScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.mc.framework.McApplication;
import com.mc.framework.db.Database;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The Bluetooth barcode scanner and the camera scanner, on the demo drugstore's disposition question (visit
 * 11101): Robolectric's Bluetooth and camera shadows stand in for the devices.
 */
public class BarcodeScannerTest extends PortalTestBase
{
	static final String BODYLOTION = "4001234515014", SCANNER_MAC = "com.mc.bluetooth.barcodescanner.mac";

	@Test
	public void scannerIsPairedAndItsCodeLandsInTheArticleQuestion() throws Exception
	{
		loginSynchro();
		McApplication.getApplicationPreferences().edit().putBoolean(Settings.BLUETOOTH_SCANNER_ENABLED, true).commit();
		grantBluetooth();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Barcode Scanner");
		shadowOf(device).setCreatedBond(true);
		ActivityController<FeedbackQuestionaireActivity> controller = Robolectric.buildActivity(FeedbackQuestionaireActivity.class,
				new Intent().putExtra("visit", Visit.readVisit(11101L))).setup();
		FeedbackQuestionaireActivity activity = controller.get();
		idle();
		assertEquals(R.drawable.ic_bluetooth, icon(activity));

		// the Bluetooth icon opens the discovery: the scan finds the scanner, a tap pairs it; back in the
		// questionnaire the scanner connects over RFCOMM (green icon); its code lands in the disposition
		pairInTheDiscovery(controller, device);
		OutputStream socket = shadowOf(device.createRfcommSocketToServiceRecord(null)).getInputStreamFeeder();
		socket.write((ArticleListTest.HANDCREME + "\r\n").getBytes());
		for (int wait = 0; wait < 50 && amount(11501) == null; wait++)
			waitAndIdle();
		assertEquals("6", amount(11501));

		// the scanner's link drops: the questionnaire's status check will connect again
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
		assertEquals(BluetoothScanner.ScannerStatus.NOT_RUNNING, Application.getScannerStatus());

		// a second scanner paired in the discovery is the one the questionnaire connects to
		BluetoothDevice second = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(second).setName("Zweiter Scanner");
		shadowOf(second).setCreatedBond(true);
		pairInTheDiscovery(controller, second);

		// the discovery again: its scanner log ends with that connection; the paired scanner is listed, a tap unpairs it
		activity.onOptionsItemSelected(bluetoothItem(activity));
		Intent discover = shadowOf(activity).getNextStartedActivityForResult().intent;
		String connected = null;
		for (String message : discover.getStringArrayExtra(BluetoothDiscoveryFragment.SCANNER_LOG_MESSAGES))
			if (message.startsWith("trying to connect to "))
				connected = message;
		assertTrue(connected, connected.endsWith("(" + second.getAddress() + ")"));
		BluetoothDiscoveryActivity discovery = Robolectric.buildActivity(BluetoothDiscoveryActivity.class, discover).setup().get();
		ListView bonded = discovery.findViewById(R.id.listBondDevices);
		bonded.performItemClick(bonded.getAdapter().getView(0, null, bonded), 0, 0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
		assertEquals(null, McApplication.getApplicationPreferences().getString(SCANNER_MAC, null));
	}

	/**
	 * Taps the questionnaire's Bluetooth icon; in the discovery the scan finds the device and a tap pairs it; the
	 * discovery's result goes back to the questionnaire, which connects to the scanner (green icon).
	 */
	private static void pairInTheDiscovery(ActivityController<FeedbackQuestionaireActivity> controller, BluetoothDevice device)
			throws Exception
	{
		FeedbackQuestionaireActivity activity = controller.get();
		activity.onOptionsItemSelected(bluetoothItem(activity));
		Intent discover = shadowOf(activity).getNextStartedActivityForResult().intent;
		controller.pause();
		BluetoothDiscoveryActivity discovery = Robolectric.buildActivity(BluetoothDiscoveryActivity.class, discover).setup().get();
		((TabHost) discovery.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		discovery.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
		ListView found = discovery.findViewById(R.id.listScanDevices);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		discovery.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		idle();
		assertTrue(discovery.isFinishing());
		assertEquals(device.getAddress(), McApplication.getApplicationPreferences().getString(SCANNER_MAC, null));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);

		shadowOf(activity).receiveResult(discover, shadowOf(discovery).getResultCode(), shadowOf(discovery).getResultIntent());
		controller.resume();
		for (int wait = 0; wait < 50 && icon(activity) != R.drawable.ic_bluetooth_g; wait++)
			waitAndIdle();
		assertEquals(R.drawable.ic_bluetooth_g, icon(activity));
	}

	@Test
	public void cameraFrameWithAnEan13FindsTheArticle() throws Exception
	{
		loginSynchro();
		FeedbackQuestionaireActivity activity = cameraReady();
		scan(activity, BODYLOTION);
		// one packaging unit, open for editing
		assertEquals("4", amount(15501));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_COVERAGE").isAdded());
	}

	@Test
	public void unknownCodesAndMissingDevicesOrPermissionsAreRefused() throws Exception
	{
		loginSynchro();
		// an EAN-13 not in the list
		FeedbackQuestionaireActivity activity = cameraReady();
		scan(activity, "4009999999995");
		assertEquals(activity.getString(R.string.ean_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_COVERAGE"));

		// no camera permission: no preview
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		click(ArticleListTest.step(activity).getView().findViewById(R.id.ibCamScan));
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("Die Kamera kann aufgrund fehlender App-Berechtigungen nicht geöffnet werden", ShadowToast.getTextOfLatestToast());

		// no Bluetooth on the device: a dialog closes the discovery
		grantBluetooth();
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		BluetoothDiscoveryActivity discovery = Robolectric.buildActivity(BluetoothDiscoveryActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your phone does not support Bluetooth", shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
		assertTrue(discovery.isFinishing());

		// no permission to connect: a toast, and the screen closes
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		discovery = Robolectric.buildActivity(BluetoothDiscoveryActivity.class).create().get();
		assertEquals(activity.getString(R.string.permission_feedback_scanner), ShadowToast.getTextOfLatestToast());
		assertTrue(discovery.isFinishing());
	}

	@Test
	public void hardwareScanRefusedByItsMinimumLetsTheNextScanIn() throws Exception
	{
		// one Duschgel is below its minimum of 2: refused without a question, the next scan counts
		change("article", 11502, "min_value", 2);
		loginSynchro();
		FeedbackQuestionaireActivity activity = open(11101);
		activity.onBarcodeReceived(ArticleListTest.DUSCHGEL);
		idle();
		assertEquals(activity.getString(R.string.count_min_value_message, 2), ShadowToast.getTextOfLatestToast());
		activity.onBarcodeReceived(ArticleListTest.HANDCREME);
		idle();
		assertEquals("6", amount(11501));
	}

	static void grantBluetooth()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	static void waitAndIdle() throws InterruptedException
	{
		Thread.sleep(100);
		idle();
	}

	/**
	 * The disposition question of visit 11101 on a device with a back camera the app may use.
	 */
	static FeedbackQuestionaireActivity cameraReady()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		return open(11101);
	}

	/**
	 * Taps the article list's camera button, shows the scanner's camera a frame with the EAN-13 and hands its
	 * result back to the questionnaire.
	 */
	static void scan(FeedbackQuestionaireActivity activity, String ean) throws Exception
	{
		click(ArticleListTest.step(activity).getView().findViewById(R.id.ibCamScan));
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		BarcodeCamScannerActivity scanner = Robolectric.buildActivity(BarcodeCamScannerActivity.class, intent).setup().get();
		idle();
		Camera camera = preview(scanner);
		shadowOf(camera).invokePreviewCallback(frame(ean));
		assertTrue(scanner.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		Intent result = shadowOf(scanner).getResultIntent();
		assertEquals(ean, result.getStringExtra(BarcodeCamScannerActivity.INTENT_TEXT));
		shadowOf(activity).receiveResult(intent, shadowOf(scanner).getResultCode(), result);
		idle();
	}

	static String amount(long articleId)
	{
		return Database.rawQueryFirstValue("SELECT aa.amount FROM answer_article aa JOIN answer a ON aa.answer_id = a.id "
				+ "WHERE a.serviceday_id = 11101 AND aa.deleted = 0 AND aa.article_id = ?", articleId + "");
	}

	static MenuItem bluetoothItem(Activity activity)
	{
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (activity.getString(R.string.bluetooth_scan).equals(menu.getItem(i).getTitle().toString()))
				return menu.getItem(i);
		throw new AssertionError("no Bluetooth icon");
	}

	static int icon(Activity activity)
	{
		return shadowOf(bluetoothItem(activity).getIcon()).getCreatedFromResId();
	}

	/**
	 * The scanner's camera once its preview surface exists (a device creates it when the view is shown).
	 */
	static Camera preview(BarcodeCamScannerActivity scanner) throws Exception
	{
		ViewGroup view = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceView surface = (SurfaceView) view.getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		Field camera = AbstractBarcodeScannerView.class.getDeclaredField("mCamera");
		camera.setAccessible(true);
		return (Camera) camera.get(view);
	}

	/**
	 * A 640x480 NV21 preview frame of a portrait-held back camera (sensor turned by 90°) that shows the EAN-13 of
	 * the code upright in the middle of the screen.
	 */
	static byte[] frame(String code) throws Exception
	{
		int width = 640, height = 480;
		BitMatrix ean = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 340, 200);
		int left = (height - ean.getWidth()) / 2, top = (width - ean.getHeight()) / 2;
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
			{
				// the upright image's column height-1-y, row x
				int column = height - 1 - y - left, row = x - top;
				boolean bar = column >= 0 && column < ean.getWidth() && row >= 0 && row < ean.getHeight() && ean.get(column, row);
				frame[x + y * width] = (byte) (bar ? 0 : 255);
			}
		return frame;
	}
}

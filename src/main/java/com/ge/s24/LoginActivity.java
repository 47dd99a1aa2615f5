/*
 * Signs a user in against the local users table, running a server login synchronisation first when
 * the device is online. startSynchro starts the synchronisation, getSynchroEventListener waits for
 * its end on the UI thread, and checkLogin then installs a pending update or checks the
 * credentials and opens StartActivity. When the device is offline or the synchronisation failed,
 * login is still allowed if the last successful synchronisation is recent enough. A date-bound
 * support PIN protects a support menu that can back up, delete or reset local data. The backup
 * goes through a folder picker and onActivityResult.
 */
package com.ge.s24;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.legacy.app.FragmentCompat;

import com.ge.s24.synchro.AndroidSynchroHandlerS24;
import com.ge.s24.synchro.CompleteServicedaySynchroFinishedListener;
import com.ge.s24.util.AutoLogout;
import com.ge.s24.util.MemoryUtil;
import com.ge.s24.util.PasswordEncrypter;
import com.ge.s24.util.UpdateS24;
import com.mc.framework.McApplication;
import com.mc.framework.activity.McActivity;
import com.mc.framework.activity.ViewComponent;
import com.mc.framework.config.LauncherConfig;
import com.mc.framework.db.Database;
import com.mc.framework.file.Directory;
import com.mc.framework.synchro.OnSynchroEventListener;
import com.mc.framework.synchro.SynchroView;
import com.mc.framework.util.PermissionRequester;
import com.mc.framework.util.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import moco.p2s.client.events.SynchroEndEvent;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.protocol.TodoRequest;

/**
 * 
 * Activity class used for login.
 *
 */
public class LoginActivity extends McActivity implements FragmentCompat.OnRequestPermissionsResultCallback {

	/**
	 * 3 days in milliseconds: 1000*60*60*24*3 = 259,200,000, which still fits in int arithmetic.
	 */
	public static final long LAST_SYNCHRO_TIMEOUT = 1000 * 60 * 60 * 24 * 3; // 3 Tage

	/**
	 * Not read by any code shown here; the folder picker uses BACKUP_CODE instead.
	 */
	private static final int PERMISSION_RESULT_CODE = 1;
	/**
	 * 100 * 1024 * 1024 bytes; onCreate warns when free internal memory is below this.
	 */
	private static long OneHundredMegaBytes = 104857600L;

	@ViewComponent
	EditText usernameEditText;

	@ViewComponent
	EditText passwordEditText;

	@ViewComponent(R.id.loginButton)
	Button loginButton;

	@ViewComponent
	TextView statusTextView;

	@ViewComponent
	SynchroView synchroView;

	/**
	 * Replaced in onResume with the current date as MMdd, and again in openSupportPin with the
	 * expected answer to the shown PIN.
	 */
	String SUPPORT_PIN = "0000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.login);
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("");
		// Finishes only when all of these hold: this is not the task root, a login password is
		// already set, and the intent is a launcher MAIN intent without FLAG_ACTIVITY_CLEAR_TOP.
		// In that case the user has only reopened the app from the home screen over a running
		// session.
		boolean needFinish = true;
		if (isTaskRoot() || Application.getLoginPass() == null) {
			needFinish = false;
		} else {
			Intent intent = getIntent();
			String action = intent.getAction();

			if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER) || action == null) {
				needFinish = false;
			} else if (!action.equals(Intent.ACTION_MAIN)) {
				needFinish = false;
			} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				needFinish = false;
			}
		}
		if (needFinish) {
			// we are not the root activity and relaunched from home
			finish();
			return;
		}

		// Only set username if already set (also possible logged out):
		if (Application.isLoginSet()) {
			usernameEditText.setText(Application.getLoginUser());
		}
		// Any editor action on the password field, such as the keyboard's done key, starts the
		// same flow as the login button.
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int id, final KeyEvent event) {
				onLogin(null);
				return false;
			}
		});
		// Only a warning; login stays possible with little free storage.
		if(MemoryUtil.getFreeInternalMemory() < OneHundredMegaBytes) {
			new AlertDialog.Builder(LoginActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("SALES 360 neo - " + getString(android.R.string.dialog_alert_title)).setMessage(R.string.msgStorageWarning).setNeutralButton(android.R.string.ok, null).show();
		}
	}

	// Avoid exit due screen rotate:
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// The button is disabled while a login synchronisation runs, so saving its state lets a
		// rotation restore the running state.
		super.onSaveInstanceState(outState);
		outState.putInt("synchroViewVisibility", synchroView.getVisibility());
		outState.putBoolean("loginButtonEnabled", loginButton.isEnabled());
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		synchroView.setVisibility(savedInstanceState.getInt("synchroViewVisibility"));
		loginButton.setEnabled(savedInstanceState.getBoolean("loginButtonEnabled"));
		// A disabled button means a synchronisation was still running. A new listener is attached
		// so its end event re-enables the button and continues the login.
		if (!savedInstanceState.getBoolean("loginButtonEnabled"))
			AndroidSynchroHandlerS24.getInstance().addOnSynchroEventListener(getSynchroEventListener());
	}

	@Override
	protected void onResume() {
		SUPPORT_PIN = new SimpleDateFormat("MMdd", Locale.GERMANY).format(new Date());
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(R.string.support).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				onSupport();
				return true;
			}
		});
		return true;
	}

	/**
	 * Key Board sofort ausblenden
	 */
	public void hideKeybord() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Executed from Login Button: Checks if username and password is correct.
	 * 
	 * @param view
	 */
	public void onLogin(final View view) {
		hideKeybord();
		startSynchro();
	}

	private void startSynchro() {

		// When no successful login has been stored yet, the default is the typed name, so a first
		// login does not count as a user change.
		String lastLoginUser = McApplication.getApplicationPreferences().getString("lastSuccessFullLogin", usernameEditText.getText().toString());
		// Credentials are stored before any check, so the offline path and the synchronisation see
		// what the user typed.
		McApplication.setLogin(usernameEditText.getText().toString(), passwordEditText.getText().toString());

		// Locking on the handler singleton means two quick taps cannot both pass the isRunning
		// check and start two synchronisations.
		synchronized (AndroidSynchroHandlerS24.getInstance()) {
			if (AndroidSynchroHandlerS24.getInstance().isRunning()) {
				return;
			}

			// The offline window is 12 * 3600 * 1000 = 43,200,000 ms. A last successful
			// synchronisation 13 hours ago therefore shows the go-online dialog instead of
			// checking the login.
			if (!Application.isDeviceOnline()) {
				// fast return, when no device is online
				if (System.currentTimeMillis() - AndroidSynchroHandlerS24.getLastSuccessfulSynchro() < 12 /*h*/ * 3600 /*s*/ * 1000 /*ms*/) {
					// Login erlauben wenn die letzten 12h eine Online Synchronisation gemacht wurde.
					checkLogin();
				}

				else {
					new AlertDialog.Builder(this).setTitle(R.string.data_connection).setMessage(R.string.get_online_before_login).setPositiveButton("Ok", null).show();
				}

				return;

			} else {
				// The request parameters: user_change is sent when the typed name differs,
				// ignoring case, from the last successful login. Service days are transmitted only
				// for a user whose stored role is ROLE_MB.
				HashMap<String, String> map = new HashMap<>();
				if (!usernameEditText.getText().toString().equalsIgnoreCase(lastLoginUser)) {
					map.put("user_change", "true");
				}
				if (Application.isLoginSet() && "ROLE_MB".equals(Application.getUserRole())) {
					map.put("servicedays", "transmit");
				}

				TodoRequest request = new TodoRequest("login", "login", map);

				if (AndroidSynchroHandlerS24.getInstance().isRunning()) {
					new AlertDialog.Builder(this).setTitle(R.string.background_synchro).setMessage(R.string.background_synchro_running_login_later).setPositiveButton("Ok", null).show();
				} else {
					// The button stays disabled until the listener receives the SynchroEndEvent.
					loginButton.setEnabled(false);
					statusTextView.setText("");
					synchroView.setVisibility(View.VISIBLE);

					AndroidSynchroHandlerS24 handler = AndroidSynchroHandlerS24.getInstance();
					handler.start(request, synchroView, getSynchroEventListener(), new CompleteServicedaySynchroFinishedListener(handler, Application.getModStamp(), map));

					if (Application.synchroServiceTrackerLongRun != null) {
						Application.synchroServiceTrackerLongRun.start();
					}
				}
			}
		}
	}

	/**
	 * Creates a new listener on each call. It ignores every event except SynchroEndEvent, because
	 * only the end decides whether the login check may run.
	 */
	public OnSynchroEventListener getSynchroEventListener() {
		return new OnSynchroEventListener() {
			@Override
			public void onSynchroEvent(final SynchroEvent e) {
				if (e instanceof SynchroEndEvent) {

					// Switching ui from thread may run into side-effects. Therefore, switch ui-thread here:
					loginButton.post(new Runnable() {
						@Override
						public void run() {
							loginButton.setEnabled(true);

							// After a successful synchronisation the login is always checked.
							// After an error it is checked only if the last successful
							// synchronisation is less than LAST_SYNCHRO_TIMEOUT old, so a failure
							// one day after the last sync still lets the user in, but one after
							// four days does not.
							if (!AndroidSynchroHandlerS24.getInstance().isError()) {
								checkLogin();
							} else if (System.currentTimeMillis() - AndroidSynchroHandlerS24.getLastSuccessfulSynchro() < LAST_SYNCHRO_TIMEOUT) {
								// bei einem Fehler, Login erlauben wenn letzte Synchro (mit Daten) weniger als 3 Tage alt ist
								checkLogin();
							}
						}
					});
				}
			}
		};
	}

	/**
	 * An available update takes priority: it is installed and the credentials are not checked in
	 * that call.
	 */
	public void checkLogin() {
		// Check for program update:
		if (UpdateS24.isUpdateAvailable()) {

			UpdateS24.installUpdate(this);

		} else // No update: go on with login

		{
			// Test login succeeded and switch to main activity:
			final String password = PasswordEncrypter.getSecurePassword(passwordEditText.getText().toString(), usernameEditText.getText().toString());
			final String userName = usernameEditText.getText().toString();
			// The typed password is hashed with the user name and compared with the stored value.
			// The row must not be deleted, and today at midnight (SQLite date('now') is UTC) must
			// fall between active_from and active_to. Despite its name, role holds the matched
			// user name, or null when no row fits.
			final String role = Database.rawQueryFirstValue(" SELECT username FROM users_global WHERE username = ? " + "  AND password = ? " + "  AND date('now')||' 00:00:00' BETWEEN active_from AND active_to " + "  AND deleted = 0 ", new String[] { userName, password });

			if (role == null) {
				statusTextView.setText(R.string.invalid_login);
			} else {
				// The name is remembered for the user-change check of the next startSynchro.
				// commit writes it before the activity is left.
				McApplication.getApplicationPreferences().edit().putString("lastSuccessFullLogin", usernameEditText.getText().toString()).commit();
				McApplication.setLogin(usernameEditText.getText().toString(), passwordEditText.getText().toString());
				openMainActivity();
			}
		}
	}

	/**
	 * Opens main activity.
	 */
	public void openMainActivity() {
		// Resets the inactivity timer so the new session does not start as already expired.
		AutoLogout.setLastActive();
		startActivity(new Intent(this, StartActivity.class));
		finish();
	}

	/**
	 * The dialog offers app information and a PIN-protected support menu; closing it does nothing.
	 */
	public void onSupport() {
		new AlertDialog.Builder(this).setTitle(R.string.support).setMessage(R.string.system_admin_only).setNegativeButton(R.string.close, null).setNeutralButton(R.string.app_info, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				openSupportInfo();
			}
		}).setPositiveButton(R.string.to_support_menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				openSupportPin();
			}
		}).

		show();
	}

	public void openSupportInfo() {
		// Builds a message from the version, version code, database size and the used percentage
		// of the internal, external and data file systems, as reported by SystemInfo.
		Map appInfo = SystemInfo.getApplicationInformation();
		final String appVersion = getString(R.string.version_) + appInfo.get("android.app.versionName");
		final String versionCode = getString(R.string.version_code_) + appInfo.get("android.app.versionCode") + " P";
		final String dbSize = getString(R.string.database_size_) + appInfo.get("android.app.dbSize") + " " + getString(R.string.byte_) + " " + "\n";

		Map<String, String> fsInfo = SystemInfo.getFsInformation();
		final String internalFsSize = getString(R.string.internal_memory_) + fsInfo.get("android.fs.root.percent") + " " + "%\n";
		final String externalFsSize = getString(R.string.external_memory_) + fsInfo.get("android.fs.external.percent") + " " + "%\n";
		final String dataFsSize = getString(R.string.memory_data_) + fsInfo.get("android.fs.data.percent") + " " + "%\n";

		new AlertDialog.Builder(this).setTitle(R.string.support_app_infos).setMessage(appVersion + "\n" + versionCode + "\n" + dbSize + "\n" + internalFsSize + externalFsSize + dataFsSize).setNegativeButton(R.string.close, null).setPositiveButton(R.string.start_teamviewer, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Add teamviewer to launcher white list:
				LauncherConfig.addToWhiteList("com.teamviewer.quicksupport.*", null);

				// Tries two remote-support package names in order. An exception from the first
				// launch falls through to the second, and if both fail a toast says the tool is
				// not installed.
				PackageManager mPackageManager = getPackageManager();
				try {
					startActivity(mPackageManager.getLaunchIntentForPackage("com.teamviewer.quicksupport.market.samsung"));
				} catch (Exception ex) {
					try {
						startActivity(mPackageManager.getLaunchIntentForPackage("com.teamviewer.quicksupport.market"));
					} catch (Exception ex2) {
						Toast.makeText(LoginActivity.this, R.string.teamview_not_installed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).

		show();
	}

	public void openSupportPin() {

		// nextInt(9999) gives 0 to 9998, and values below 1000 are raised by 1000. The result is
		// therefore always 1000 to 9998, four digits.
		int randomPIN = new Random(System.currentTimeMillis()).nextInt(9999);
		String pinString = "" + (randomPIN < 1000 ? randomPIN + 1000 : randomPIN);

		// get the first four digits
		pinString = pinString.substring(0, 4);
		// The expected answer is the shown PIN XOR the date as ddMM. For PIN 1234 on 5 March,
		// "0503" parses to 503, and 1234 ^ 503 = 1317.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMM", Locale.GERMANY);
		// XOR the PIN with the current day and month
		int invertedPinInt = (Integer.valueOf(pinString) ^ Integer.valueOf(simpleDateFormat.format(new Date())));
		SUPPORT_PIN = invertedPinInt + "";
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setSingleLine(true);

		// The title shows the plain PIN, and only the XOR result is accepted. A wrong entry
		// reopens the dialog with a new random PIN.
		new AlertDialog.Builder(this).setTitle(getString(R.string.enter_support_pin, pinString)).setView(input).setNegativeButton(R.string.close, null).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (input.getText().toString().equals(SUPPORT_PIN)) {
					openSupportMenu();
				} else {
					openSupportPin();
				}
			}
		}).

		show();
	}

	/**
	 * Back goes to the home screen and finishes this activity, so login cannot be left by
	 * returning to a previous screen.
	 */
	@Override
	public void onBackPressed() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startActivity(startMain);
		finish();
	}

	public void openSupportMenu() {
		final String[] supportMenu = { getString(R.string.backup_database), getString(R.string.delete_database), getString(R.string.delete_files), getString(R.string.reset_configs), getString(R.string.disable_synchro_gzip) };

		// The list index matches the order of supportMenu: 0 backup, 1 delete database, 2 delete
		// files, 3 reset preferences, 4 disable gzip.
		new AlertDialog.Builder(this).setTitle(R.string.support_operationen).setSingleChoiceItems(supportMenu, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (which == 0) {
					storeDB();
				} else if (which == 1) {
					deleteDB();
				} else if (which == 2) {
					deleteFiles();
				} else if (which == 3) {
					deletePreferences();
				} else if (which == 4) {
					disableGzipSynchro();
				}
			}

		}).setNegativeButton(R.string.close, null).

		show();
	}

	private void disableGzipSynchro() {
		SharedPreferences.Editor editor = Application.getApplicationPreferences().edit();
		editor.putBoolean("synchro.gzip", false);
		editor.commit();
	}

	/**
	 * Clears every key in the application preferences, including the stored last successful login.
	 */
	protected void deletePreferences() {
		SharedPreferences.Editor editor = McApplication.getApplicationPreferences().edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Keeps only digits, letters and hyphens of the device id. Because the id is concatenated with
	 * an empty string, the ANDROID_ID fallback runs only when READ_PHONE_STATE is not granted.
	 */
	private String getEMEI() {
		String EMEI = null;
		if (PermissionRequester.hasPermission(McApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE)) {
			TelephonyManager manager = (TelephonyManager) McApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			EMEI = manager.getDeviceId() + "";
			EMEI = EMEI.replaceAll("[^0-9\\-a-zA-Z]", "");
		}
		if (EMEI == null) {
			EMEI = Settings.Secure.getString(McApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return EMEI;
	}

	protected void deleteFiles() {
		// Deletes the app's root directory, then leaves an empty marker file in the log directory
		// named with the device id and the time. A failure to create the marker is ignored.
		Directory.getRoot().delete();

		String emei = getEMEI() + "_all_files_deleted_at_" + System.currentTimeMillis();

		try {
			(new File(Directory.getLog(), emei)).createNewFile();
		} catch (IOException e) {

		}

	}

	protected void deleteDB() {
		// The stored service-day mod stamp is reset to 0 together with the recreated database and
		// the data version provider, so both match the empty database.
		Application.getApplicationPreferences().edit().putLong("LAST_SUCCESSFULL_SERVICEDAY_SYNCH_MOD_STAMP", 0).commit();
		Database.recreateDatabase();
		McApplication.getDataVersionProvider().reset();

		String emei = getEMEI() + "_db_deleted_deleted_at_" + System.currentTimeMillis();

		try {
			(new File(Directory.getLog(), emei)).createNewFile();
		} catch (IOException e) {

		}

	}

	/**
	 * Only starts the folder picker; the copy happens in onActivityResult.
	 */
	protected void storeDB() {
		selectBackupLocation();

	}

	private static final int BACKUP_CODE = 999;

	/**
	 * Asks the user for a document tree. SHOW_ADVANCED also lists external storage such as USB
	 * devices.
	 */
	private void selectBackupLocation() {

		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			intent.putExtra(DocumentsContract.EXTRA_PROMPT, "Allow Write Permission");
		}
		intent.putExtra("android.content.extra.SHOW_ADVANCED", true); // Allows OTG device
		startActivityForResult(intent, LoginActivity.BACKUP_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns early when the picker was cancelled or gave no data, before the request code is
		// checked.
		if (data == null) {
			return;
		}
		if (requestCode == BACKUP_CODE) {
			onSelectBackupLocationResult(resultCode, data);
		}
	}

	/**
	 * On success the copy result is shown as a toast, and then the local backup folder is emptied,
	 * which removes the temporary copy.
	 */
	private void onSelectBackupLocationResult(final int resultCode, final Intent resultData) {
		final Uri uri = resultData.getData();
		if (resultCode == RESULT_OK) {
			if (uri != null) {

				String resultMsg = copyFile(uri);
				Toast.makeText(McApplication.getAppContext(), resultMsg, Toast.LENGTH_LONG).show();

				com.ge.s24.util.Directory.deleteFilesInDirectory(com.ge.s24.util.Directory.getDbBackupFolder());
			}
		}
	}

	/**
	 * Returns a message for the caller to show. A database copy is first written into the local
	 * backup folder as deviceid_db_copy_time.db and then streamed into a new document in the
	 * chosen tree.
	 */
	private String copyFile(Uri treeUri) {

		// Create a database copy in the backup folder first.
		String sourceFolder = com.ge.s24.util.Directory.getDbBackupFolder().getPath() + "/";
		String sourceFileName = getEMEI() + "_db_copy_" + System.currentTimeMillis() + ".db";

		File reFile = new File(sourceFolder, sourceFileName);

		boolean isCreated = Database.createDatabaseCopy(reFile);

		// On this path the message is also shown here, so the user sees it twice.
		if (!isCreated) {
			Toast.makeText(LoginActivity.this, R.string.database_could_not_be_saved, Toast.LENGTH_LONG).show();
			return getString(R.string.database_could_not_be_saved);
		}

		DocumentFile directory = DocumentFile.fromTreeUri(LoginActivity.this, treeUri);

		try {
			// The document gets the given MIME type and the same name as the local copy.
			DocumentFile file = directory.createFile("sales360/.db", sourceFileName);
			OutputStream out = getContentResolver().openOutputStream(file.getUri());

			InputStream in = new FileInputStream(sourceFolder + sourceFileName);
			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.flush();
			out.close();
		} catch (FileNotFoundException fnfe) {
			// Any failure while creating or copying returns a message with the exception text. The
			// streams are closed only on the success path.
			return "Datenbank nicht kopiert. " + fnfe.getMessage();
		} catch (Exception ex) {
			return "Datenbank nicht kopiert. " + ex.getMessage();
		}

		return "Datenbank kopiert.";
	}

	/**
	 * Opens the privacy page in a browser.
	 * 
	 * @param view
	 */
	public void onPrivacyClick(final View view) {
		// Both links open pages below the configured base URL in an external viewer.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Application.getBaseURL() + "pages/privacy.zul")));
	}

	public void onImprintClick(final View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Application.getBaseURL() + "pages/impressum.zul")));
	}

}

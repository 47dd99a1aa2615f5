package com.mc.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mc.framework.I18N;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the permissions an activity needs and requests those not granted yet in one request.
 * The result arrives in the activity's onRequestPermissionsResult with the given request code.
 */
public class PermissionRequester {

	private final Activity activity;
	private final int requestCode;
	/** permission -> rationale shown before the request, or null */
	private final Map<String, String> requests = new LinkedHashMap<String, String>();

	public PermissionRequester(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public PermissionRequester(Activity activity, int requestCode, String permission, String rationale) {
		this(activity, requestCode);
		addRequest(permission, rationale);
	}

	public void addRequest(String permission) {
		addRequest(permission, null);
	}

	/**
	 * @param rationale the reason for the permission, shown to the user before the request when
	 * the system advises it (the user has denied the permission before)
	 */
	public void addRequest(String permission, String rationale) {
		requests.put(permission, rationale);
	}

	public boolean isPermissionRequestNeeded() {
		return !getMissingPermissions().isEmpty();
	}

	/**
	 * Requests the permissions not granted yet; nothing happens if all are granted.
	 */
	public void sendRequest() {
		final List<String> missing = getMissingPermissions();
		if (missing.isEmpty()) {
			return;
		}
		StringBuilder rationales = new StringBuilder();
		for (String permission : missing) {
			String rationale = requests.get(permission);
			if (rationale != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				if (rationales.length() > 0) {
					rationales.append("\n\n");
				}
				rationales.append(rationale);
			}
		}
		if (rationales.length() == 0) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(I18N.get(I18N.I18nKey.permission_request_title))
				.setMessage(rationales.toString())
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
					}
				})
				.show();
	}

	private List<String> getMissingPermissions() {
		List<String> missing = new ArrayList<String>();
		for (String permission : requests.keySet()) {
			if (!hasPermission(activity, permission)) {
				missing.add(permission);
			}
		}
		return missing;
	}

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * @return whether the request was answered and every permission of it granted
	 */
	public static boolean isGranted(int[] grantResults) {
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermission(Activity activity, int requestCode, String permission) {
		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
	}

	/**
	 * Tells the user why a denied permission is needed and offers the application's settings,
	 * where it can be granted. The settings are started for a result with the given request code.
	 */
	public static void showPermissionDenied(final Activity activity, String message, final int requestCode) {
		new AlertDialog.Builder(activity)
				.setTitle(I18N.get(I18N.I18nKey.missing_permission))
				.setMessage(message)
				.setPositiveButton(I18N.get(I18N.I18nKey.open_settings), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null));
						activity.startActivityForResult(intent, requestCode);
					}
				})
				.show();
	}
}

package com.mc.framework.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.mc.framework.I18N;
import com.mc.framework.McApplication;
import com.mc.framework.file.Directory;

import java.io.File;
import java.io.FileFilter;

/**
 * Installation of a new version of the application, delivered as an APK file into the update directory
 * (<code>update</code> below {@link Directory#getRoot()}) by the synchro update protocol.
 */
@SuppressWarnings("deprecation")
public class Update
{
	private static final String LAST_VERSION_CODE_KEY = "com.mc.framework.lastVersionCode";

	/**
	 * @return true if an APK of this application with a higher version code than the installed one is waiting
	 */
	public static boolean isUpdateAvailable()
	{
		return getUpdateFile() != null;
	}

	/**
	 * Shows the update dialog; its button starts the installation of the waiting APK. Does nothing without an update.
	 *
	 * @param context the context showing the dialog, usually an Activity
	 */
	public static void installUpdate(final Context context)
	{
		final File updateFile = getUpdateFile();

		if (updateFile == null)
		{
			return;
		}

		PackageManager packageManager = context.getPackageManager();
		PackageInfo updateInfo = getPackageArchiveInfo(updateFile);
		// the label of an archive is only found with the paths set
		updateInfo.applicationInfo.sourceDir = updateFile.getAbsolutePath();
		updateInfo.applicationInfo.publicSourceDir = updateFile.getAbsolutePath();

		new AlertDialog.Builder(context)
			.setTitle(I18N.get(I18N.I18nKey.new_update_title))
			.setMessage(I18N.get(I18N.I18nKey.new_update_dialog, packageManager.getApplicationLabel(updateInfo.applicationInfo),
				updateInfo.versionName, updateInfo.versionCode))
			.setPositiveButton(I18N.get(I18N.I18nKey.new_update_button), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					startInstaller(context, updateFile);
				}
			})
			.show();
	}

	/**
	 * Compares the installed version code with the one stored at the last start and stores the installed one.
	 * After a change the APK files of the update directory that are not newer than the installed version are deleted.
	 *
	 * @return true if the version code changed since the last start (also on the first start)
	 */
	public static boolean isApplicationCurrentlyUpdated()
	{
		int versionCode = McApplication.getPackageInfo().versionCode;
		SharedPreferences preferences = McApplication.getApplicationPreferences();

		if (preferences.getInt(LAST_VERSION_CODE_KEY, 0) == versionCode)
		{
			return false;
		}

		preferences.edit().putInt(LAST_VERSION_CODE_KEY, versionCode).commit();

		for (File file : getApkFiles())
		{
			if (!isUpdate(getPackageArchiveInfo(file)))
			{
				file.delete();
			}
		}

		return true;
	}

	/**
	 * @return the waiting APK with the highest version code, or null
	 */
	private static File getUpdateFile()
	{
		File updateFile = null;
		int updateVersionCode = 0;

		for (File file : getApkFiles())
		{
			PackageInfo info = getPackageArchiveInfo(file);

			if (isUpdate(info) && info.versionCode > updateVersionCode)
			{
				updateFile = file;
				updateVersionCode = info.versionCode;
			}
		}

		return updateFile;
	}

	private static File[] getApkFiles()
	{
		File[] files = new File(Directory.getRoot(), "update").listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				return file.isFile() && file.getName().endsWith(".apk");
			}
		});

		return files == null ? new File[0] : files;
	}

	private static PackageInfo getPackageArchiveInfo(File file)
	{
		return McApplication.getAppContext().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
	}

	/**
	 * @return true if the archive is a higher version of this application
	 */
	private static boolean isUpdate(PackageInfo archiveInfo)
	{
		PackageInfo installed = McApplication.getPackageInfo();

		return archiveInfo != null && installed.packageName.equals(archiveInfo.packageName)
			&& archiveInfo.versionCode > installed.versionCode;
	}

	private static void startInstaller(Context context, File updateFile)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			// files of the app are only handed out by its FileProvider
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", updateFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else
		{
			uri = Uri.fromFile(updateFile);
		}

		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

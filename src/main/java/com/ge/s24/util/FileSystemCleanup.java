/*
 * Prunes app storage on a background thread. runCleanupIfNeccessary checks the write-storage
 * permission and a one-minute interval stored in the application preferences. If both allow it, it
 * starts a thread that waits 15 seconds and deletes temp downloads last modified more than four
 * months ago. The thread also removes answer-picture subfolders whose yyyy-MM names fall before
 * that cutoff. The timestamp is written before the thread starts, so a failed run is not repeated
 * until the interval passes again.
 */
package com.ge.s24.util;

import android.Manifest;
import android.content.SharedPreferences;
import android.util.Log;

import com.mc.framework.McApplication;
import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;
import com.mc.framework.util.ExceptionHandler;
import com.mc.framework.util.PermissionRequester;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileSystemCleanup extends Thread
{
    public static final long CLEANUP_TIMEOUT = 1000 * 60;

    public static void setLastCleanup()
    {
        SharedPreferences prefs = McApplication.getApplicationPreferences();
        prefs.edit().putLong("LastFileSystemCleanupTimestamp", System.currentTimeMillis()).commit();
    }

    public static long getCleanup()
    {
        SharedPreferences prefs = McApplication.getApplicationPreferences();
        return prefs.getLong("LastFileSystemCleanupTimestamp", 0L);
    }

    public static void runCleanupIfNeccessary()
    {
        if (hasPermission())
        {
            long timestamp = getCleanup();

            // On the first call only the timestamp is recorded, so no cleanup runs until at least
            // a minute later.
            if (timestamp == 0)
            {
                setLastCleanup();

                return;
            }

            if (timestamp + CLEANUP_TIMEOUT < System.currentTimeMillis())
            {
                setLastCleanup();

                FileSystemCleanup cleanup = new FileSystemCleanup();
                cleanup.start();
            }
        }
    }

    private static boolean hasPermission()
    {
        return PermissionRequester.hasPermission(McApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void run()
    {
        try
        {
            try
            {
                // An interrupt only ends the wait early; the cleanup still runs.
                Thread.sleep(15000);
            }
            catch (InterruptedException ex)
            {
            }

            // temp downloads older than four months
            Date fourMonthsAgo = new DateTime().add(DateTimeUnits.MONTH, -4).getDate();

            File[] files = Directory.getTempDownload().listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    long lastModifiedDate = file.lastModified();
                    // Age is judged by the file's last-modified time against the four-month
                    // cutoff.
                    if (lastModifiedDate < fourMonthsAgo.getTime())
                    {
                        file.delete();
                    }
                }
            }

            // answer-pictures: monthly folders older than four months
            SimpleDateFormat dateFormt = new SimpleDateFormat("yyyy-MM", Locale.GERMANY);

            File[] folders = Directory.getAnswerPictureFolder().listFiles();
            if (folders != null)
            {
                for (File folder : folders)
                {
                    if (folder.isDirectory())
                    {
                        try
                        {
                            // The name parses to the first day of its month, so a month folder is
                            // removed once that day lies more than four months back. Names that do
                            // not parse are logged and kept.
                            Date modifiedDate = dateFormt.parse(folder.getName());

                            if (modifiedDate.before(fourMonthsAgo))
                            {
                                deleteDirectory(folder);
                            }
                        }
                        catch (ParseException ex)
                        {
                            Log.e("FileSystemCleanup", "Folder is not a month", ex);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any other exception ends the run and is written to the error file.
            ExceptionHandler.writeErrorFile(ex);
        }
    }

    /**
     * Deletes the contents depth first, then the path itself. Returns the result of that final
     * delete, which is false when the path does not exist or a child could not be removed.
     */
    public static boolean deleteDirectory(File path)
    {
        if (path.exists())
        {
            File[] files = path.listFiles();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        deleteDirectory(files[i]);
                    }
                    else
                    {
                        files[i].delete();
                    }
                }
            }
        }

        return (path.delete());
    }
}

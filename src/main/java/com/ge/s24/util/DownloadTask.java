package com.ge.s24.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ge.s24.R;
import com.mc.framework.McApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This online task downloads the given url into the temp downloads folder and tries to view it. 
 * The opening is done by intent. It is important, that the filename contains the correct extension, as
 * the file manager uses them, to start the correct application. If you omit the extension some viewer may 
 * have problems to open.
 * 
 * Additionally you can give also the following parameters:
 * 1. MIME type. If omitted it is derived from the file extension.
 * 2. filename. Name of the file in the temp downloads folder.
 * 3. targetFile. You use this if you have a more restrictive file location.
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {

    private File targetFile;
    protected int max = 0;
    protected String filename;
    protected String mimeType;
    protected Notification notification;
    protected NotificationManager notificationManager;
    /**
     * The id is fixed, so parallel downloads share one notification and the first to finish
     * removes it.
     */
    private static final int NOTIFICATION_ID = 642346;

    public DownloadTask(String mimeType, String fileName, String url) {
        this(mimeType, fileName, url, null);
    }

    /**
     * The constructor calls execute itself, so creating the task starts the download. It must be
     * created on the main thread.
     */
    public DownloadTask(String mimeType, String fileName, String url, File targetFile) {
        this.mimeType = mimeType;
        this.filename = fileName;
        this.targetFile = targetFile;
        execute(url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        notificationManager = (NotificationManager) McApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new Notification();
        notification.tickerText = null;
        // Ongoing and no-clear keep the notification up until onPostExecute cancels it.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;

        notification.icon = android.R.drawable.stat_sys_download;

        notification.contentView = new RemoteViews(McApplication.getPackageInfo().packageName, R.layout.notification_download);
        notification.contentView.setImageViewResource(R.id.icon, notification.icon);
        notification.contentView.setProgressBar(R.id.progressBar, 100, 0, false);

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    protected File doInBackground(String... params) {
        int count;
        try {
            URL url = new URL(params[0]);
            // This connection only supplies the length; openStream below opens a second one for
            // the body.
            URLConnection conection = url.openConnection();
            conection.connect();
            // getting file length
            int lenghtOfFile = conection.getContentLength();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream());

            File file = null;
            if (this.targetFile == null) {
                // filename is used only when no targetFile was given. An existing file is
                // overwritten.
                file = new File(Directory.getTempDownload(), filename);
            } else {
                file = this.targetFile;
            }
            // Output stream to write file
            OutputStream output = new FileOutputStream(file);

            byte data[] = new byte[1024];

            long total = 0;
            int lastPercent = -1;

            while ((count = input.read(data)) != -1) {
                // total is long, so total * 100 cannot overflow: 5,120 of 20,480 bytes gives 25. A
                // length of 0 throws ArithmeticException and ends as a failed download.
                total += count;
                // publishing the progress....
                int percent = (int) (total * 100 / lenghtOfFile);
                // Progress is published only when the percentage changes.
                if (lastPercent != percent) {
                    publishProgress(percent);
                    lastPercent = percent;
                }

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            return file;
        } catch (Exception e) {
            // Any failure returns null, which onPostExecute reports as a failed download.
            Log.w("DownloadFailed", "Download of " + params[0] + " failed.", e);
        }

        return null;

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        notification.contentView = new RemoteViews(McApplication.getPackageInfo().packageName, R.layout.notification_download);
        notification.contentView.setImageViewResource(R.id.icon, notification.icon);
        notification.contentView.setProgressBar(R.id.progressBar, 100, progress[0], false);

        notificationManager.notify(NOTIFICATION_ID, notification);

    }

    @Override
    protected void onPostExecute(File result) {
        notificationManager.cancel(NOTIFICATION_ID);
        if (result == null) {
            Toast.makeText(McApplication.getAppContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
        } else {

            // The authority must match the manifest's FileProvider, and the file must lie in one
            // of its paths; otherwise getUriForFile throws.
            Uri downloadPath = FileProvider.getUriForFile(McApplication.getAppContext(), "com.ge.s24.provider", result);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A given MIME type wins. Otherwise it comes from the extension and stays null when
            // that is unknown.
            if (this.mimeType == null || this.mimeType.isEmpty()) {
                this.mimeType = getMimeType(result.getAbsolutePath());
            }
            intent.setDataAndType(downloadPath, this.mimeType);
            // NEW_TASK is needed when starting from the application context. The read grant lets
            // the viewer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                McApplication.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(McApplication.getAppContext(), R.string.file_type_not_supported, Toast.LENGTH_SHORT).show();
            } catch (SecurityException ex) {
                Toast.makeText(McApplication.getAppContext(), R.string.intent_security_message, Toast.LENGTH_SHORT).show();
            }

        }

        super.onPostExecute(result);
    }

    /**
     * Returns null when no MIME type is known for the URL's extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}

/*
 * Maps a file path or URL to a MIME type by its extension through Android's MimeTypeMap, returning
 * null when no type is known.
 */
package com.ge.s24.util;

import android.webkit.MimeTypeMap;

public class FileHelper
{
    public static String getMimeType(String url)
    {
        String type = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null)
        {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }
}

/*
 * File utilities rooted at Directory.getRoot(): looking up or creating files in named
 * subdirectories, recursive directory copy, MIME type lookup by extension, and encryption or
 * decryption through the application's cipher. getFile creates missing directories and files,
 * while getFileIfExist only looks them up. Encryption and decryption can write to a separate
 * target or replace the source file through a temporary sibling file.
 */
package com.mc.framework.file;

import android.webkit.MimeTypeMap;

import com.mc.framework.McApplication;
import com.mc.framework.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

    /**
     * Returns null rather than creating anything when the file is absent; a missing subdirectory
     * simply means the file is also missing.
     */
    public static File getFileIfExist(String dirName, String fileName) {
        File dir = new File(Directory.getRoot(), dirName);
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    public static File getFile(String dirName, String fileName) {
        File dir = new File(Directory.getRoot(), dirName);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new RuntimeException("Directory '" + dir.getAbsolutePath() + "' could not be created.");
            }

            // The .nomedia marker is written only when this call has just created the directory;
            // failing to write it is logged, not thrown.
            try {
                new File(dir, ".nomedia").createNewFile();
            }
            catch (IOException e) {
                Logger.error("FileHelper", ".nomedia File could not be created");
            }
        }

        File file = new File(dir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // A failed creation is turned into an unchecked exception, so callers do not have
                // to handle IOException.
                throw new RuntimeException("Could not create file '" + file.getAbsolutePath() + "'");
            }
        }
        return file;
    }

    /**
     * Recursively copies the contents of sourceLocation into targetLocation and returns the number
     * of regular files copied; directories are not counted. Example: a source holding a.txt and
     * sub/b.txt returns 1 + 1 = 2.
     */
    public static int copyDirectory(File sourceLocation, File targetLocation) throws IOException {
        int numberCopied = 0;
        File[] files = sourceLocation.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + sourceLocation);
        }
        if (targetLocation.exists()) {
            if (!targetLocation.isDirectory()) {
                throw new IOException("Destination '" + targetLocation + "' exists but is not a directory");
            }
        } else {
            // mkdirs returns false when the directory already exists, so isDirectory is checked
            // again before the call fails.
            if (!targetLocation.mkdirs() && !targetLocation.isDirectory()) {
                throw new IOException("Destination '" + targetLocation + "' directory cannot be created");
            }
        }
        if (!targetLocation.canWrite()) {
            throw new IOException("Destination '" + targetLocation + "' cannot be written to");
        }
        for (File child : files) {
            File newChildLocation = new File(targetLocation, child.getName());
            if (child.isDirectory()) {
                // The count from each subdirectory is added to the total, so the result includes
                // files at every depth.
                numberCopied += copyDirectory(child, newChildLocation);
            } else {
                copyFile(child, newChildLocation);
                ++numberCopied;
            }
        }
        return numberCopied;
    }

    public static void copyFile(File in, File out) throws IOException {
        moco.p2s.client.FileHelper.copyFile(in, out);
    }


    /**
     * Takes the extension from the URL and maps it through Android's MimeTypeMap; returns null
     * when no type is known for that extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static void encrypt(File encryptFile, File encryptedFile) {
        // When source and target are the same path, output goes to a sibling ".tmp" file first,
        // because opening an output stream on the source would truncate it before it is read. The
        // original is then deleted and the temp file renamed into its place.
        if(encryptFile.getAbsolutePath().equals(encryptedFile.getAbsolutePath())) {
            // use a temporary file
            File tmpFile = new File(encryptedFile.getParentFile(), encryptedFile.getName() + ".tmp");
            try {
                McApplication.getCipher().encrypt(new FileInputStream(encryptFile), new FileOutputStream(tmpFile));
            } catch (FileNotFoundException e) {
                // A missing source, or a target that cannot be opened, surfaces as an unchecked
                // RuntimeException wrapping FileNotFoundException.
                throw new RuntimeException(e);
            }
            encryptedFile.delete();
            // If the rename fails, a RuntimeException is thrown and the encrypted content remains
            // in the ".tmp" file.
            if(!tmpFile.renameTo(encryptedFile)) {
                throw new RuntimeException("file could not be encypted");
            }
        } else {
            try {
                McApplication.getCipher().encrypt(new FileInputStream(encryptFile), new FileOutputStream(encryptedFile));
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Same structure as encrypt, using the cipher's decrypt, including the temporary-file route
     * when decrypting in place.
     */
    public static void decrypt(File encryptedFile, File decryptedFile) {
        if(encryptedFile.getAbsolutePath().equals(decryptedFile.getAbsolutePath())) {
            // use a temporary file
            File tmpFile = new File(decryptedFile.getParentFile(), decryptedFile.getName() + ".tmp");
            try {
                McApplication.getCipher().decrypt(new FileInputStream(encryptedFile), new FileOutputStream(tmpFile));
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
            decryptedFile.delete();
            if(!tmpFile.renameTo(decryptedFile)) {
                throw new RuntimeException("file could not be encypted");
            }
        } else {
            try {
                McApplication.getCipher().decrypt(new FileInputStream(encryptedFile), new FileOutputStream(decryptedFile));
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

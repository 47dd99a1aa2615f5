package moco.p2s.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileHelper {

    /**
     * Upper bound per transferFrom call: 1024 * 1024 bytes, so a 3.5 MiB file takes four calls.
     */
    private final static long BUFFER_SIZE = 1024 * 1024;

    public static void copyFile(File in, File out) throws IOException {
        if (out.exists() && out.isDirectory()) {
            throw new IOException("Destination '" + out + "' exists but is a directory");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            inChannel = fis.getChannel();
            outChannel = fos.getChannel();

            long size = inChannel.size();
            long pos = 0;

            // Copy the content by chunks of BUFFER_SIZE
            while (pos < size) {
                long chunkSize = size - pos;
                if (chunkSize > BUFFER_SIZE) {
                    chunkSize = BUFFER_SIZE;
                }
                // transferFrom may move fewer bytes than asked, so advance by the count it returns
                // rather than by chunkSize.
                pos += outChannel.transferFrom(inChannel, pos, chunkSize);
            }
        } finally {
            // Each close is guarded on its own so that one failure does not leave the others open.
            // Close errors are swallowed and do not mask an exception from the copy.
            if (outChannel != null) {
                try { outChannel.close(); } catch (IOException ignore) {}
            }
            if (fos != null) {
                try { fos.close(); } catch (IOException ignore) {}
            }
            if (inChannel != null) {
                try { inChannel.close(); } catch (IOException ignore) {}
            }
            if (fis != null) {
                try { fis.close(); } catch (IOException ignore) {}
            }
        }
    }
}

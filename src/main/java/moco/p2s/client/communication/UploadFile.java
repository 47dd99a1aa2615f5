package moco.p2s.client.communication;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file sent to the server: the server-given directory, the name relative to it ('/'
 * separated), and its content.
 */
public interface UploadFile {

	public String getDirectory();

	public String getFilename();

	/**
	 * A new stream over the content on every call, so a failed upload can be sent again.
	 */
	public InputStream openInputStream() throws IOException;
}

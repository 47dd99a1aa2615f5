package moco.p2s.client.communication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends the file content as it is, unencrypted.
 */
public class PlainUploadFile implements UploadFile {

	private File file;
	private String directory;
	private String filename;

	public PlainUploadFile(File file, String directory, String filename) {
		this.file = file;
		this.directory = directory;
		this.filename = filename;
	}

	@Override
	public String getDirectory() {
		return this.directory;
	}

	@Override
	public String getFilename() {
		return this.filename;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return new FileInputStream(this.file);
	}
}

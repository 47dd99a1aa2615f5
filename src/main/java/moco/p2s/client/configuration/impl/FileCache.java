package moco.p2s.client.configuration.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import moco.p2s.client.configuration.Cache;

/**
 * A cache in a temp file of the given directory, written with Java serialization. The first read
 * ends the writing and starts at the first object; a write after reading starts a new cache.
 * close() deletes the file.
 */
public class FileCache implements Cache {

	private File directory;
	private File file;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	public FileCache(File directory) {
		this.directory = directory;
	}

	@Override
	public synchronized void writeObjectToCache(Serializable object) {
		try {
			if (this.out == null) {
				close();
				this.file = File.createTempFile("synchro", ".cache", this.directory);
				this.out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(this.file)));
			}
			this.out.writeObject(object);
			// Without a reset the stream would keep every object written, and write a repeated one
			// only as a back reference.
			this.out.reset();
		} catch (IOException e) {
			throw new RuntimeException("Could not write to the synchro cache", e);
		}
	}

	@Override
	public synchronized Serializable readObjectFromCache() {
		try {
			if (this.in == null) {
				if (this.file == null) {
					return null;
				}
				closeStreams();
				this.in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(this.file)));
			}
			return (Serializable) this.in.readObject();
		} catch (EOFException e) {
			return null;
		} catch (IOException e) {
			throw new RuntimeException("Could not read from the synchro cache", e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Could not read from the synchro cache", e);
		}
	}

	@Override
	public synchronized void close() {
		closeStreams();
		if (this.file != null) {
			this.file.delete();
			this.file = null;
		}
	}

	private void closeStreams() {
		try {
			if (this.out != null) {
				this.out.close();
			}
			if (this.in != null) {
				this.in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not close the synchro cache", e);
		} finally {
			this.out = null;
			this.in = null;
		}
	}
}

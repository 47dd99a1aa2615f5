package com.mc.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mc.framework.McApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageUtil {

	/**
	 * Decrypts an image file encrypted with the application's cipher.
	 *
	 * @return the image, or null if the decrypted data is no image
	 */
	public static Bitmap decodeEncryptedImage(File file) {
		ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
		try {
			McApplication.getCipher().decrypt(new FileInputStream(file), decrypted);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		byte[] data = decrypted.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Loads an (unencrypted) image file scaled down by a power of two, as far as it stays at
	 * least as large as the requested size, so a large photo does not need its full memory.
	 */
	public static Bitmap loadScaledBitmapFromFile(File file, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}

// Stand-in for the in-house framework net.duohuo.dhroid: reading and writing local photos.
package net.duohuo.dhroid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoUtil {
	/**
	 * Decodes the file, halving its size until it fits within maxWidth x maxHeight. Null if it
	 * cannot be decoded.
	 */
	public static Bitmap getLocalImage(File file, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int sample = 1;
		while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	/** Writes the bitmap to file as a JPEG of the given quality (0-100). */
	public static void compressImage(Bitmap bitmap, File file, int quality) {
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			Log.e("PhotoUtil", "compressImage " + file, e);
		}
	}
}

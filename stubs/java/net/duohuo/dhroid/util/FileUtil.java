// Stand-in for the in-house framework net.duohuo.dhroid: the app's file folders.
package net.duohuo.dhroid.util;

import android.content.Context;

import java.io.File;

import net.duohuo.dhroid.ioc.Ioc;

public class FileUtil {
	/** The app's cache folder (external storage when there is one), created if missing. */
	public static File getCacheDir() {
		Context context = Ioc.getApplicationContext();
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}

	/** A named folder inside the cache folder, created if missing. */
	public static File getDir(String name) {
		File dir = new File(getCacheDir(), name);
		dir.mkdirs();
		return dir;
	}
}

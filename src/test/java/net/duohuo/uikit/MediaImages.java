/*
 * Replaces the device's MediaStore provider in tests. install stores the image paths in a static
 * list and registers this class under the MediaStore authority. query then answers every query
 * from that list, ignoring the selection and the order asked for. call answers any method with a
 * file URI for the path it is given. Inserts, updates and deletes change nothing.
 */
package net.duohuo.uikit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's MediaStore in tests: the images given (added one second apart) and the file scan a camera intent asks for. */
public class MediaImages extends ContentProvider {
	static final List<String> paths = new ArrayList<String>();

	public static void install(String... images) {
		// Cleared first, so paths from an earlier install do not carry over.
		paths.clear();
		for (String path : images) {
			paths.add(path);
		}
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The cursor takes the caller's projection as its columns, so callers must name the
		// columns they want.
		MatrixCursor cursor = new MatrixCursor(projection);
		// Rows run from the last path back to the first. DATE_ADDED is 1000000 plus the index and
		// _ID is the index, so three paths give dates 1000002, 1000001 and 1000000. Any other
		// column is null.
		for (int i = paths.size() - 1; i >= 0; i--) {
			MatrixCursor.RowBuilder row = cursor.newRow();
			for (String column : projection) {
				row.add(column.equals(MediaStore.Images.Media.DATA) ? paths.get(i)
						: column.equals(MediaStore.Images.Media.DATE_ADDED) ? 1000000 + i : column.equals(MediaStore.Images.Media._ID) ? (Object) i : null);
			}
		}
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// The arg is taken as a file path and returned under EXTRA_STREAM, whatever the method
		// name.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	public boolean onCreate() {
		return true;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

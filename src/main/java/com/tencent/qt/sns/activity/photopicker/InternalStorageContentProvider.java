/*
 * Serves a single file, temp_photo.jpg in the app's private files folder, for any URI under its
 * authority. openFile creates the file if needed and opens it for reading and writing, while the
 * other operations return null or 0.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands the camera app the photo file kept in the app's private files folder, used when no
 * external storage is mounted. Declared in the manifest with the authority below.
 */
public class InternalStorageContentProvider extends ContentProvider {

	/**
	 * Has to equal the provider authority declared in the manifest, or CONTENT_URI will not
	 * resolve to this provider.
	 */
	public static final String AUTHORITY = "com.tencent.qt.sns.photopicker.internal";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The URI is ignored, so every request maps to the same file.
		File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			// Wrapped because openFile may only throw FileNotFoundException.
			throw new FileNotFoundException(e.getMessage());
		}
		// Opened read-write so the camera app can write the photo and the app can read it back.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Override
	public String getType(Uri uri) {
		// Always JPEG, whatever the URI.
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The provider only serves the file, so query and insert give null and delete and update
		// report 0 rows.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

/*
 * Builds the album list from the external media store in two queries. The first maps each image id
 * to its thumbnail path. The second walks the images from newest modified to oldest and groups
 * them by bucket. A single process-wide instance holds the result, and getAlbums rebuilds it only
 * on the first call or when a refresh is asked for.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.tencent.common.log.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures of the media store grouped into albums (buckets), newest first, each picture
 * with its thumbnail path when the store has one. The result is kept until a refresh is asked for.
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private final ContentResolver resolver;
	private List<AlbumItem> albums;

	private AlbumHelper(Context context) {
		// Keeps the application's resolver, so the shared instance does not hold on to the Context
		// passed in.
		resolver = context.getApplicationContext().getContentResolver();
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static synchronized AlbumHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AlbumHelper(context);
		}
		return instance;
	}

	/**
	 * Synchronized, so two callers cannot build at once. Every caller gets the same list object
	 * until a refresh replaces it.
	 */
	public synchronized List<AlbumItem> getAlbums(boolean refresh) {
		if (albums == null || refresh) {
			albums = buildAlbums(queryThumbnails());
		}
		return albums;
	}

	private Map<String, String> queryThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
					new String[]{Thumbnails.IMAGE_ID, Thumbnails.DATA}, null, null, null);
			// A null cursor yields an empty map. A query failure is logged and whatever was read
			// is kept, so pictures just lose their thumbnails.
			while (cursor != null && cursor.moveToNext()) {
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
			TLog.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return thumbnails;
	}

	private List<AlbumItem> buildAlbums(Map<String, String> thumbnails) {
		Map<String, AlbumItem> buckets = new LinkedHashMap<String, AlbumItem>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
					new String[]{Media._ID, Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME},
					null, null, Media.DATE_MODIFIED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String imageId = cursor.getString(0);
				String path = cursor.getString(1);
				// Rows whose file is gone from disk are skipped, so they are neither listed nor
				// counted.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				String bucketId = cursor.getString(2);
				AlbumItem album = buckets.get(bucketId);
				if (album == null) {
					album = new AlbumItem();
					album.bucketName = cursor.getString(3);
					album.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, album);
				}
				ImageItem item = new ImageItem();
				item.imageId = imageId;
				item.imagePath = path;
				// Null when the store has no thumbnail for this image.
				item.thumbnailPath = thumbnails.get(imageId);
				album.imageList.add(item);
				album.count++;
			}
		} catch (Exception e) {
			TLog.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// After a failure mid-query, the albums gathered so far are still returned.
		return new ArrayList<AlbumItem>(buckets.values());
	}
}

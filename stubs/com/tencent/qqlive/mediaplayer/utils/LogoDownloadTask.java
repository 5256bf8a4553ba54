// Stand-in for the video player SDK's LogoDownloadTask (com.tencent.qqlive.mediaplayer.utils), which
// cannot be had: fetches a logo image (arguments: URL, HTTPS URL, MD5, id), from the app's cache when
// a copy with that id and MD5 is there, else from the URL (the HTTPS one when the first fails). A
// download whose MD5 does not match the given one is dropped. The image is shown in the given view
// and handed to the listener.
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.renderview.LogoMgr;
import com.tencent.qt.alg.crypt.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class LogoDownloadTask extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "MediaPlayerMgr";

	private final Context context;
	private final LogoMgr.LogoListener listener;
	private final ImageView imageView;

	public LogoDownloadTask(Context context, LogoMgr.LogoListener listener, ImageView imageView) {
		this.context = context;
		this.listener = listener;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... args) {
		String url = args.length > 0 ? args[0] : null;
		String httpsUrl = args.length > 1 ? args[1] : null;
		String md5 = args.length > 2 ? args[2] : null;
		String id = args.length > 3 ? args[3] : "";
		File cached = context == null ? null : new File(new File(context.getCacheDir(), "logo"), "logo_" + id + "_" + (md5 == null ? "" : md5));
		byte[] data = null;
		if (cached != null && cached.isFile()) {
			data = read(cached);
			if (data != null && !md5Matches(data, md5)) {
				data = null;
			}
		}
		if (data == null) {
			data = download(url);
			if (data == null || !md5Matches(data, md5)) {
				data = download(httpsUrl);
			}
			if (data == null || !md5Matches(data, md5)) {
				Logger2.log("LogoDownloadTask.java", 0, 10, TAG, "logo " + id + " not loaded");
				return null;
			}
			if (cached != null) {
				write(cached, data);
			}
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
		if (listener != null) {
			listener.onBitmapLoaded(bitmap);
		}
	}

	private static boolean md5Matches(byte[] data, String md5) {
		if (TextUtils.isEmpty(md5)) {
			return true;
		}
		try {
			return MD5.toHex(MessageDigest.getInstance("MD5").digest(data)).equalsIgnoreCase(md5);
		} catch (Exception e) {
			return false;
		}
	}

	private static byte[] download(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(connection.getInputStream());
		} catch (Exception e) {
			Logger2.log("LogoDownloadTask.java", 0, 10, TAG, "download " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] read(File file) {
		try {
			return readAll(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	private static void write(File file, byte[] data) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (Exception e) {
			file.delete();
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

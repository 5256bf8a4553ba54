/*
 * Helpers to read image dimensions without decoding pixels, shrink a bitmap to JPEG bytes under a
 * byte limit, decode a downsampled bitmap from a file, and write bytes to a new file.
 */
package com.tencent.qt.sns.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.ResCloser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressUtil {

	public static class Size {
		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int width;
		public int height;
	}

	/*
	 * 获取图片的大小 参数 filePath:图片路径
	 */
	public static Size getImageSize(String filePath) {
		BitmapFactory.Options bpo = new BitmapFactory.Options();
		bpo.inJustDecodeBounds = true;
		// A bounds-only decode allocates no pixels. For an unreadable file, both sizes come back
		// as -1.
		BitmapFactory.decodeFile(filePath, bpo);
		return new Size(bpo.outWidth, bpo.outHeight);
	}

	/**
	 * Tries JPEG quality 60, 50 and so on down to 10, and returns the first result under maxSize,
	 * or the quality-10 result if none fits. For example, 150 KB at 60 and 90 KB at 50 with a 100
	 * KB limit returns the quality-50 bytes. A compress error skips that quality and keeps the
	 * last good bytes, which are null if every attempt failed.
	 */
	public static byte[] compressToSize(Bitmap bitmap, boolean recycleSource,
			long maxSize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 60;
		byte[] bytes = null;
		while (true) {
			try {
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
				bytes = baos.toByteArray();
			} catch (Throwable e1) {
				// 异常继续
				options -= 10;
				if (options <= 0) {
					break;
				}
				continue;
			}
			options -= 10;
			if (bytes.length < maxSize || options == 0) {
				break;
			}
		}
		ResCloser.close(baos);
		// Recycling happens only on request and after all compress attempts, since every pass
		// reads the same bitmap.
		if (recycleSource && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		return bytes;
	}

	/**
	 * 压缩图片尺寸
	 * 
	 * @param localPath
	 *            本地图片的地址
	 * @param w
	 *            图片宽
	 * @param h
	 *            图片高
	 * @return 位图Bitmap
	 */
	public static Bitmap decodeSampledBitmap(String localPath, int w, int h) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, options);
		options.inJustDecodeBounds = false;
		// These are simply width and height. Only the larger side is compared with its own bound,
		// and integer division gives the sample size; for example, 4000x3000 with w 1000 gives 4.
		int shortS = options.outWidth, longS = options.outHeight;
		int inSampleSize = 1;
		// calculate simple size
		if (shortS > longS) {
			if (shortS > w) {
				inSampleSize = options.outWidth / w;
			}
		} else {
			if (longS > h) {
				inSampleSize = options.outHeight / h;
			}
		}
		options.inSampleSize = inSampleSize <= 0 ? 1 : inSampleSize;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(localPath, options);
	}

	/**
	 * Writes only when createNewFile actually creates the file, so an existing file is left
	 * untouched. Null bytes do nothing, and I/O errors are logged rather than thrown.
	 */
	public static void saveBytesToFile(byte[] bytes, String filePath) {
		File file;
		FileOutputStream out = null;
		if (bytes != null) {
			file = new File(filePath);
			boolean isNewFile = false;
			try {
				isNewFile = file.createNewFile();
				if (isNewFile) {
					out = new FileOutputStream(file);
					out.write(bytes);
				}
			} catch (Exception e) {
				TLog.printStackTrace(e);
			} finally {
				ResCloser.close(out);
			}
		}
	}

}

/*
 * Crops a picked image to a fixed output size and hands the result back through a static field.
 * launch passes the image Uri, an optional File, a starting rotation and an aspect flag, which
 * initPreMain reads before initData starts a worker thread. That thread reads the EXIF orientation
 * from the File, decodes the Uri down-sampled for the screen, rotates or mirrors it, and posts
 * message 0 to the main-thread handler. The handler gives the bitmap to CropImageView or cancels
 * on failure; saving then reads the crop from that view.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.BaseImagePickActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.TimeAnalysisTool;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CropImageUI extends TitleBarActivity  {
	private Uri sourceUri;
	private CropImageView cropView;
	/**
	 * Value 1 gives a 640x640 output; any other value gives 640x320.
	 */
	private int aspectRatio = 1;
	private QTImageButton saveButton;
	//旋转
	private int rotateDegree = 0;
	//镜像
	private boolean mirror = CropImageUI.defaultMirror;
	private File sourceFile;
	public static void launch(Activity context, int requestCode, Uri uri, File file, int rotateDegree, int ratioX2Y) {
		Intent intent = new Intent(context, CropImageUI.class);
		intent.putExtra("uri", uri);
		intent.putExtra("rotateDegree", rotateDegree);
		intent.putExtra("ratioX2Y", ratioX2Y);
		intent.putExtra("file", file);
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Written by the worker thread and read by the handler once message 0 arrives.
	 */
	public Bitmap croppedBitmap;
	
	protected int getLayoutResId() {
		return R.layout.activity_crop_image;
	}
	
	protected void initLayout() {
		super.initLayout();
		cropView = (CropImageView) findViewById(R.id.cropImg);
	}

	@Override
	protected void initPreMain() {
		sourceUri = getIntent().getParcelableExtra("uri");
		aspectRatio = getIntent().getIntExtra("ratioX2Y", 1);
		rotateDegree = getIntent().getIntExtra("rotateDegree", 0);
		sourceFile = (File) getIntent().getSerializableExtra("file");
	}

	@Override
	protected void initData() {
		// Without a Uri there is nothing to decode, so the screen closes without setting a result.
		if (sourceUri != null) {
			new Thread() {
				public void run() {
					if (sourceFile != null) {
						// For the 90, 180, 270 and horizontal-flip tags, the EXIF value replaces
						// the rotation or mirror given to launch; other tag values leave them as
						// given.
						CropImageUI.this.readExifOrientation();
					}
					croppedBitmap = decodeCroppedBitmap();
					// Sent even when decoding failed, so the handler can cancel on a null bitmap.
					handler.sendEmptyMessage(0); // notify data is ready
				};
			}.start();
		} else {
			finish();
		}
	}
	public static boolean defaultMirror = false;
	/**
	 * Runs on the worker thread; read errors are logged and leave rotation and mirror unchanged.
	 */
	private void readExifOrientation() {
		try {
			TimeAnalysisTool.begin("exifInterface");
			ExifInterface exifInterface = new ExifInterface(sourceFile.getAbsolutePath());
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			TLog.debug("crop", "exifInterface orientation = %d\t", orientation);
			TimeAnalysisTool.end("exifInterface");

			switch (orientation) {
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				mirror = true;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotateDegree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotateDegree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotateDegree = 270;
				break;
			}
		} catch (Exception e) {
			TLog.printStackTrace(e);
		}
	}

	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(progressDialog != null)
					progressDialog.dismiss();
				if (croppedBitmap != null) {
					// Target size passed to CropImageView; it sets the crop frame's shape and the
					// size of the saved bitmap.
					int height = aspectRatio == 1? 640 : 320;
					cropView.setDrawable(new BitmapDrawable(croppedBitmap), 640,height);
					saveButton.setEnabled(true);
				} else {
					// A failed decode ends the screen with RESULT_CANCELED.
					setResult(RESULT_CANCELED);
					finish();
				}
				break;
			}
		}
	};
	private Dialog progressDialog;
	/**
	 * Decodes with the computed sample size. On OutOfMemoryError it retries once with the ratio
	 * doubled, and if that also fails it finishes the activity and returns null. Any other error
	 * returns null, which the handler turns into RESULT_CANCELED.
	 */
	private Bitmap decodeCroppedBitmap() {
		try {
			TimeAnalysisTool.begin("BitmapFactory.decodeFile");
			Bitmap bitmap = null;
			bitmap = decodeUri(sourceUri, createDecodeOptions(1));
			if(bitmap != null)
				TLog.debug(CropImageUI.class.getSimpleName(), "origin Bitmap width = %d, height = %d", bitmap.getWidth(), bitmap.getHeight());
			else
				TLog.debug(CropImageUI.class.getSimpleName(), "origin Bitmap is null");
			Bitmap ret = applyRotationAndMirror(bitmap, rotateDegree, mirror);
			TimeAnalysisTool.end("BitmapFactory.decodeFile");
			return ret;
		} catch (OutOfMemoryError e) {
			TLog.printStackTrace(new Exception(e));
			try {
				Bitmap bitmap = decodeUri(sourceUri, createDecodeOptions(2));
				Bitmap ret = applyRotationAndMirror(bitmap, rotateDegree, mirror);
				return ret;
			} catch (OutOfMemoryError e1) {
				TLog.printStackTrace(new Exception(e));
				finish();
				return null;
			} catch (Throwable e1) {
				finish();
				return null;
			}
		} catch (Throwable t) {
			TLog.printStackTrace(new Exception(t));
		}
		return null;
	}
	
	/**
	 * A bounds-only decode gives the image size without allocating pixels, and errors there are
	 * ignored. t is the image area over the dialog width times the screen height. Above 4 the
	 * sample size is ratio * sqrt(t / 4), truncated; otherwise it is ratio. For example, a
	 * 4000x3000 image on a 600 by 1000 area gives t = 20, so ratio 1 yields 2 and ratio 2 yields 4
	 * (4.47 truncated).
	 */
	private BitmapFactory.Options createDecodeOptions(int ratio) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		BitmapFactory.Options optBounds = new BitmapFactory.Options();
		optBounds.inJustDecodeBounds = true;
		try {
			decodeUri(sourceUri, optBounds);
		} catch (Throwable t) {
		}
		float t = (optBounds.outWidth * 1.0f) * optBounds.outHeight / UIUtil.getDialogWidth() / UIUtil.getScreenHeight();

		if (t > 4) {
			TLog.debug(CropImageUI.class.getSimpleName(), " t = %f", t);
			opt.inSampleSize = (int) (ratio * Math.sqrt(t / 4));
		} else {
			opt.inSampleSize = ratio;
		}
		TLog.debug(CropImageUI.class.getSimpleName(), " opt.inSampleSize = %d", opt.inSampleSize);
		// RGB_565 stores 2 bytes per pixel instead of 4, halving the decoded size.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inDither = false;
		opt.inInputShareable = true;
		return opt;
	}
	
	private Bitmap decodeUri(Uri uri, BitmapFactory.Options options) throws IOException {
		Bitmap bitmap = null;
		// Each call opens a fresh stream and closes it, so the bounds pass and the real decode
		// read the Uri separately.
		InputStream inputStream = getContentResolver().openInputStream(uri);
		try {
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			if(inputStream != null)
				inputStream.close();
		}
		return bitmap;
	}
	
	/*
	 * 设置旋转与镜象
	 */
	public static Bitmap applyRotationAndMirror(Bitmap bitmap,
			int rotation, boolean mirror) {
		// Rotation takes precedence, and mirroring is applied only when rotation is 0. A
		// successful transform recycles the input bitmap, so callers must use the returned one; on
		// OutOfMemoryError the input comes back untransformed, and null stays null.
		if (rotation != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// Rotates about the center, and createBitmap sizes the result to the rotated bounds,
			// so a 400x300 image at 90 degrees becomes 300x400.
			m.setRotate(rotation, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != b2) {
					bitmap.recycle();
					bitmap = b2;
				}
			} catch (OutOfMemoryError e) {
			}
		} else if (mirror && bitmap != null) {
			Matrix m = new Matrix();
			// 下面这段可以左右翻转
			m.postScale(-1, 1);
			try {
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != b2) {
					bitmap.recycle();
					bitmap = b2;
				}
			} catch (OutOfMemoryError e) {
			}
		}
		return bitmap;
	}

	@Override
	protected void initTitleViewHeight() {
		super.initTitleViewHeight();
		setTitle("裁剪相片");
		saveButton = addLeftTextButton(getString(R.string.save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
		saveButton.setBackgroundResource(R.drawable.dialog_btn_selector);
		// Stays disabled until the handler has shown a decoded bitmap.
		saveButton.setEnabled(false);
	}
	
	private void saveCrop() {
		TimeAnalysisTool.begin("mImageView.getCropImage()");
		Bitmap cropImage = cropView.getCropImage();
        TimeAnalysisTool.end("mImageView.getCropImage()");
        // The cropped bitmap is handed over in this static field; the result Intent carries no
        // data.
        BaseImagePickActivity.cachedBitmap = cropImage;
        
		setResult(RESULT_OK);
		finish();
	}
}

// Stand-in for the QR code library's ScanController (com.tencent.qbar.scan), which cannot be had:
// drives BarcodeScanActivity. It shows the camera preview behind the controller's layout, decodes
// preview frames with zxing until onBarcodeFound accepts a result, decodes picked images
// (scanImage), and switches the torch.
package com.tencent.qbar.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public abstract class ScanController {

	private static final int MAX_DECODE_SIZE = 1024;

	private Activity activity;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private SurfaceView preview;
	private Camera camera;
	private volatile boolean scanning;

	/** The layout shown by the scan screen. */
	public abstract int getLayoutId();

	/** A barcode was read; true when the result is taken and scanning should stop. */
	public abstract boolean onBarcodeFound(String format, String scanResult);

	/** A picked image held no barcode. */
	protected void onBarcodeNotFound() {
	}

	public Activity getActivity() {
		return activity;
	}

	public Context getContext() {
		return activity;
	}

	public void onCreate(Activity activity) {
		this.activity = activity;
		decodeThread = new HandlerThread("barcode-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		preview = new SurfaceView(activity);
		content.addView(preview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		preview.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				startCamera(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				stopCamera();
			}
		});
	}

	public void onResume() {
		if (preview != null && preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
			startCamera(preview.getHolder());
		}
	}

	public void onPause() {
		stopCamera();
	}

	public void onDestroy(Activity activity) {
		stopCamera();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
		}
		this.activity = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Decodes the image file at path; the result goes to onBarcodeFound or onBarcodeNotFound. */
	public void scanImage(final String path) {
		if (decodeHandler == null) {
			return;
		}
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, bounds);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
					options.inSampleSize *= 2;
				}
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				Result result = null;
				if (bitmap != null) {
					int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
					bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
					result = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
					bitmap.recycle();
				}
				final Result found = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (found != null) {
							onBarcodeFound(found.getBarcodeFormat().name(), found.getText());
						} else {
							onBarcodeNotFound();
						}
					}
				});
			}
		});
	}

	/** Turns the camera's torch on or off. */
	public void switchFlash(boolean on) {
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			// no torch on this camera
		}
	}

	private void startCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			scanning = true;
			requestFrame();
		} catch (Exception e) {
			stopCamera();
		}
	}

	private void stopCamera() {
		scanning = false;
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
			} catch (RuntimeException ignored) {
			}
			camera.release();
			camera = null;
		}
	}

	private void requestFrame() {
		if (!scanning || camera == null) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(final byte[] data, Camera cam) {
				if (!scanning || decodeHandler == null) {
					return;
				}
				final Camera.Size size = cam.getParameters().getPreviewSize();
				decodeHandler.post(new Runnable() {
					@Override
					public void run() {
						final Result result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
								size.width, size.height, false));
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (result != null && onBarcodeFound(result.getBarcodeFormat().name(), result.getText())) {
									scanning = false;
								} else {
									requestFrame();
								}
							}
						});
					}
				});
			}
		});
	}

	private static Result decode(LuminanceSource source) {
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			return null;
		}
	}
}

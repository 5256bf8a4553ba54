// Stand-in for the QR code library's BarcodeScanActivity (com.tencent.qbar.scan), which cannot be
// had: the scan screen, run by an instance of the ScanController class the app sets. Needs a
// manifest entry.
package com.tencent.qbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BarcodeScanActivity extends Activity {

	/** The controller class that runs the screen (set by the app before starting it). */
	public static Class<? extends ScanController> scanControllerClass;

	private ScanController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (scanControllerClass == null) {
			finish();
			return;
		}
		try {
			controller = scanControllerClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + scanControllerClass, e);
		}
		setContentView(controller.getLayoutId());
		controller.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (controller != null) {
			controller.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (controller != null) {
			controller.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (controller != null) {
			controller.onDestroy(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (controller != null) {
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Declares bitmap generation from barcode contents. Factory.create always returns a
 * QbarBarcodeGen, and setScannerClass stores the given ScanController subclass in the static
 * BarcodeScanActivity.scanControllerClass.
 */
package com.tencent.qt.barcode;

import android.graphics.Bitmap;

import com.tencent.qbar.scan.BarcodeScanActivity;
import com.tencent.qbar.scan.ScanController;

public interface BarcodeGen {
        Bitmap generate(String contents, int requiredFormat, int imgWidth, int imgHeight, int margin, String charsetName, int errorCorrection_level);

        class Factory {
            public static void setScannerClass(Class<? extends ScanController> scannerClass) {
                BarcodeScanActivity.scanControllerClass = scannerClass;
            }

            public static BarcodeGen create() {
                return new QbarBarcodeGen();
            }
        }
}

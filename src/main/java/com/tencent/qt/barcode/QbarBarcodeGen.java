/*
 * Implements BarcodeGen by passing every argument unchanged to QbarNative.encodeBitmap and
 * returning its bitmap.
 */
package com.tencent.qt.barcode;

import android.graphics.Bitmap;

import com.tencent.qbar.QbarNative;

class QbarBarcodeGen implements BarcodeGen {
    @Override
    public Bitmap generate(String contents, int requiredFormat, int imgWidth, int imgHeight, int margin, String charsetName, int errorCorrection_level) {
        return QbarNative.encodeBitmap(contents, requiredFormat, imgWidth, imgHeight, margin, charsetName, errorCorrection_level);
    }
}

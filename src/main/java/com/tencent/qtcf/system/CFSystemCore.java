/*
 * Installs QTLogImpl as the backend behind ALog and registers LolBarcodeScanController as the
 * scanner class that BarcodeGen creates.
 */
package com.tencent.qtcf.system;

import android.content.Context;

import com.tencent.qt.barcode.BarcodeGen;
import com.tencent.qt.sns.activity.capture.LolBarcodeScanController;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.common2.QTLogImpl;

public class CFSystemCore {
    static void initLogAndBarcode(Context context) {
        ALog.Accessor.setLogger(new QTLogImpl());
        BarcodeGen.Factory.setScannerClass(LolBarcodeScanController.class);
    }
}

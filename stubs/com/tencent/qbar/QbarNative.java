// Stand-in for the QR code library's QbarNative (com.tencent.qbar), which cannot be had: encoding
// hands on to zxing (com.google.zxing:core). Modules are drawn opaque black on a transparent
// background.
package com.tencent.qbar;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QbarNative {

	/**
	 * A QR code of the contents, imgWidth x imgHeight pixels with a quiet zone of margin modules;
	 * errorCorrectionLevel 0..3 stands for L, M, Q, H. Null when the contents cannot be encoded.
	 */
	public static Bitmap encodeBitmap(String contents, int requiredFormat, int imgWidth, int imgHeight, int margin,
			String charsetName, int errorCorrectionLevel) {
		if (contents == null || imgWidth <= 0 || imgHeight <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		if (charsetName != null) {
			hints.put(EncodeHintType.CHARACTER_SET, charsetName);
		}
		hints.put(EncodeHintType.MARGIN, Math.max(0, margin));
		ErrorCorrectionLevel[] levels = {ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};
		hints.put(EncodeHintType.ERROR_CORRECTION, levels[Math.max(0, Math.min(3, errorCorrectionLevel))]);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, imgWidth, imgHeight, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException | IllegalArgumentException e) {
			return null;
		}
	}
}

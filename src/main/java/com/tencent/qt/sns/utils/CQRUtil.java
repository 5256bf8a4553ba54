/*
 * Builds URLs for server-side QR proxy pages, turns a QR link into an app scheme over the network,
 * and renders QR bitmaps. fetchQrScheme downloads on a worker thread and reports its result on the
 * main thread. generateQrCodeWithLogo layers an optional background, then the QR (either plain or
 * filled with a foreground image through its alpha mask), then an optional logo. The logo is
 * scaled by scaleBitmap to the fixed 40dp size.
 */
package com.tencent.qt.sns.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.barcode.BarcodeGen;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qtcf.step.CFContext;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CQRUtil {

    /**
     * Computed once at class load from CFContext, so CFContext must already hold a context when
     * this class is first used. scaleBitmap forces logos to exactly this size.
     */
    private static final int qrWidth = DeviceManager.dpToPx(CFContext.getContext(), 40.0F);
    private static final int qrHeight = DeviceManager.dpToPx(CFContext.getContext(), 40.0F);

    public static String getProxyPath() {
        // A relative path ending in "param=", so callers append the parameter value themselves.
        return "/php_cgi/cf_news/html/proxy.html?param=";
    }

    public static String getQrCodeProxyUrl( String url ) {
        try {
            // "utf8" is accepted as a charset alias; for example, "a b&c" becomes "a+b%26c". If
            // encoding throws, the raw url is appended unencoded.
            url = URLEncoder.encode(url, "utf8");
        } catch (Exception ex) {
            ;
        }
        String path = "/php_cgi/cf_news/php/qrcode_proxy.php?url=";
        path += url;
        // The relative proxy path plus the encoded url is handed to UrlUtil.resolveUrl, and its
        // result is returned unchanged.
        String resolved = UrlUtil.resolveUrl(path);
        return resolved;
    }

    /**
     * Calls back once per finished download, on the main thread. It passes (true, schemeurl) only
     * when the JSON has errno 0 and a non-empty schemeurl, and (false, null) in every other case.
     * The download's result code is ignored, so only the content decides.
     */
    public static void fetchQrScheme(final String url, final CommonCallback<String> callback) {
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Downloader.Factory.create(url, true).download(new Downloader.Callback<String>() {
                    @Override
                    public void onStart(String url) {
                    }
                    @Override
                    public void onProgress(String url,float progress) {}
                    @Override
                    public void onFinish(String url,Downloader.ResultCode resultCode,final String content) {
                        if(content!=null){
                            try {
                                JSONObject object = new JSONObject(content);
                                // A missing errno reads as -1 and counts as failure. A missing
                                // schemeurl makes getString throw, and the catch falls through to
                                // the failure callback.
                                if (JsonUtil.optInt(object, "errno", -1)==0) {
                                    final String schemeUrl = object.getString("schemeurl");
                                    if ( !TextUtils.isEmpty(schemeUrl) ) {
                                        MainLooper.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onResult(true, schemeUrl);
                                            }
                                        });
                                        // Returning here skips the failure post below, so the
                                        // callback never fires twice.
                                        return;
                                    }
                                }
                            } catch (JSONException e)
                            {}
                        }
                        MainLooper.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, null);
                            }
                        });
                    }
                });
            }
        });
    }

    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Scales each axis separately to hit exactly qrWidth by qrHeight, so the aspect ratio is
        // not kept. For example, with a 120 px target a 200x100 bitmap gets factors 0.6 and 1.2.
        float sw = 1.0f * qrWidth / w;
        float sh = 1.0f * qrHeight / h;

        Matrix matrix = new Matrix();
        matrix.postScale(sw, sh);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

    }

    public static Bitmap generateQrCode( String url, int size, int margin, Bitmap logo ) {
        // Resource ids of 0 mean no background and no foreground, so only the plain QR and the
        // logo are drawn.
        return generateQrCodeWithLogo(CFContext.getContext(), size, margin, url, 0, 0, logo);
    }

    public static Bitmap generateQrCodeWithLogo( Context context, int size, int margin, String data, int bgResourceId, int fgResourceId, Bitmap logo ) {
        Resources r = context.getResources();

        Bitmap qr = BarcodeGen.Factory.create().generate(data, 0, size, margin, 1, "UTF-8", Color.WHITE);
        if ( null == qr ) {
            return null;
        }
        Bitmap qrAlpha = qr.extractAlpha();
        // A resource id of 0 or below skips decoding, and that layer is left out.
        Bitmap bg = bgResourceId <= 0 ? null : BitmapFactory.decodeResource(r, bgResourceId);
        Bitmap fg = fgResourceId <= 0 ? null : BitmapFactory.decodeResource(r, fgResourceId);

        // The canvas takes the larger of the QR and the background on each axis, and the QR is
        // centered on it. For example, a 250x250 QR on a 300x300 background sits at offset 25,25.
        int w = Math.max( qr.getWidth(), null == bg ? 0 : bg.getWidth());
        int h = Math.max( qr.getHeight(), null == bg ? 0 : bg.getHeight());

        Bitmap result = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas(result);
        if ( null != bg ) {
            canvas.drawBitmap(bg, 0, 0, null);
        }
        if ( null != fg ) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLAMP repeats the edge pixels when the foreground is smaller than the area it
            // paints. Drawing the alpha mask with this shader shows the foreground image only
            // where the QR is opaque.
            BitmapShader shader = new BitmapShader(fg, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawBitmap(qrAlpha, (w - qr.getWidth()) / 2.0f, (h - qr.getHeight()) / 2.0f, paint);
        } else {
            canvas.drawBitmap(qr, (w - qr.getWidth()) / 2.0f, (h - qr.getHeight()) / 2.0f, null);
        }

        if ( null != logo ) {
            Bitmap scaledLogo = scaleBitmap(logo);
            canvas.drawBitmap(scaledLogo, (w - scaledLogo.getWidth()) / 2.0f, (h - scaledLogo.getHeight()) / 2.0f, null);
        }
        // The result has its own pixels drawn through the canvas, so the generated QR can be freed
        // once both drawing paths are done.
        qr.recycle();
        return result;
    }

}

/*
 * Drives sharing from an activity to QQ and WeiXin targets, selected by a numeric share-platform
 * code. Each entry point first lazily builds one QQZoneShareImpl and one WeiXinShareImpl, which
 * later calls reuse. Codes 1 and 2 build a QQ share Bundle; an image given only as a bitmap is
 * first written to a temp PNG on external storage. Codes 4 and 3 go through sendWeiXinImage to a
 * WeiXin session or timeline, loading the image by URL through ImageLoader when no bitmap is
 * given. Failures are logged or shown as toasts rather than thrown.
 */
package com.tencent.qt.base.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.base.share.qqzone.QQZoneShareImpl;
import com.tencent.qt.base.share.weixin.WeiXinShareImpl;
import com.tencent.qt.alg.util.IOUtils;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {
    public interface Callback {

    }

    private Activity activity;
    private QQZoneShareImpl qqZoneShare;
    private WeiXinShareImpl weiXinShare;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates each share implementation only once per helper, which is why every public share
     * method calls this first.
     */
    private void initShares() {
        if (qqZoneShare == null) {
            qqZoneShare = new QQZoneShareImpl();
        }
        if (weiXinShare == null) {
            weiXinShare = new WeiXinShareImpl();
        }
    }

    /**
     * Only starts a login. Codes 1 and 2 map to platform 3 and use the QQ login with request code
     * 1111; any other code goes through OpenManager with platform 0. When the user is already
     * logged in, the method returns without doing anything.
     */
    public void share(int sharePlatform) {
        initShares();
        int platform = toPlatformCode(sharePlatform);
        if (!OpenManager.getInstance().isLoggedIn(platform, (Context) activity)) {

            if (platform == 3) {
                qqZoneShare.login(1111, activity);
            } else {
                OpenManager.getInstance().login(platform, activity);
            }
        }
    }

    /**
     * Returns true once the share is dispatched, even when the image loads later or the WeiXin
     * call fails, because those outcomes only show a toast. False means an exception was caught.
     * Codes other than 4 and 3 do nothing and still return true.
     */
    public boolean shareToWeiXin(int sharePlatform, String title, String targetUrl, String summary, Bitmap bitmap, String bitmapUrl) {
        initShares();
        try {
            // An empty title falls back to a fixed app name, and a null URL or summary becomes an
            // empty string, so the share calls below receive no null text.
            if (TextUtils.isEmpty(title)) {
                title = "掌上穿越火线";
            }
            if (targetUrl == null) {
                targetUrl = "";
            }
            if (summary == null) {
                summary = "";
            }
            if (sharePlatform == 4) {// 微信
                    sendWeiXinImage(title, bitmap, bitmapUrl, targetUrl, summary, false);
            } else if (sharePlatform == 3) {// 朋友圈
                sendWeiXinImage(title, bitmap, bitmapUrl, targetUrl, summary, true);
            }
        } catch (Exception e) {
            TLog.logException(e);
            return false;
        }

        return true;
    }

    /**
     * Applies the same defaults and WeiXin routing as shareToWeiXin and adds codes 1 and 2 for QQ.
     * It also returns false when the bitmap cannot be saved to a temp file.
     */
    public boolean shareToPlatform(int sharePlatform, String title, String targetUrl, String summary, Bitmap bitmap, String bitmapUrl) {
        initShares();
        try {
            if (TextUtils.isEmpty(title)) {
                title = "掌上穿越火线";
            }
            if (targetUrl == null) {
                targetUrl = "";
            }
            if (summary == null) {
                summary = "";
            }
            if (sharePlatform == 1 || sharePlatform == 2) {
                Bundle bundle = new Bundle();

                // Image choice order: a bitmap with no URL is saved locally and sent as req_type
                // 5; any non-empty URL wins over a bitmap and is sent as req_type 1; with neither,
                // a fixed default image URL is used. Example: a bitmap with bitmapUrl "" gives
                // req_type 5 and a temp file path.
                if (bitmap != null && TextUtils.isEmpty(bitmapUrl)) {
                    String bmpPath = saveBitmapToTemp(bitmap, "shareToQQ");
                    if (bmpPath == null) {
                        return false;
                    }
                    bundle.putInt("req_type", 5);
                    bundle.putString("imageLocalUrl", bmpPath);
                } else if (!TextUtils.isEmpty(bitmapUrl)) {
                    bundle.putInt("req_type", 1);
                    bundle.putString("imageUrl", bitmapUrl);
                } else {
                    bundle.putInt("req_type", 1);
                    bundle.putString("imageUrl", "http://img.example/app/96x96.png");
                }
                bundle.putString("title", title);

                bundle.putString("targetUrl", targetUrl);
                bundle.putString("summary", summary);
                bundle.putString("site", "http://site.example");
                bundle.putString("appName", "掌上穿越火线");

                // Code 2 adds cflag 1 to the otherwise identical bundle; code 1 leaves it unset.
                if (sharePlatform == 2) {
                    bundle.putInt("cflag", 1);
                }
                // The error toast uses this application context, captured here, rather than the
                // activity.
                final Context context = activity.getApplicationContext();
                qqZoneShare.shareToQQ(activity, bundle, new IUiListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onError(UiError uiError) {
                        // Only an error with code 0 shows the install hint. Other error codes,
                        // cancel and complete produce no feedback.
                        if (uiError.errorCode == 0) {
                            UIUtil.showToast(context, "分享失败，请确认是否成功安装手机QQ", false);
                        }
                    }
                });
            } else if (sharePlatform == 4) {// 微信
                    sendWeiXinImage(title, bitmap, bitmapUrl, targetUrl, summary, false);
            } else if (sharePlatform == 3) {// 朋友圈
                sendWeiXinImage(title, bitmap, bitmapUrl, targetUrl, summary, true);
            }
        } catch (Exception e) {
            TLog.logException(e);
            return false;
        }

        return true;
    }

    /**
     * With neither a bitmap nor a URL, a default image URL is substituted, so the branch below
     * loads it. A non-null bitmap is always used directly, and any URL is then ignored.
     */
    private void sendWeiXinImage(final String title, final Bitmap bitmap, String bitmapUrl, final String targetUrl, final String summary, final boolean toTimeline) {
        if (bitmap != null || !TextUtils.isEmpty(bitmapUrl)) {
        } else {
            bitmapUrl = "http://img.example/app/96x96.png";
        }
        if (bitmap == null && !TextUtils.isEmpty(bitmapUrl)) {
            // This path is asynchronous: the share happens in the loader callback after this
            // method returns. A failed load still shares without an image, and a cancelled load
            // shares nothing.
            ImageLoader.getInstance().loadImage(bitmapUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (toTimeline) {
                        if (!weiXinShare.shareToTimeline(title, null, targetUrl, summary)) {
                            showWeiXinError();
                        }
                    } else {
                        if (!weiXinShare.shareToSession(title, null, targetUrl, summary)) {
                            showWeiXinError();
                        }
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (toTimeline) {
                        if (!weiXinShare.shareToTimeline(title, bitmap, targetUrl, summary)) {
                            showWeiXinError();
                        }
                    } else {
                        if (!weiXinShare.shareToSession(title, bitmap, targetUrl, summary)) {
                            showWeiXinError();
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            if (toTimeline) {
                if (!weiXinShare.shareToTimeline(title, bitmap, targetUrl, summary)) {
                    showWeiXinError();
                }
            } else {
                if (!weiXinShare.shareToSession(title, bitmap, targetUrl, summary)) {
                    showWeiXinError();
                }
            }
        }
    }

    /**
     * No toast is shown when activity is null, because the activity is the toast's context.
     */
    private void showWeiXinError() {
        if (activity != null) {
            UIUtil.showToast(activity, "分享失败，请确认是否成功安装微信", false);
        }
    }

    /**
     * Returns the absolute path of a PNG written under appdata/Gamer/temp on external storage, or
     * null for null arguments or a write exception.
     */
    private String saveBitmapToTemp(Bitmap bitmap, String name) {
        if (name == null || bitmap == null) {
            return null;
        }

        String savePath = null;
        // 清空我的临时文件
        File temp = new File(Environment.getExternalStorageDirectory(), "/appdata/Gamer/temp/");
        // mkdirs returns false when the directory already exists, so false is the normal case
        // here, and only true is logged.
        if (temp.mkdirs()) {
            TLog.info(getClass().getName(), "makdir ture");
        }
        // Every existing file in the directory is deleted before writing, so only the newest saved
        // image remains; failed deletes are only logged. listFiles returns null when the directory
        // is missing or unreadable, which skips the loop.
        File[] files = temp.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!f.delete())
                    TLog.warn(getClass().getName(), "delete fail");
            }
        }
        // Appending the current milliseconds keeps names distinct: for example, "shareToQQ" at
        // time 12345 becomes "shareToQQ12345".
        name += String.valueOf(System.currentTimeMillis());
        File productImage = new File(Environment.getExternalStorageDirectory() + "/appdata/Gamer/temp/" + name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(productImage);
            // PNG is lossless, so the quality value 100 does not change the output. The path is
            // set only after compress returns without throwing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            savePath = productImage.getAbsolutePath();
        } catch (Exception e) {
            // Null is returned when the bitmap could not be written.
            TLog.logException(e);
            savePath = null;
        } finally {
            // Runs on both success and failure; out is still null if the FileOutputStream
            // constructor threw.
            IOUtils.closeQuietly(out);
        }
        return savePath;
    }

    /**
     * Maps share codes to OpenManager platform codes: 1 and 2 give 3, while 3, 4 and any other
     * value give 0. Example: share(2) yields platform 3 and takes the QQ login branch.
     */
    public int toPlatformCode(int share_platform) {
        int platform;
        switch (share_platform) {
            case 4:
                platform = 0;
                break;
            case 2:
            case 1:
                platform = 3;
                break;
            case 3:
                platform = 0;
                break;
            default:
                platform = 0;
        }

        return platform;
    }
}

/*
 * Static helpers shared across the ad code. init captures the application context and screen
 * metrics once, and later calls such as loadDrawable, showToast and the preference getters and
 * setters rely on appContext being set by it. Bitmaps come either from the host context's assets
 * or from an APK path taken from the app config, and loadDrawable caches the resulting drawables
 * per name and scale. Query strings are built from the common parameters, with each value
 * URL-encoded, pairs joined with & and the result passed through QueryEncoder. The remaining
 * methods are small string, URL, time, hashing and logging helpers.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ads.data.AdTagConstants;
import com.tencent.ads.service.AdSessionManager;
import com.tencent.ads.service.AppAdConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 公共静态方法
 */
public class Utils3
{
    /** app的上下文 **/
    public static Context appContext;

    /** 屏幕的宽和高中的最小值, 单位为pixels **/
    public static int screenMinSize;

    /** 屏幕的宽和高中的最大值, 单位为pixels  **/
    public static int screenMaxSize;

    /** 屏幕密度, 1.0对应160dpi */
    public static float density;

    /** 屏幕每英寸能显示的点数(x) **/
    public static float xdpi;
    
    /** 屏幕每英寸能显示的点数(y) **/
    public static float ydpi;
    
    /** 屏幕密度dpi  **/
    public static float densityDpi;

    /**
     * Keyed by the asset name followed by the scale, e.g. "icon.png" with 1.5f gives
     * "icon.png1.5". Entries are never removed, so each loaded drawable stays referenced for the
     * life of the process.
     */
    private static final HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();

    /**
     * Returns the decoded bitmap, or null when no asset manager is available, the asset cannot be
     * opened or decoding runs out of memory. When AppAdConfig yields a non-null key, it is used as
     * a file path: a fresh AssetManager is created and, only if that file exists, pointed at it
     * through the hidden addAssetPath method. Otherwise the context's own assets are used.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        Bitmap bmp = null;
        AssetManager assetManager = null;
        String path = AppAdConfig.getInstance().getAppKey();
        if (path == null) {
            assetManager = context.getAssets();
        } else {
            try {
                // If this line throws, assetManager stays null and the method returns null. If a
                // later step throws, the new and possibly empty manager is still used to open the
                // asset.
                assetManager = (AssetManager) AssetManager.class.newInstance();
                File file = new File(path);

                // 加载assets资源；每一个apk包都会有一个AssetManager对象处理assets的资源获取
                if (file.exists()) {
                    // 这个是一个隐藏方法，SDK中不能直接调用，需要反射调用；加载指定路径的APK资源
                    Method addAssetPath = assetManager.getClass().getMethod(
                            "addAssetPath", String.class);
                    addAssetPath.invoke(assetManager, path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (assetManager != null) {
            InputStream is = null;
            try {
                is = assetManager.open(name);
                // decodeStream returns null for data it cannot decode, and that null is passed on
                // to the caller.
                bmp = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                SLog.error( e.getMessage());
                bmp = null;
            } catch (OutOfMemoryError e) {
                SLog.error( e.getMessage());
                bmp = null;
            } finally {
                // Closing in finally releases the stream on both the success and the error paths.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }

        return bmp;
    }

    /**
     * Returns null when init has not run or the name is empty. Otherwise the cache is checked
     * first, so repeated calls with the same name and scale return the same Drawable instance. A
     * failed load is not cached, so it is retried on the next call.
     */
    public static Drawable loadDrawable(String name, float scale) {
        Drawable ret = null;
        if (appContext == null || TextUtils.isEmpty(name)) {
            return ret;
        }

        String key = name + scale;

        if (drawableCache.containsKey(key)) {
            // 如果存在就取出来
            ret = drawableCache.get(key);
        } else {
            Bitmap bitmap = loadAssetBitmap(appContext, name);
            // Scaling is skipped at 1f. For example, a 100x40 bitmap with scale 1.5 becomes
            // 150x60, with the products truncated by the int cast.
            if (scale != 1f && bitmap != null) {
                try {
                    int nWidth = (int) (bitmap.getWidth() * scale);
                    int nHeight = (int) (bitmap.getHeight() * scale);
                    Bitmap b = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);

                    // createScaledBitmap can return the source itself when the size is unchanged,
                    // so the original is recycled only when a distinct bitmap came back. Recycling
                    // the same object would leave bitmap unusable.
                    if (b != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = b;
                } catch (Exception e) {
                    // If scaling fails, bitmap still holds the unscaled image, which is then
                    // wrapped and cached under the scaled key.
                    SLog.error( e.getMessage());
                } catch (OutOfMemoryError e) {
                    SLog.error( e.getMessage());
                }
            }

            if (bitmap != null) {
                ret = new BitmapDrawable(appContext.getResources(), bitmap);
                drawableCache.put(key, ret);
            }
        }

        return ret;
    }

    public static String getDefaultQueryString() {
        return buildQueryString(null);
    }

    /**
     * Type 1 yields the base tag alone when isFull is true, and the base tag joined to the suffix
     * with an underscore otherwise. Type 2 yields the base tag, and any other type gives an empty
     * string.
     */
    public static String getTypeTag(int type, boolean isFull) {
        String str = "";
        if (type == 1) {
            str = isFull ? AdTagConstants.TAG_BASE : AdTagConstants.TAG_BASE + "_"
                    + AdTagConstants.TAG_SUFFIX;
        } else if (type == 2) {
            str = AdTagConstants.TAG_BASE;
        }
        return str;
    }

    /**
     * Reads to end of stream in 4096-byte chunks into a byte buffer and decodes the whole buffer
     * at once as UTF-8, so a multibyte character split across chunks stays intact. The stream is
     * not closed here.
     */
    public static String readStreamAsString(InputStream stream) throws IOException {
        ByteArrayOutputStream stringBuilder = new ByteArrayOutputStream();
        byte[] temp = new byte[4096];
        int len = -1;
        while ((len = stream.read(temp, 0, 4096)) != -1) {
            stringBuilder.write(temp, 0, len);
        }
        return new String(stringBuilder.toByteArray(), "UTF-8");
    }

    /**
     * Only the part after the first ? is scanned; with no ?, the whole string is treated as the
     * query. A pair matches when its name ends with paramName, so for "ab" both "ab=1" and "xab=1"
     * match, and the first in order wins. Pairs without exactly one =, such as "k=" or "k=a=b",
     * are skipped, and the value is returned still URL-encoded.
     */
    public static String getUrlParamValue(String url, String paramName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(paramName)) {
            return null;
        }
        int pos = url.indexOf("?");
        if (pos >= 0 && url.length() > pos) {
            url = url.substring(pos + 1);
        }
        String[] querys = url.split("&");
        for (String query : querys) {
            String[] items = query.split("=");
            if (items.length == 2 && items[0] != null && items[0].endsWith(paramName)) {
                return items[1];
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static void init(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
            WindowManager windowManager = (WindowManager) (context
                    .getSystemService(Context.WINDOW_SERVICE));
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            int height = Math.min(dm.heightPixels, dm.widthPixels);
            Utils3.screenMinSize = height;

            height = Math.max(dm.heightPixels, dm.widthPixels);
            Utils3.screenMaxSize = height;

            // Rounds to two decimals, e.g. 2.625 becomes 262.5, which rounds to 263 and is stored
            // as 2.63.
            Utils3.density = Math.round(dm.density * 100) / 100f;

            Utils3.densityDpi = dm.densityDpi;

            Utils3.xdpi = dm.xdpi;

            Utils3.ydpi = dm.ydpi;
        }
    }

    /**
     * Always prints the message and any stack trace to standard error. In debug mode it then
     * throws a RuntimeException, so callers in debug builds must expect this method not to return.
     */
    public static void logError(String str, Throwable t) {
        System.err.println("TENCENT_AD_UNIGNOREABLE_LOG:" + str);
        if (t != null) {
            t.printStackTrace();
        }

        if (SLog.isDebugMode()) {
            throw new RuntimeException("TENCENT_AD_UNIGNOREABLE_LOG:" + str);
        }
    }

    /**
     * 判断2个时间戳是否处于同一天
     * 
     * @param time1
     * @param time2
     * @return
     */
    public static boolean isSameDay(long time1, long time2) {
        // Timestamps a full day or more apart are rejected first. Otherwise both are divided into
        // whole days since the epoch, so the day boundary is midnight UTC, not local midnight. For
        // example, 86,399,000 and 86,401,000 ms are 2 seconds apart but fall in days 0 and 1,
        // giving false.
        if (Math.abs(time1 - time2) >= 1000 * 60 * 60 * 24) {
            return false;
        }

        return (time1 / (1000 * 60 * 60 * 24)) == (time2 / (1000 * 60 * 60 * 24));
    }

    /**
     * 判断是否为数字
     * 
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        if (str == null || "".equals(str)) {
            return false;
        }
        // The empty string is rejected above because [0-9]* would match it. Only ASCII digits
        // pass, so signs, decimal points and spaces give false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return null == map || map.size() == 0;
    }

    public static boolean isArrayEmpty(Object[] array) {
        return null == array || array.length == 0;
    }

    /**
     * 生成uuid
     * 
     * @return
     */
    public static String generateUuid() {
        String uuid;
        try {
            UUID randomUUID = UUID.randomUUID();
            uuid = randomUUID.toString();
        } catch (Throwable e) {
            uuid =
                    System.currentTimeMillis() + "_" + CommonParams.getDeviceId() + "_"
                            + String.valueOf(Math.random());
        }
        return uuid;
    }

    /**
     * 生成摘要
     * 
     * @param origin
     *            原始字符串
     * @return
     */
    public static String md5(String origin) {
        String resultString = null;
        try {
            // Hashes the string's bytes in the platform default charset and returns 32 lowercase
            // hex characters. Returns "error" if MD5 is unavailable, and a null origin throws.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(origin.getBytes());
            byte[] b = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                // Bytes below 0x10 get a leading zero so each byte takes two characters, e.g. 0x0a
                // becomes "0a", not "a".
                if (((int) b[i] & 0xff) < 0x10) {
                    sb.append("0" + Integer.toHexString((int) b[i] & 0xff)).append("");
                } else {
                    sb.append(Integer.toHexString((int) b[i] & 0xff)).append("");
                }
            }
            resultString = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            SLog.error("Md5 encode failed! " + e.getMessage());
            resultString = "error";
        }
        return resultString;
    }    

    public static String getPreference(String key, String def) {
        // Reads the same private preferences file that putPreference writes to, and requires init
        // to have set appContext.
        return appContext.getSharedPreferences("ads.utility.Utils",
                Context.MODE_PRIVATE).getString(key, def);
    }

    /**
     * Each value is UTF-8 URL-encoded with + turned into %20, and empty, null or unencodable
     * values become empty. For example, {a="x y", b=null} gives "a=x%20y&b=" in map order before
     * QueryEncoder is applied. Keys are appended unencoded, and an empty map yields QueryEncoder's
     * encoding of an empty string.
     */
    public static String buildUrlQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = "";
            try {
                value = entry != null && !TextUtils.isEmpty(entry.getValue()) ?
                    URLEncoder.encode(entry.getValue(), "UTF-8").replace("+", "%20") : "";
            } catch (Exception e) {
                // ignore
            }
            sb.append(entry.getKey()).append("=").append(value).append("&");
        }
        if (sb.length() > 0) {
            // Removes the trailing & left after the last pair.
            sb.deleteCharAt(sb.length() - 1);
        }
        return QueryEncoder.encode(sb.toString());
    }

    public static InputStream stringToStream(String str) throws UnsupportedEncodingException {
        InputStream is = new ByteArrayInputStream(str.getBytes("utf-8"));
        return is;
    }

    public static void putPreference(String key, String value) {
        // commit writes synchronously, so the value is stored when this returns.
        appContext.getSharedPreferences("ads.utility.Utils", Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    /**
     * Empty URLs count as filtered. Each non-empty id in the session list is tried as a regular
     * expression against the whole URL, and a match returns the inverse of the force-refresh flag.
     * If the list has entries but none match, the flag itself is returned, and a null or empty
     * list gives false.
     */
    public static boolean isFilteredUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        List<String> idList = AdSessionManager.getInstance().getIdList();
        boolean forceRefresh = AdSessionManager.getInstance().getForceRefresh();

        if (idList != null && idList.size() != 0) {
            Iterator<String> iterator = idList.iterator();
            if (iterator != null) {
                String str = null;
                while (iterator.hasNext()) {
                    str = iterator.next();
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            if (url.matches(str)) {
                                return !forceRefresh;
                            }
                        } catch (PatternSyntaxException e) {
                            // An id that is not a valid pattern is dropped from the session list
                            // through the iterator, so later calls skip it. This requires the list
                            // to support removal.
                            iterator.remove();
                        }
                    }
                }

                return forceRefresh;
            }
        }
        return false;
    }

    public static String buildQueryString(String requestId) {
        Map<String, String> params = CommonParams.getCommonParams();
        // The request id is added only when it is non-empty, so getDefaultQueryString, which
        // passes null, leaves it out.
        if (!TextUtils.isEmpty(requestId)) {
            params.put("requestid", requestId);
        }
        String query = buildUrlQuery(params);
        return query;
    }

    public static boolean isHttpUrl(String url) {
        return (url != null && (url.startsWith("http://") || url.startsWith("https://")));
    }

    public static void showToast(String txt) {
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        // Uses the application context, so init must have run first.
        Toast.makeText(appContext, txt, Toast.LENGTH_SHORT).show();
    }
}

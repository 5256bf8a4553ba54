/*
 * Loads image files from a named asset subfolder and turns them into drawables. It prefers an
 * external asset package at ControllerViewFactoryCreate.assetsFilePath and otherwise uses the
 * app's own assets, and the AssetManager it picks is kept in a static field for later calls.
 * initParams records screen metrics once into public static fields, and callers derive image
 * scales from sDensity. The other helpers read orientation from the display size and write a field
 * by reflection.
 */
package com.tencent.sns.player.uicontroller;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.IOUtils;
import com.tencent.sns.player.uicontroller.playerController.api.ControllerViewFactoryCreate;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Utils {

    /**
     * All of these start at 0 and stay there until initParams is first called with a non-null
     * context, so a scale computed from sDensity before then is 0.
     */
    public static float sDensity = 0;
    public static float sDpi = 0;
    public static float sXDpi = 0;
    public static float syDpi = 0;
    public static int sWidth = 0;
    public static int sHeight = 0;

    /**
     * Shared by every DRAWABLEFROMASSETS call and reused once set, so the external package is only
     * tried while this is still null.
     */
    private static AssetManager assetsManager = null;
    private static boolean isInit = false;

    private static final String COMMON = "Common/";
    private static final String CONTROLLERBASE = "ControllerBase/";
    private static final String RECOMMEND = "Recommend/";
    private static final String DLNA = "Dlna/";

    public enum DIRECTORY {
        COMMON,
        CONTROLLERBASE,
        RECOMMOND,
        DLNA
    }

    /**
     * Returns the asset subfolder prefix, ending in a slash, for a DIRECTORY; a null argument
     * matches no branch and yields an empty prefix, which is the asset root.
     */
    public static String getDirectory(DIRECTORY directory) {
        if (directory == DIRECTORY.COMMON)
            return COMMON;
        else if (directory == DIRECTORY.CONTROLLERBASE)
            return CONTROLLERBASE;
        else if (directory == DIRECTORY.RECOMMOND)
            return RECOMMEND;
        else if (directory == DIRECTORY.DLNA)
            return DLNA;
        else
            return "";
    }

    /**
     * Returns null when context is null, fileName is empty, or the asset cannot be opened or
     * decoded. A name containing .9.png or .9.PNG after its first character whose bitmap carries a
     * valid nine-patch chunk comes back as an unscaled NinePatchDrawable; any other image is
     * scaled by scale and wrapped in a BitmapDrawable.
     */
    public static Drawable DRAWABLEFROMASSETS(String fileName, DIRECTORY directory, Context context, float scale) {
        InputStream in = null;
        Drawable drawable = null;
        if (context != null && !TextUtils.isEmpty(fileName)) {
            Bitmap bitmap = null;
            try {
                StringBuilder strbuilder = new StringBuilder();
                if (assetsManager == null && !TextUtils.isEmpty(ControllerViewFactoryCreate.assetsFilePath)) {
                    try {
                        if (new File(ControllerViewFactoryCreate.assetsFilePath).exists()) {
                            // load assets from an external package via the hidden addAssetPath method
                            assetsManager = AssetManager.class.newInstance();
                            Method addAssetPath = assetsManager.getClass().getDeclaredMethod("addAssetPath", String.class);
                            addAssetPath.setAccessible(true);
                            addAssetPath.invoke(assetsManager, ControllerViewFactoryCreate.assetsFilePath);
                        }
                    } catch (Exception e) {
                        // Clearing the half-built manager lets the check below fall back to the
                        // context's assets.
                        assetsManager = null;
                        e.printStackTrace();
                    }
                }
                if (assetsManager == null || TextUtils.isEmpty(ControllerViewFactoryCreate.assetsFilePath)) {
                    assetsManager = context.getAssets();
                }
                in = assetsManager.open(strbuilder.append(getDirectory(directory)).append(fileName).toString());
                bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null && (fileName.indexOf(".9.png") > 0 || fileName.indexOf(".9.PNG") > 0)) {
                    byte[] chunk = bitmap.getNinePatchChunk();
                    // A .9 name whose bitmap lacks a valid chunk falls through and is treated as a
                    // plain bitmap.
                    if (NinePatch.isNinePatchChunk(chunk)) {
                        NinePatchDrawable dra = new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
                        return dra;
                    }
                }
                if (scale != 1 && bitmap != null) {
                    // Sizes are truncated, not rounded: a 75 by 40 image at scale 0.45 becomes 33
                    // by 18.
                    int newHeight = (int) (bitmap.getHeight() * scale);
                    int newWidth = (int) (bitmap.getWidth() * scale);
                    Bitmap scaledMap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    // createScaledBitmap can return the same object when the size is unchanged;
                    // recycling only a distinct original avoids recycling the bitmap that is kept.
                    if (scaledMap != bitmap) {
                        bitmap.recycle();
                        bitmap = scaledMap;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                TLog.logException(exception);
            } finally {
                if (in != null) {
                    IOUtils.closeQuietly((Closeable) in);
                }
            }
            // If an exception came after decoding, bitmap still holds the decoded image and is
            // wrapped here.
            if (bitmap != null)
                drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return drawable;
    }

    /**
     * Derives orientation by comparing the default display's width and height, returning
     * ORIENTATION_SQUARE when they are equal, instead of reading the current Configuration.
     */
    public static int getScreenOrientation(Context context) {
        int orientation = 0;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display.getWidth() == display.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    public static void initParams(Context context) {
        // Only the first call with a non-null context records metrics; later calls do nothing,
        // even after rotation.
        if (context != null && !isInit) {
            isInit = true;
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            // Stored by shorter and longer side, so a 1920 by 1080 display gives sWidth 1080 and
            // sHeight 1920 in either orientation.
            sWidth = Math.min(dm.heightPixels, dm.widthPixels);
            sHeight = Math.max(dm.heightPixels, dm.widthPixels);
            // Rounds density to two decimals: 2.625 becomes 262.5, rounds to 263, then 2.63.
            sDensity = Math.round(dm.density * 100f) / 100.f;
            sDpi = dm.densityDpi;
            sXDpi = dm.xdpi;
            syDpi = dm.ydpi;
        }
    }

    /**
     * Writes value into the named field of object, looked up on its class or any superclass below
     * Object; throws IllegalArgumentException when no such field exists.
     */
    public static void setFieldValue(final Object object, final String fieldName,
                                     final Object value) {
        final Field field = getDeclaredField(object, fieldName);
        if (field == null)
            throw new IllegalArgumentException("Could not find field [" + fieldName
                    + "] on target [" + object + "]");
        makeAccessible(field);
        try {
            field.set(object, value);
        } catch (final IllegalAccessException e) {
        }
    }

    protected static Field getDeclaredField(final Object object, final String fieldName) {
        return getDeclaredField(object.getClass(), fieldName);
    }

    /**
     * Walks up one superclass at a time and returns the first declared match, or null once Object
     * is reached.
     */
    protected static Field getDeclaredField(Class clazz, final String fieldName) {
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (final NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Calls setAccessible only when the field or its declaring class is not public.
     */
    protected static void makeAccessible(final Field field) {
        if (!Modifier.isPublic(field.getModifiers())
                || !Modifier.isPublic(field.getDeclaringClass().getModifiers()))
            field.setAccessible(true);
    }
}

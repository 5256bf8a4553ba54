/*
 * Loads image assets into drawables, caches display metrics in static fields, reports screen
 * orientation, and writes object fields by reflection. loadDrawable opens "<directory
 * prefix><name>" through one cached static AssetManager. That manager is built from the file at
 * ControllerViewFactoryCreate.pendingFactoryKey when the file exists, and comes from the context's
 * own assets otherwise. It returns a nine-patch drawable or a bitmap drawable, which may be
 * scaled. The density and screen sizes stay zero until initDisplayMetrics runs, so callers that
 * scale by density need it first.
 */
package com.tencent.video.player.uicontroller;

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
import com.tencent.video.player.uicontroller.playerController.api.ControllerViewFactoryCreate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Utils {
    /**
     * Kept across calls, so the external package is opened at most once while it stays set; it is
     * replaced by the context's assets whenever the factory key is empty.
     */
    private static AssetManager assetManager = null;
    public static int screenShortSide;
    public static int screenLongSide;
    public static float density;
    public static float xdpi;
    public static float ydpi;
    public static float densityDpi;

    /**
     * Set before the metrics are read, so only the first call with a non-null context fills the
     * static fields, and later calls never refresh them after rotation or a display change.
     */
    private static boolean displayInitialized = false;

    /**
     * A null or unmatched directory maps to the empty prefix, which opens the name from the asset
     * root.
     */
    static public String getDirectoryPrefix(DIRECTORY mDir){
    	if(mDir == DIRECTORY.COMMON){
    		return  "Common/";
    	}
    	else if(mDir == DIRECTORY.CONTROLLERBASE){
    		
    		return "ControllerBase/";
    	}
    	else if(mDir == DIRECTORY.RECOMMOND){
    		return "Recommend/";
    	}
		else if (mDir == DIRECTORY.DLNA) {
			return "Dlna/";
		}
    	
    	return "";
    }
    
    /**
     * Returns null when the context is null, the name is empty, or the asset cannot be opened or
     * decoded, because the exception is caught and the bitmap stays null.
     */
    public static Drawable loadDrawable(String strName, DIRECTORY mDir, Context context, float scale) {
		Drawable drawable = null;
		if (context == null || TextUtils.isEmpty(strName)) {
			return null;
		}

		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			StringBuilder resName = new StringBuilder();
			// The external manager is built only while none is cached and the key is non-empty. If
			// the file is missing, the field stays null and the fallback below applies.
			if (assetManager == null && !TextUtils.isEmpty(ControllerViewFactoryCreate.pendingFactoryKey)) {
				try {
					File tempExist = new File(ControllerViewFactoryCreate.pendingFactoryKey);

					if (tempExist.exists()) {
						// Load assets from the external package via the hidden addAssetPath method
						assetManager = AssetManager.class.newInstance();
						Method addAssetPath = assetManager.getClass().getDeclaredMethod("addAssetPath",
								String.class);
						addAssetPath.setAccessible(true);
						addAssetPath.invoke(assetManager, ControllerViewFactoryCreate.pendingFactoryKey);

					}
				} catch (Exception e) {
					assetManager = null;
					e.printStackTrace();
				}
			}
			// This also drops a previously built external manager once the key has been cleared.
			if (assetManager == null || TextUtils.isEmpty(ControllerViewFactoryCreate.pendingFactoryKey)) {
				assetManager = context.getAssets();
			}
			resName.append(getDirectoryPrefix(mDir)).append(strName);
			inputStream = assetManager.open(resName.toString());
			bitmap = BitmapFactory.decodeStream(inputStream);
			// A nine-patch drawable is built only when the name contains ".9.png" or ".9.PNG"
			// after its first character and the decoded chunk is valid. Such drawables return here
			// and are never scaled.
			if (!(null == bitmap || (strName.indexOf(".9.png") <= 0 && strName.indexOf(".9.PNG") <= 0))) {
				byte chunk[] = bitmap.getNinePatchChunk();
				if (NinePatch.isNinePatchChunk(chunk)) {
					drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
					return drawable;
				}
			}

			// For example, a 100x40 bitmap with scale 0.9 becomes 90x36, and (int) truncates
			// fractions.
			if (scale != 1 && bitmap != null) {
				Bitmap bitmapTemp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
						(int) (bitmap.getHeight() * scale), true);
				// createScaledBitmap can hand back the same bitmap, so recycling only a distinct
				// original avoids recycling the bitmap about to be wrapped.
				if (bitmapTemp != bitmap) {
					bitmap.recycle();
					bitmap = bitmapTemp;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			TLog.logException(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					TLog.logException(e);
				}
			}
		}

		if (null != bitmap)
			drawable = new BitmapDrawable(context.getResources(), bitmap);
        return drawable;
	}

    /**
     * Compares the default display's current width and height, so the result follows rotation;
     * equal sides give ORIENTATION_SQUARE.
     */
    public static int getScreenOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display screenDisplay = windowManager.getDefaultDisplay();
        int screenOrientation;
        if (screenDisplay.getWidth() == screenDisplay.getHeight())// 正方形
        {
            screenOrientation = Configuration.ORIENTATION_SQUARE;
        } else if (screenDisplay.getWidth() < screenDisplay.getHeight())// 竖屏
        {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else// 横屏
        {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return screenOrientation;
    }
    
    public static void initDisplayMetrics(Context context) {
		if (context == null || displayInitialized)
			return;
		displayInitialized = true;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenShortSide = Math.min(dm.heightPixels, dm.widthPixels);
		screenLongSide = Math.max(dm.heightPixels, dm.widthPixels);
		// Rounds density to two decimals, e.g. 2.625 → 262.5 → 263 → 2.63.
		density = Math.round(dm.density * 100) / 100f;
		densityDpi =dm.densityDpi;
		xdpi = dm.xdpi;
		ydpi = dm.ydpi;
	}
    
    static public  enum DIRECTORY
 	{
 		COMMON,
 		CONTROLLERBASE,
 		RECOMMOND,
 		DLNA,

 	}
    
    /**
     * Throws IllegalArgumentException when neither the object's class nor any superclass below
     * Object declares the name.
     */
    public static void setFieldValue(final Object obj, final String name, final Object value) {
        final Field field = getField(obj, name);
        if (field == null) 
            throw new IllegalArgumentException("Could not find field [" + name + "] on target [" + obj + "]");
        
        makeAccessible(field);
        try {
            field.set(obj, value);
        } catch (IllegalAccessException ex) {
        }
    }
	
	protected static Field getField(Object target, String name) {
		return findField(target.getClass(), name);
	}
	
	/**
	 * Walks up from the given class and stops before Object, so the nearest declaring class wins
	 * and interfaces are never searched; returns null if nothing matches.
	 */
	protected static Field findField(Class searchType, String name) {
		Class targetSearchType = searchType;
		while (!targetSearchType.equals(Object.class)) {
			try {
				Field field = targetSearchType.getDeclaredField(name);
				return field;
			} catch (NoSuchFieldException e) {
				targetSearchType = targetSearchType.getSuperclass();
			}
		}
		return null;
	}
	
	/**
	 * Access checks are lifted only when the field or its declaring class is non-public.
	 */
	protected static void makeAccessible(Field field) {
		if ((!Modifier.isPublic(field.getModifiers()))
				|| (!Modifier.isPublic(field.getDeclaringClass().getModifiers()))) {
			field.setAccessible(true);
		}
	}
}

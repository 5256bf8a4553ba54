/*
 * Holds the app's single theme choice and resolves theme attributes against it. getInstance builds
 * the instance once, reading the "new_skin" flag from the "lol_sp" preferences (default true) and
 * passing it as the default to the AppConfig.properties lookup of the same key. The new skin is
 * chosen only when that result and isNewSkinSupported are both true. setNewSkin maps the choice to
 * one of two static theme resource ids, and the attribute helpers read values from that id.
 */
package com.tencent.qt.base.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.tencent.common.base.BaseApp;
import com.tencent.common.config.AppConfig;
import com.tencent.common.helper.PropertiesHelper;

public class SkinManager {
	
	// 皮肤主题
	private static int defaultThemeRes = 0;
	private static int newSkinThemeRes = 0;
	private int themeRes;

	private static SharedPreferences preferences;
	private static SkinManager instance;

	/**
	 * Lazily opens "lol_sp" in private mode from the app context; synchronized so it is opened
	 * once.
	 */
	public static synchronized SharedPreferences getSharedPreferences() {

		if (null == preferences) {

			preferences = BaseApp.getInstance().getSharedPreferences(
					"lol_sp", Context.MODE_PRIVATE);
		}
		return preferences;
	}


	private static void initInstance() {
		
		// The stored preference only serves as the fallback value handed to PropertiesHelper
		// below.
		boolean newSkinDefault = getSharedPreferences().getBoolean("new_skin",
				true);

		boolean newSkin = PropertiesHelper.getBooleanProperty(AppConfig.properties, "new_skin",
				newSkinDefault);

		instance = new SkinManager();
		instance.setNewSkin(newSkin && isNewSkinSupported());
	}
	public static boolean isNewSkinSupported() {
		return false;
	}

	public static synchronized SkinManager getInstance() {
		if (instance == null) {
			initInstance();
		}

		return instance;
	}

	protected SkinManager() {
	}

	public void setNewSkin(boolean newSkin) {
		themeRes = newSkin ? newSkinThemeRes : defaultThemeRes;
	}

	public void applyTheme(ContextThemeWrapper context) {
		// A themeRes of 0 means no theme resource, so the context keeps the theme it already has.
		if (themeRes != 0) {
			context.setTheme(themeRes);
		}
	}

	public TypedArray obtainThemeAttrs(ContextThemeWrapper context,
			int[] attrs) {
		// Attributes are read from the themeRes style, not from whatever theme the context
		// currently applies.
		return context.getTheme().obtainStyledAttributes(themeRes, attrs);
	}

	public int getThemeResourceId(ContextThemeWrapper context, int attr) {
		TypedArray a = obtainThemeAttrs(context, new int[] { attr });
		// Index 0 is the single requested attribute, and 0 is returned when it is not a resource
		// reference; the array is recycled, so it must not be used afterwards.
		int result = a.getResourceId(0, 0);
		a.recycle();
		return result;
	}

	public boolean getThemeBoolean(ContextThemeWrapper context, int attr) {
		int id = getThemeResourceId(context, attr);
		// A 0 id maps straight to false instead of calling getBoolean, which would throw
		// Resources.NotFoundException.
		boolean result = id == 0 ? false : context.getResources().getBoolean(
				id);
		return result;
	}

	public ColorStateList getThemeColorStateList(ContextThemeWrapper context,
			int attr) {
		int id = getThemeResourceId(context, attr);
		// A 0 id yields null, so callers must handle a missing colour.
		ColorStateList result = id == 0 ? null : context.getResources()
				.getColorStateList(id);
		return result;
	}

}

/*
 * Holds process-wide state for the download module and performs its one-time setup. init stores a
 * context and a user id for later use. initDowload, guarded by a synchronized flag check, gathers
 * a cache directory, an internal directory and two config strings, and passes the config to
 * FacadeFactory. It then attaches the main looper to the auto facade and finally calls
 * getLocalInit, which hands the facade its paths and a list of device and app user data.
 * setServerConfig separately stores and forwards a server config JSON.
 */
package com.tencent.httpproxy.api;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.httpproxy.FacadeFactory;
import com.tencent.qqlive.mediaplayer.config.a;
import com.tencent.qqlive.mediaplayer.config.f;
import com.tencent.qqlive.mediaplayer.config.i;
import com.tencent.qqlive.mediaplayer.d.e;
import com.tencent.qqlive.mediaplayer.d.j;
import com.tencent.qqlive.mediaplayer.logic.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pi.android.FileSystem;

public class DownloadConfig {
	/**
	 * Set to true only at the end of a completed initDowload; nothing in this class resets it.
	 */
	private static boolean				isInit			= false;
	/**
	 * Sent as the first user data entry in getLocalInit; it must be set through init before
	 * initDowload runs, or it keeps its initial value.
	 */
	public static String					UIN = "";
	
	private static final String 		TAG = "";
	private static Thread				thread;
	private static Context				mContext = null;
	
	/**
	 * Only stores its arguments and triggers no setup, so it must run before initDowload for these
	 * values to be used.
	 */
	public static void init(Context context, String uin) {
		UIN = uin;
		mContext = context;
	}
	
	/**
	 * Synchronized together with the flag check, so concurrent callers complete the setup at most
	 * once. If no context can be found, the method returns with the flag still false and a later
	 * call tries again.
	 */
	public static synchronized void initDowload(){
		if (!isInit) {
			if (mContext == null) {
				// Falls back to i.a() when init was never called.
				mContext = i.a();
			}
			
			if (mContext != null) {
				File dir = FileSystem.getProperCacheDirectory(mContext,"download");
				File infoDir = FileSystem.getInternalDirectory(mContext,"download");
				String httpproxy_config=a.b(mContext);
				String p2p_config = a.c(mContext);
				// When the value from a.c is null or blank, a default JSON with both flags set to
				// 0 is passed to a.b, and a.c is called again so that the later steps receive a
				// value.
				if(p2p_config == null || "".equals(p2p_config.trim())){
					a.b(mContext, "{\"force_none_p2p\":0,\"use_new_p2p\":0}");
					p2p_config = a.c(mContext);
				}
			
				e.a(null,434,30,TAG,"download-->QQLiveDownloader::initDownloadDir()" + dir+infoDir+httpproxy_config);
				// 初始化服务器配置
				FacadeFactory.setServerConfig(httpproxy_config,p2p_config,mContext);
	

				// 初始化下载模块的 Handler
				Looper looper = Looper.getMainLooper();
				// Hands the main looper to the facade's initHandler.
				if(looper != null){
					FacadeFactory.getAutoFacade().initHandler(looper);
				}else{
					Looper mLooper = Looper.myLooper();
					if(mLooper != null){
						Looper.prepare();
						FacadeFactory.getAutoFacade().initHandler(mLooper);
						Looper.loop();
					}else{
						e.a("DownloadConfig", 0,10,TAG, "Download init, handler is not init"); 
					}
				}

				if (mContext == null) {
					mContext = i.a();
				}
					
				if (mContext != null) {
					// A missing directory is passed on as a null path rather than stopping the
					// setup.
					String filePath = dir != null ? dir.getAbsolutePath() : null;
					String infoPath = infoDir != null ? infoDir.getAbsolutePath() : null;
					getLocalInit(filePath,infoPath,httpproxy_config,UIN,mContext);
					// Reached only after getLocalInit returns. getLocalInit catches the facade's
					// own errors, but an exception while it builds the user data propagates and
					// leaves the flag false.
					isInit = true;
			
				}
			} 
		}
	}
	
	public static boolean IsInit() { 
		return isInit;
	}

	/**
	 * Does nothing unless the JSON has an httpproxy_config key. In that case a.a receives a copy
	 * holding only that key, and the component manager receives the whole string; for example,
	 * {"httpproxy_config":{...},"x":1} sends {"httpproxy_config":{...}} to a.a. Malformed JSON is
	 * logged and otherwise ignored.
	 */
	public static void setServerConfig(String config, Context context) {
		try {
			JSONObject config_obj = new JSONObject(config);
			if(config_obj.has("httpproxy_config")){
				String[] key = {"httpproxy_config"};
				JSONObject httpconfig = new JSONObject(config_obj, key);
				a.a(context, httpconfig.toString());
				FactoryManager.getComponentManager().setServerConfig(config,null,context);
			}
		} catch (JSONException e1) {
			e.a(null,0,10,TAG,e1.getMessage());
			e1.printStackTrace();
		}
	} 

	private static void getLocalInit(String localPath,
			String configPath, String config,String UIN,Context context) {
		
		e.a("PlayerApplication.java", 68, 50, TAG,"InitChannelInfo.");
		
		// Entries flagged 1 carry values turned into text by Integer.toString or String.valueOf;
		// entries flagged 0 pass strings through as returned.
		List<UserDataClass> userData = new ArrayList<UserDataClass>();
		userData.add(new UserDataClass(0, "QQ", UIN));
		Configuration dfhg = context.getResources().getConfiguration();
		// Android reports mcc and mnc as 0 when they are undefined, so these entries then hold
		// "0".
		userData.add(new UserDataClass(1, "MNC", Integer.toString(dfhg.mnc)));
		userData.add(new UserDataClass(1, "MCC", Integer.toString(dfhg.mcc)));
		userData.add(new UserDataClass(0, "platform", x.b()));
		userData.add(new UserDataClass(0, "sdtfrom_online", x.c()));
		userData.add(new UserDataClass(0, "app_private_key", x.f()));
		userData.add(new UserDataClass(0, "device_id", Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		userData.add(new UserDataClass(0, "os_version", Build.VERSION.RELEASE));
		userData.add(new UserDataClass(0, "app_version_name", j.f(context)));
		userData.add(new UserDataClass(1, "app_version_code", Integer.toString(j.a(context, context.getPackageName()))));
		userData.add(new UserDataClass(1, "network_type", Integer.toString(j.h(context))));
		userData.add(new UserDataClass(0, "mac", j.d(context)));
		userData.add(new UserDataClass(0, "device_model", Build.MODEL));
		userData.add(new UserDataClass(1, "ckey_version", String.valueOf(f.c.y)));
		
		// A positive f.c.f sets the level directly; a value of 0 or less falls back to j.n(). For
		// example, f.c.f = 0 means the level comes from j.n().
		int level = 0;
		if (f.c.f > 0) {
			level = f.c.f;
		}
		else {
			level = j.n();
		}
		try { 
			// The facade is initialized with the user data first, and only then given the capacity
			// level as a second user data list. Any Throwable from either call is printed and
			// swallowed.
			FacadeFactory.getAutoFacade().init(localPath,configPath,config,userData);
			List<UserDataClass> capacity = new ArrayList<UserDataClass>();
			capacity.add(new UserDataClass(1, "play_capacity_level", Integer.toString(level)));
			FacadeFactory.getAutoFacade().setUserData(capacity);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}

/*
 * QQ login for the QZone share slot, built on the Tencent SDK. The constructor creates one static
 * Tencent instance and restores the openid, token and expiry saved in preference file 3. On
 * success, login() saves the new token to the same file and broadcasts com.open.share with extra
 * 3. isLoggedIn and shareToQQ use that same static instance.
 */
package com.tencent.qt.base.share.qqzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.share.ContextMgr;
import com.tencent.qt.base.share.OpenManager;
import com.tencent.qt.base.share.interfaces.IShare;
import com.tencent.qt.base.share.utils.SharedPreferenceUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQZoneShareImpl
 * 
 *  手Q空间登录实现
 */
public class QQZoneShareImpl implements IShare {

	// QZone平台appid
	private static final String Q_LOGIN_APPID = "YOUR_QQ_APP_ID";
	public static Tencent tencent;


	public QQZoneShareImpl() {

		// The class lock makes concurrent constructors create the static instance at most once.
		synchronized (QQZoneShareImpl.class) {
			if (tencent == null) {
				try {
					QQZoneTokenBean bean = new QQZoneTokenBean();
					// 3: QZone 类型对应的存储文件
					SharedPreferenceUtil.loadFields(ContextMgr.getContext(), OpenManager.getInstance().getPrefName(3),
							bean);
					// If createInstance returns null, tencent stays null, so the next construction
					// retries and login returns at once.
					tencent = Tencent.createInstance(Q_LOGIN_APPID, ContextMgr.getContext());
					if(tencent == null){
						TLog.e("QQZoneShareImpl", "mTencent");
						return;
					}
					tencent.setOpenId(bean.openId);
					// The SDK takes the remaining lifetime in seconds as a string: an expireTime
					// 1,800,000 ms ahead gives "1800". With nothing saved, expireTime loads as -1,
					// so the value is negative.
					tencent.setAccessToken(bean.accessToken, ""
							+ (bean.expireTime - System.currentTimeMillis()) / 1000);
				} catch (Exception e) {
					TLog.printStackTrace(e);
				}
			}
		}
	}

	
	@Override
	public boolean isLoggedIn(Context context) {
		return tencent != null && tencent.isSessionValid();
	}
	
	@Override
	public void login(int requestCodeLogin, final Activity activity) {
				IUiListener listener = new IUiListener() {
					@Override
					public void onCancel() {
					}
					@Override
					public void onComplete(

					Object response) {
						try {
							JSONObject json = (JSONObject) response;
							// A response missing any of these keys throws JSONException, and then
							// nothing is saved or broadcast.
							String openId = json.getString("openid");
							String accessToken = json.getString("access_token");
							long expiresIn = json.getLong("expires_in");
							QQZoneTokenBean bean = new QQZoneTokenBean();
							bean.openId = openId;
							bean.accessToken = accessToken;
							// Stores an absolute expiry in ms. For example, expires_in 7776
							// becomes now + 7,776,000, which the constructor turns back into
							// seconds left.
							bean.expireTime = System.currentTimeMillis() + expiresIn * 1000;
							SharedPreferenceUtil.saveFields(activity, OpenManager.getInstance()
									.getPrefName(3), bean);
							Intent intent = new Intent();
							intent.setAction("com.open.share");
							intent.putExtra("bundle_key_open", 3);
							activity.sendBroadcast(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					
					@Override
					public void onError(UiError e) {
					}
				};
		// With no SDK instance the listener is never handed over, so no callback runs.
		if (tencent == null) {
			return;
		}
		tencent.login(activity, "all", listener);
	}

	/**
	 * Precondition: the constructor must have created tencent, or this call throws
	 * NullPointerException.
	 */
	public void shareToQQ(Activity activity, final Bundle bundle, IUiListener listener) {
		tencent.shareToQQ(activity, bundle, listener);
	}



}

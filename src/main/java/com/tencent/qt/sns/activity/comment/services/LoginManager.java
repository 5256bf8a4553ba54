/*
 * Answers login questions for the service center from the current authorize session. The user
 * counts as logged in when the session id is non-empty, and getLoginSession returns that same id
 * in a map under param_user_id. Each public method is bound to a service key by its annotation,
 * and LoginModuleServices registers the singleton under those keys.
 */
package com.tencent.qt.sns.activity.comment.services;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.wegame.common.servicecenter.CallService;
import com.tencent.wegame.common.servicecenter.CallServiceSync;
import com.tencent.wegame.common.servicecenter.Service;
import com.tencent.wegame.common.servicecenter.ServiceCallback;

import java.util.HashMap;
import java.util.Map;

public class LoginManager implements Service {
    private static final String TAG = LoginManager.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance hand out a fully constructed
     * instance.
     */
    private static volatile LoginManager instance = null;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * param is not read; a null or empty session id gives false.
     */
    @CallServiceSync(service_key = "service_login_is_self_logged_in")
    public Boolean ServiceIsSelfLogined(Map<String, Object> param) {
        // 登陆了返回true，未登录返回false
        boolean isLogined = !TextUtils.isEmpty(AuthorizeSession.getInstance().getSessionId());
        return isLogined;
    }

    @CallServiceSync(service_key = "service_login_is_self_in_login")
    public Boolean ServiceIsSelfInLogin(Map<String, Object> param) {
        boolean isInLogingIn = true;
        return isInLogingIn;
    }

    @CallService(service_key = "service_login_quit_login")
    public void cleanLastLoad(Map<String, Object> parame, ServiceCallback callback) {
    }

    /**
     * A fresh map is built on each call, so a caller can modify it without affecting later
     * results.
     */
    @CallServiceSync(service_key = "service_login_get_session")
    //有同步的属性，所以必须写方法时有返回值
    public Object getLoginSession(Map<String, Object> param) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("param_user_id", AuthorizeSession.getInstance().getSessionId());
        return data;
    }


    @CallService(service_key = "service_check_is_login_show_dialog")
    public void getLoginStatuAndShowDialog(Map<String, Object> param, ServiceCallback callback) {
        // The callback fires only when an Activity is passed under this key; it answers whether the
        // user is logged in. No dialog is shown. Without an Activity it is never called.
        if (param.containsKey("param_check_is_login_show_dialog_actvity")
                && param.get("param_check_is_login_show_dialog_actvity") instanceof Activity) {
            // Reuses the logged-in check through the singleton and passes a null param, which that
            // method never reads.
            boolean isLogin = LoginManager.getInstance().ServiceIsSelfLogined(null);
            callback.onCallback(ServiceCallback.ServiceState.SUCCESS, isLogin);
        }
    }
}

/*
 * Handles profile lookups for the service center as a singleton. ServiceGetSelfProfile builds a
 * parameter map holding the current user's uuid and calls the service center under
 * service_login_get_user_profile. It passes whatever state and data come back to its own caller.
 */
package com.tencent.qt.sns.activity.comment.services;

import com.tencent.qt.base.EnvVariable;
import com.tencent.wegame.common.servicecenter.CallService;
import com.tencent.wegame.common.servicecenter.Service;
import com.tencent.wegame.common.servicecenter.ServiceCallback;
import com.tencent.wegame.common.servicecenter.ServiceCenter;

import java.util.HashMap;
import java.util.Map;

public class UserManager implements Service {
    private static final String TAG = "devuser|" + UserManager.class.getSimpleName();
    /**
     * volatile supports the double-checked locking in getInstance.
     */
    private static volatile UserManager instance = null;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private UserManager() {
    }

    @CallService(service_key = "service_login_get_user_profile")
    public void ServiceGetUserProfile(Map<String, Object> param, ServiceCallback callback) {
    }

    @CallService(service_key = "service_login_get_self_profile")
    public void ServiceGetSelfProfile(Map<String, Object> param, final ServiceCallback callback) {
        //拼装得到自己的userprofile
        Map<String, Object> par = new HashMap<String, Object>();
        // The incoming param is not read; the uuid comes from EnvVariable on every call.
        par.put("param_user_id", EnvVariable.getUuid());
        ServiceCenter.getInstance().callService("service_login_get_user_profile", par, new ServiceCallback() {
            @Override
            public void onCallback(ServiceState state, Object data) {
                // A null callback is allowed, and the result is then dropped.
                if (callback != null) {
                    callback.onCallback(state, data);
                }
            }
        });
    }

    @CallService(service_key = "service_login_get_users_profiles")
    public void ServiceGetUsersProfiles(Map<String, Object> param, ServiceCallback callback) {

    }
}

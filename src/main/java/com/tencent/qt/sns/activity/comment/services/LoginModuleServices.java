/*
 * Registers the two login-related singletons with the service center, one registration per service
 * key. Each key matches the service_key of the annotated method that handles it.
 */
package com.tencent.qt.sns.activity.comment.services;

import android.content.Context;

import com.tencent.wegame.common.servicecenter.ModuleServices;
import com.tencent.wegame.common.servicecenter.ServiceCenter;

public class LoginModuleServices implements ModuleServices {
    @Override
    public void registerServices(Context context, ServiceCenter serviceCenter) {
        serviceCenter.registerService("service_login_is_self_logged_in", LoginManager.getInstance());
        serviceCenter.registerService("service_login_is_self_in_login", LoginManager.getInstance());
        serviceCenter.registerService("service_login_quit_login", LoginManager.getInstance());
        serviceCenter.registerService("service_login_get_session", LoginManager.getInstance());
        serviceCenter.registerService("service_check_is_login_show_dialog", LoginManager.getInstance());
        // The three profile keys go to UserManager; ServiceGetSelfProfile calls back through the
        // service center under the first of these keys.
        serviceCenter.registerService("service_login_get_user_profile", UserManager.getInstance());
        serviceCenter.registerService("service_login_get_self_profile", UserManager.getInstance());
        serviceCenter.registerService("service_login_get_users_profiles", UserManager.getInstance());
    }
}

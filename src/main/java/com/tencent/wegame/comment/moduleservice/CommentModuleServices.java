package com.tencent.wegame.comment.moduleservice;

import android.content.Context;

import com.tencent.wegame.common.servicecenter.ModuleServices;
import com.tencent.wegame.common.servicecenter.ServiceCenter;

/**
 * Registers the comment module's services. Each key matches the service_key annotation on the
 * CommentServices method that serves it.
 */
public class CommentModuleServices implements ModuleServices {
    @Override
    public void registerServices(Context context, ServiceCenter serviceCenter) {
        serviceCenter.registerService("service_comment_get_partofpage_comment", CommentServices.getInstance());
    }
}

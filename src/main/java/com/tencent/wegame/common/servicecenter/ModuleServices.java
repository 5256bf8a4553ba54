package com.tencent.wegame.common.servicecenter;

import android.content.Context;

/**
 * A module's set of services, registered with {@link ServiceCenter#registerServices}.
 */
public interface ModuleServices {
    void registerServices(Context context, ServiceCenter serviceCenter);
}

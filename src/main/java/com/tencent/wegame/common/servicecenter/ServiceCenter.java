package com.tencent.wegame.common.servicecenter;

import android.content.Context;

import com.tencent.common.log.TLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets modules call each other by key: a module registers {@link Service} objects under keys,
 * and a call of a key runs the service's method annotated with that key.
 */
public class ServiceCenter {

    private static final String TAG = "ServiceCenter";
    private static final ServiceCenter instance = new ServiceCenter();

    private final Map<String, Service> services = new HashMap<>();

    public static ServiceCenter getInstance() {
        return instance;
    }

    public void registerServices(Context context, ModuleServices moduleServices) {
        moduleServices.registerServices(context, this);
    }

    public synchronized void registerService(String key, Service service) {
        services.put(key, service);
    }

    private synchronized Service service(String key) {
        return services.get(key);
    }

    /**
     * Runs the {@link CallService} method of the key's service. When there is none, or it throws,
     * the callback gets FAILED.
     */
    public void callService(String key, Map<String, Object> param, ServiceCallback callback) {
        Service service = service(key);
        Method method = service == null ? null : find(service, key, false);
        if (method == null) {
            TLog.e(TAG, "no service for " + key);
            if (callback != null) {
                callback.onCallback(ServiceCallback.ServiceState.FAILED, null);
            }
            return;
        }
        try {
            method.invoke(service, param, callback);
        } catch (IllegalAccessException | InvocationTargetException e) {
            TLog.e(TAG, "service " + key + " failed", e);
            if (callback != null) {
                callback.onCallback(ServiceCallback.ServiceState.FAILED, null);
            }
        }
    }

    public Object callServiceSync(String key) {
        return callServiceSync(key, null);
    }

    /**
     * Runs the {@link CallServiceSync} method of the key's service and returns its answer; null
     * when there is none or it throws.
     */
    public Object callServiceSync(String key, Map<String, Object> param) {
        Service service = service(key);
        Method method = service == null ? null : find(service, key, true);
        if (method == null) {
            TLog.e(TAG, "no sync service for " + key);
            return null;
        }
        try {
            return method.invoke(service, param);
        } catch (IllegalAccessException | InvocationTargetException e) {
            TLog.e(TAG, "service " + key + " failed", e);
            return null;
        }
    }

    private static Method find(Service service, String key, boolean sync) {
        for (Class<?> clazz = service.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                String methodKey = null;
                if (sync) {
                    CallServiceSync annotation = method.getAnnotation(CallServiceSync.class);
                    if (annotation != null) {
                        methodKey = annotation.service_key();
                    }
                } else {
                    CallService annotation = method.getAnnotation(CallService.class);
                    if (annotation != null) {
                        methodKey = annotation.service_key();
                    }
                }
                if (key.equals(methodKey)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }
}

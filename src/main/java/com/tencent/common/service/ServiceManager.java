/*
 * Holds a singleton map of named services. On release it releases each entry that implements
 * Releaseable, then empties the map.
 */
package com.tencent.common.service;

import com.tencent.common.log.TLog;
import com.tencent.common.mvp.Releaseable;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager implements Releaseable {
    private static ServiceManager instance = new ServiceManager();
    private Map<String, Object> services = new HashMap<>();

    private ServiceManager() {
    }


    @Override
    public void release() {
        for (Map.Entry<String, Object> serviceEntry : services.entrySet()) {
            releaseService(serviceEntry.getKey(), serviceEntry.getValue());
        }
        services.clear();
    }

    /**
     * Entries that are null or not Releaseable are skipped here and only dropped by the clear that
     * follows.
     */
    private void releaseService(String name, Object service) {
        if (null != service && service instanceof Releaseable) {
            ((Releaseable) service).release();
            TLog.info("ServiceManager", "release Service " + name + ":" + service);
        }
    }
}

// Stand-in for the ad SDK piece com.tencent.ads.service.PingService: sends a PingEvent through the
// AdManager report queue, its parameters as a JSON body when posted, else as the query.
package com.tencent.ads.service;

import org.json.JSONObject;

public class PingService {
    private static final PingService INSTANCE = new PingService();

    private PingService() {
    }

    public static PingService getInstance() {
        return INSTANCE;
    }

    public void send(PingEvent event) {
        if (event == null) {
            return;
        }
        AdMonitorData data = new AdMonitorData();
        data.setUrl(event.getUrl());
        if (event.isPost()) {
            data.setBody(event.getParams() == null ? "{}" : new JSONObject(event.getParams()).toString());
        } else {
            data.setParams(event.getParams());
        }
        AdManager.getInstance().enqueue(data);
    }
}

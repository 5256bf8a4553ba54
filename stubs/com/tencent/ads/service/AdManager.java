// Stand-in for the ad SDK piece com.tencent.ads.service.AdManager, the ad report (ping) queue. Each
// report runs through PingTask at once; the stand-in network sends nothing, so it is queued, and
// PingQueueDrainer retries the queue: a report is given up after 5 tries, and at most 50 wait.
// Nothing reaches an ad host.
package com.tencent.ads.service;

import com.tencent.ads.utility.SLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdManager {
    private static final int MAX_QUEUED = 50;
    private static AdManager instance;

    final Queue<AdMonitorData> pingQueue = new ConcurrentLinkedQueue<AdMonitorData>();

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** A new ad session: reports still waiting are dropped. */
    public synchronized void reset() {
        pingQueue.clear();
    }

    public synchronized void enqueue(AdMonitorData data) {
        if (data != null) {
            new PingTask(this, data).run();
        }
    }

    void startDrainer() {
        new PingQueueDrainer(this).run();
    }

    static void onPingFailed(AdManager manager, AdMonitorData data) {
        SLog.debug("AdManager", "ping queued: " + data);
        while (manager.pingQueue.size() > MAX_QUEUED) {
            AdMonitorData dropped = manager.pingQueue.poll();
            SLog.debug("AdManager", "ping dropped: " + dropped);
        }
    }

    static void onRetry(AdManager manager, AdMonitorData data) {
        SLog.debug("AdManager", "ping to retry: " + data);
    }

    static void onFinished(AdManager manager, int id) {
        SLog.debug("AdManager", "ping done: " + id);
    }

    static void onQueueEmpty(AdManager manager) {
        SLog.debug("AdManager", "ping queue empty");
    }
}

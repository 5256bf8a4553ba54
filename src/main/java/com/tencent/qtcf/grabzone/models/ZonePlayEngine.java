/*
 * Tracks which circular zone, if any, the user is inside, and reports zone entry and exit.
 * Position and zone updates are posted to a worker thread, where checkZones measures each zone as
 * distance to its center minus its radius, so zero or less means inside. The zone entered is the
 * one with the most negative value, meaning deepest inside, and leaving or switching posts exit
 * and enter events to the main thread. start() must run before any update, because it creates the
 * handlers they post to.
 */
package com.tencent.qtcf.grabzone.models;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.common.log.TLog;
import com.tencent.qtcf.grabzone.datastructure.ZoneSumaryInfo;

import java.util.List;

/**
 * 在指定位置投放场景实体.
 */
public class ZonePlayEngine {

    public interface OnPlayEventListener {
        void onZoneEnter(long zoneId);
        void onZoneExit(long zoneId);
    }

    private OnPlayEventListener eventListener;
    private List<ZoneSumaryInfo> zones;
    private double longitude;
    private double latitude;
    /**
     * 1 means no current zone; any zone the user is inside (value ≤ 0) is then below it and can be
     * entered.
     */
    private double currentDistance = 1;
    private ZoneSumaryInfo currentZone;
    private HandlerThread workerThread;
    private Handler backgroundHandler;
    private Handler mainHandler;

    public void start() {
        mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new HandlerThread("ZonePlayEngine-backthread");
        workerThread.start();
        backgroundHandler = new Handler(workerThread.getLooper());
    }

    public void stop() {
        if (workerThread != null) {
            // Quitting the looper ends the worker thread; tasks still queued are not run.
            workerThread.getLooper().quit();
            workerThread = null;
        }
    }

    /**
     * Coordinates are written and read on the worker thread. heading is not
     * used.
     */
    public void updatePosition(final double latitude, final double longitude, double heading) {
        // Each update runs a full zone check on the worker thread, so checks happen one at a time
        // in the order they were posted.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                ZonePlayEngine.this.latitude = latitude;
                ZonePlayEngine.this.longitude = longitude;
                checkZones();
                onZonesChecked();
            }
        });
    }

    public void setZones(List<ZoneSumaryInfo> zones) {
        this.zones = zones;

        // Rechecks straight away so that entry into a new zone list is reported without waiting
        // for the next position.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                checkZones();
                onZonesChecked();
            }
        });
    }

    public void handleArtifacts(List<CardArtifact> artifacts) {

    }

    public void setEventListener(OnPlayEventListener listener) {
        this.eventListener = listener;
    }

    // 工作线程运行

    private void dispatchEvent(final ZoneSumaryInfo zone, final boolean entered) {
        // Listener calls always happen on the main thread, one posted task per event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    if (entered) {
                        eventListener.onZoneEnter(zone.zoneId);
                    } else {
                        eventListener.onZoneExit(zone.zoneId);
                    }
                }
            }
        });
    }

    private void checkZones() {
        if (zones != null) {
            // The current zone's depth is taken at the present position.
            if (currentZone != null) {
                // Without this refresh, a stale depth from an earlier position would decide
                // whether a deeper zone wins.
                currentDistance = distanceTo(currentZone);
            }
            for (ZoneSumaryInfo zone: zones) {
                double distanceToZone = distanceTo(zone);
                // Example with no current zone and list [B, A] at B -200 and A -800: B is entered
                // at -200, then A at -800 is lower, so B is exited and A entered.
                if (distanceToZone <= 0 && !isCurrentZone(zone) && isCloserThanCurrent(distanceToZone)) {
                    // 进入下一层
                    TLog.debug("ZonePlayEngine", "computeRelationWithZones[enter]: zoneid="+zone.zoneId+", distance="+distanceToZone);
                    if (currentZone != null) {
                        dispatchEvent(currentZone, false);
                    }

                    currentZone = zone;
                    currentDistance = distanceToZone;
                    dispatchEvent(zone, true);

                } else if (distanceToZone > 0 && isCurrentZone(zone)) {
                    TLog.debug("ZonePlayEngine", "computeRelationWithZones[exit]: zoneid="+zone.zoneId+", distance="+distanceToZone);
                    // 离开当前区域
                    dispatchEvent(zone, false);

                    currentZone = null;
                    currentDistance = 1;
                }
            }
        }
    }

    private boolean isCloserThanCurrent(double distanceToZone) {
        // 进入下一层
        return distanceToZone < currentDistance;
    }

    private boolean isCurrentZone(ZoneSumaryInfo zone) {
        return currentZone != null && zone.zoneId == currentZone.zoneId;
    }

    private double distanceTo(ZoneSumaryInfo zone) {
        // center.x is passed as latitude and center.y as longitude; e.g. radius 500 with the
        // center 300 m away gives -200.
        return GeoUtils.distanceMeters(latitude, longitude, zone.center.x, zone.center.y) - zone.radius;
    }

    private void onZonesChecked() {

    }
}

/*
 * Contract for a loading indicator that is attached to a ViewGroup, started, stopped and detached.
 */
package com.tencent.sns.player.uicontroller.playerController.api;

import android.view.ViewGroup;

public interface ILoading {
    void addViewTo(ViewGroup vg);
    void removeViewFrom(ViewGroup vg);
    void start();
    void stop();
    void setViewVisibility(int visibility);
}

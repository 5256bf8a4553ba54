/*
 * Contract for the player's control overlay. It takes a UIControllerListener, is initialised with
 * a Context, follows playback through resume and pause, handles touch events and reports through a
 * boolean result, tracks danmu, like and Dlna states, runs a timer and adds itself or other views
 * to a ViewGroup.
 */
package com.tencent.sns.player.uicontroller.playerController.api;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.sns.player.uicontroller.UIControllerListener;

public interface IMediaControllerView {
    void setListener(UIControllerListener uiControllerListener);

    void startInit(Context context);

    void resumePlaying();

    void pausePlaying();

    boolean dealTouch(MotionEvent motionEvent);

    void setViewVisibility(int visibility);

    void updateView(boolean enabled);

    void preparedDanmu(boolean prepared);

    void setLike(boolean liked);

    void preparedDlna(boolean prepared);

    void dealview();

    boolean isDanmuOpen();

    void playTimer();

    void stopTimer();

    void addViewTo(ViewGroup viewGroup);

    void addTheView(View view);

    boolean isFixController();

    void Adcomplete();
}

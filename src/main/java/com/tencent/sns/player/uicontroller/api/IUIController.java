/*
 * Declares what a player UI controller must do; there is no behaviour here. A caller picks one of
 * three initController overloads based on how the video is identified: a parameter string with
 * display data, a vid and cguid pair, or user and video-info objects with a definition and two
 * positions. After that, attachTo puts the controller into a ViewGroup, the inform methods report
 * playback stage changes, and the setters wire callbacks. Surface, key and touch events are
 * forwarded in.
 */
package com.tencent.sns.player.uicontroller.api;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.sns.player.PlayerManager;
import com.tencent.sns.player.uicontroller.UIController;

public interface IUIController {
    void initController(Context context, String param,String outid,PlayerManager.VideoType videoType,
                        String imgUrl,String contentId,String shortTitle);
    void initController(Context context, String vid, String cguid, PlayerManager.VideoType videoType);
    void initController(Context context, TVK_UserInfo userinfo, final TVK_PlayerVideoInfo playerVideoInfo,
            final String definition, final long current_position, final long duration);

    void resetUI();//reset the mediacontroller for init

    void setLike(boolean setLike);

    void informPreLoad();
    void informJustStart();
    void informJustPause();
    void informJustResume();

    void setOnControllerClickListener(TVK_IMediaPlayer.OnControllerClickListener onControllerClickListener);
    void setOnVideoSizeChangedListener(
            TVK_IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener);
    void attachTo(ViewGroup mControlView);

    void sendDanmuClickListener(UIController.SendDanmuCallback mDanmuClickListener);

    void onSurfaceDestoryed();
    void onSurfaceCreated();

    void dealMiniWindow(boolean mIntentFromAlbum);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean ontouchevent(MotionEvent motionEvent);
    boolean isHaveRec();
}

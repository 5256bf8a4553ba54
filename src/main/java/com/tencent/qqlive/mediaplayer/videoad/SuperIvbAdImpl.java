/*
 * Drives the ads SDK's AdView for a request of fixed type 9: loadAd builds the AdRequest from
 * video, user and config data, and the adListener field relays SDK events to one
 * IVideoSuperIvbAd.Callback. Because it is also a PlayerStateListener, onPlayerStateChange maps
 * player state codes to AdView player states and closes the ad for some codes. The AdView is
 * created in the constructor with the host view's context, or the application context as a
 * fallback. It attaches to the host view when an ad arrives. release nulls the AdView, so state
 * changes, touches and mid-page calls become no-ops until loadAd builds a new AdView.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdServiceHandler;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayIdManager;
import com.tencent.qqlive.mediaplayer.logic.PlayerStateListener;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger2;
import com.tencent.qqlive.mediaplayer.utils.ViewUtils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host view and the AdView are shared between the public methods, the listener callbacks and
 * the player-state handler.
 */
public class SuperIvbAdImpl implements PlayerStateListener, IVideoSuperIvbAd {
    private Context context;
    private Object view;
    private AdView adView;

    private IVideoSuperIvbAd.Callback callback;

    /**
     * A non-null view is cast to android View and must be one. A serve object of the wrong type is
     * caught and logged, leaving the AdView without a service handler.
     */
    public SuperIvbAdImpl(Context context, Object view, Object serve) {
        this.context = context.getApplicationContext();
        this.view = view;
        Context viewContext = null;
        if (this.view != null) {
            viewContext = ViewUtils.getViewContext((View) this.view);
        }
        Context contextTmp = (viewContext == null) ? TencentVideo.getApplicationContext() : viewContext;
        adView = new AdView(contextTmp);
        // adListener is a field initializer, so it is already assigned when the constructor body
        // runs.
        adView.setAdListener(this.adListener);
        try {
            adView.setAdServieHandler((AdServiceHandler) serve);
        } catch (Exception e) {
            Logger2.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                    "setAdServerHandler, error,: " + e.toString());
        }
    }

    /**
     * Events such as seek, selector, ticker, return, skip, warner and landing-presented are not
     * forwarded. Forwarded events are dropped while no callback is set.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onReceiveAd(AdVideoItem[] adVideoItem, int musterType) {
            Logger2.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                    "onReceiveAd, ivb ad: " + musterType);

            // The view is read when the ad arrives, so a later setVideoView changes where the
            // AdView attaches.
            if (view instanceof ViewGroup) {
                adView.attachTo((ViewGroup) view);
            }

            if (callback != null) {
                callback.onReceiveAd();
            }
        }

        public void onSeekAd(int point) {

        }

        public void onReceiveAdSelector(int musterType) {

        }

        @Override
        public int getDevice() {
            return DeviceUtils.getDeviceType();
        }

        @Override
        public void onFailed(ErrorCode errorCode) {
            Logger2.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "onFailed, errcode: " + errorCode.getCode() + " msg: " + errorCode.getMessage());
            if (callback != null) {
                // The flag is true only for SDK code 200. Every other code reports false.
                callback.onFailed(errorCode.getCode(), (errorCode.getCode() == 200) ? true : false);
            }

        }

        @Override
        public void onFullScreenClicked() {
            Logger2.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                    "onFullScreenClicked");
        }

        public void onGetTickerInfoList(List<AdTickerInfo> list) {

        }

        @Override
        public void onLandingViewClosed() {

            if (callback != null) {
                callback.onLandingViewClosed();
            }
        }

        @Override
        public void onLandingViewPresented() {

        }

        @Override
        public void onLandingViewWillPresent() {
            if (callback != null) {
                callback.onLandingViewWillPresent();
            }
        }

        public void onPauseApplied() {

            if (callback != null) {
                callback.onPauseApplied();
            }

        }

        public void onResumeApplied() {

            if (callback != null) {
                callback.onResumeApplied();
            }
        }

        @Override
        public void onReturnClicked() {

        }

        @Override
        public void onSkipAdClicked() {

        }

        @Override
        public void onWarnerTipClick() {

        }

        @Override
        public int reportPlayPosition() {
            if (null != callback) {
                // The callback's position is narrowed to int. Without a callback the SDK gets 0.
                return (int) callback.getPlayPosition();
            }
            return 0;
        }

        // Both this destroy event and onForceSkipAd end in onAdFinished.
        public void onIvbDestoryed() {
            if (callback != null) {
                callback.onAdFinished();
            }
        }

        @Override
        public void onForceSkipAd(boolean is3rdAd) {

            Logger2.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                    "onForceSkipAd: skipAll: " + is3rdAd);

            if (adView != null) {
                // The view is closed and the skip recorded with FORCE_SKIP before the callback
                // hears the ad has finished.
                adView.close();
                adView.skip(AdView.SkipCause.FORCE_SKIP);
            }
            if (callback != null) {
                callback.onAdFinished();
            }
        }
    };

    @Override
    public void setCallback(IVideoSuperIvbAd.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void loadAd(TVK_PlayerVideoInfo videoInfo, String defn, TVK_UserInfo info) {

        String vid = videoInfo.getVid();
        String cid = videoInfo.getCid();
        // The request gets a blank cid when it equals the vid. The config lookup still uses
        // videoInfo's original cid.
        if (vid != null && vid.equals(cid)) {
            cid = "";
        }

        // ad config
        MediaPlayerConfig.AdConfig config = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
        config.printAdConfig();

        Logger2.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                "load ivb Ad, vid: " + vid + " cid: " + cid + ", uin: " + info.getUin() + ", isVip: " + info.isVip());

        AdUtils.addExtraParams(videoInfo);

        // Unlike the index-based loader, this request carries no video index or video type, only
        // the fixed type argument.
        AdRequest request = new AdRequest(vid, cid, 9);
        request.setUin(info.getUin());
        request.setLoginCookie(info.getLoginCookie());
        request.setFmt(defn);
        request.setClientInfo(AdUtils.getClientInfo(context));

        request.setPlayId(PlayIdManager.getPlayId());
        request.setFlowId(PlayIdManager.getFlowId());
        request.setGuid(TencentVideo.getStaGuid());

        Map<String, String> adRequestParamMap = videoInfo.getAdRequestParamMap();

        // 设置流量包参数
        if (!TextUtils.isEmpty(TencentVideo.mOriginalUpc) && TencentVideo.mFreeNetFlowRequestMap != null
                && DeviceUtils.isMobileNetwork(context)) {
            // On a mobile network, with a non-empty upc string and a free-flow map present, that
            // map is merged in. A null request map becomes a new HashMap first, and merged keys
            // overwrite existing ones.
            if (adRequestParamMap == null) {
                adRequestParamMap = new HashMap<String, String>();
            }
            adRequestParamMap.putAll(TencentVideo.mFreeNetFlowRequestMap);
        }

        request.setRequestInfoMap(adRequestParamMap);
        request.setAppInfoMap(videoInfo.getAdParamsMap());

        request.setReportInfoMap(videoInfo.getAdReportInfoMap());

        // Ads run in NORMAL mode only when the global and super-ivb flags are both on. Play type 1
        // sets live, and types 3 or 4 set offline with a recorded duration when the proxy is
        // usable. For other types, offline is set only when the proxy says a record exists.
        // Otherwise the request goes out in CONTROL mode with no live or offline fields.
        if (config.use_ad && config.super_ivb_use_ad) {
            request.setPlayMode("NORMAL");
            if (1 == videoInfo.getPlayType()) {
                request.setLive(1);
            } else if (3 == videoInfo.getPlayType() || 4 == videoInfo.getPlayType()) {
                request.setOffline(true);

                if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
                    request.setOfflineDuration(FactoryManager.getPlayManager().getRecordDuration(vid, defn));
                }
            } else {
                if (MediaPlayerConfig.PlayerConfig.use_proxy) {
                    if (FactoryManager.getPlayManager() != null) {
                        if (FactoryManager.getPlayManager().isOfflineRecord(videoInfo.getVid(), defn)) {
                            request.setOffline(true);
                            request.setOfflineDuration(FactoryManager.getPlayManager().getRecordDuration(vid, defn));
                        }
                    }
                }
            }
        } else {
            Logger2.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr",
                    "load ivb Ad, config closed");
            request.setPlayMode("CONTROL");
        }

        // 0: not logged in, 1: logged in, 2: VIP
        if (TextUtils.isEmpty(info.getAccessToken()) && TextUtils.isEmpty(info.getLoginCookie())) {
            request.setUserStatus(0);
        } else {
            if (info.isVip()) {
                request.setUserStatus(2);
            } else {
                request.setUserStatus(1);
            }
        }

        // A null AdView here means release ran earlier. A new one is built from the current view's
        // context, or the application context when none is found.
        if (adView == null) {
            Context viewContext = null;
            if (this.view != null) {
                viewContext = ViewUtils.getViewContext((View) this.view);
            }

            Context contextTmp = (viewContext == null) ? TencentVideo.getApplicationContext() : viewContext;
            adView = new AdView(contextTmp);
        }
        // The listener is set again on every load because release cleared it.
        adView.setAdListener(adListener);
        adView.loadAd(request);
    }

    @Override
    public void closeAd() {
        Logger2.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "closeAd");
        if (adView != null) {
            adView.close();
        }
    }

    @Override
    public void release() {
        if (adView != null) {
            // The listener is cleared before the AdView is dropped so the SDK no longer calls back
            // into this object.
            adView.setAdListener(null);
            adView = null;
        }
        context = null;
    }

    @Override
    public boolean dispatchTouch(View view, MotionEvent event) {
        if (adView != null) {
            // Returns false without an AdView, so the touch is left to the caller.
            return adView.handleTouch(view, event);
        }
        return false;
    }

    @Override
    public boolean isMidPagePresent() {
        if (null == adView) {
            Logger2.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "Ad IsAdMidPagePresent adview is null");
            return false;
        }
        return adView.isMidPagePresent();
    }

    @Override
    public void removeMidPage() {
        if (null == adView) {
            Logger2.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "Ad RemoveAdMidPage adview is null");
            return;
        }

        // removeMidPage is called only when a page is present, so repeated calls are harmless.
        if (adView.isMidPagePresent()) {
            adView.removeMidPage();
        }
    }

    @Override
    public void setVideoView(IVideoViewBase videoView) {
        // Null is ignored and the earlier view stays in use.
        if (videoView != null) {
            this.view = videoView;
        }

    }

    @Override
    public void onPlayerStateChange(int state, int arg1, int arg2, Object extra) {
        // After release there is no AdView to update, so the state is only logged.
        if(adView==null){
            Logger2.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "onPlayerStateChange, adview is null");
            return;
        }else{
            Logger2.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr",
                    "onPlayerStateChange, state: " + state);
        }
        // forward the player state to the ad view
        switch (state) {
        case 103:
            adView.setPlayerState(2);
            break;
        case 104:
            adView.setPlayerState(3);
            break;
        case 105:
        case 110:
        case 112:
            adView.setPlayerState(4);
            break;
        case 107:
        case 108:
        case 113:
            adView.setPlayerState(5);
            // Only the codes mapped to 5 also close the ad, and they update the AdView's state
            // before closing it.
            closeAd();
            break;
        case 109:
            adView.setPlayerState(6);
            break;
        case 111:
            adView.setPlayerState(1);
            break;
        default:
            break;
        }
    }
}

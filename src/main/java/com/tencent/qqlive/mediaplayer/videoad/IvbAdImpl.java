/*
 * Wraps one AdView from the ads SDK: loadAd builds an AdRequest from video, user and global config
 * data and hands it to the AdView, while the adListener field relays SDK events to one registered
 * IVideoIvbAd.Callback. The constructor creates the AdView with the host view's context when one
 * can be found, else the application context, and installs the listener. When an ad arrives the
 * AdView attaches itself to the current host view if it is a ViewGroup. Every relay checks
 * callback for null, so events that arrive before setCallback are dropped. After release, the
 * other methods return early or false until loadAd builds a new AdView.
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
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger2;
import com.tencent.qqlive.mediaplayer.utils.ViewUtils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host view (possibly replaced by setVideoView) and the AdView are shared between the public
 * methods and the listener's callbacks.
 */
public class IvbAdImpl implements IVideoIvbAd {
	private Context context;
	private Object view;
	private AdView adView;
	
	private IVideoIvbAd.Callback callback;
	
	/**
	 * A non-null view must be an android View, because it is cast. A serve object that is not an
	 * AdServiceHandler is caught and logged, and the AdView then has no service handler.
	 */
	public IvbAdImpl(Context context, Object view, Object serve) {
		this.context = context.getApplicationContext();
		this.view = view;
		Context viewContext = null;
		if (this.view != null) {
			viewContext = ViewUtils.getViewContext((View) this.view);
		}
		Context contextTmp = (viewContext == null) ? TencentVideo.getApplicationContext() : viewContext;
		adView = new AdView(contextTmp);
		// Field initializers run before the constructor body, so adListener is already non-null
		// here.
		adView.setAdListener(this.adListener);
		try {
			adView.setAdServieHandler((AdServiceHandler) serve);
		} catch (Exception e) {
			Logger2.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "setAdServerHandler, error,: " + e.toString());
		}
	}

	/**
	 * Only some of these events reach the callback. The seek, selector, ticker, full-screen,
	 * return, skip, warner and landing-presented events are at most logged.
	 */
	private AdListener adListener = new AdListener() {

		@Override
		public void onReceiveAd(AdVideoItem[] adVideoItem, int musterType) {
			Logger2.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", 
			        "onReceiveAd, ivb ad: " + musterType);
			
			// The view is read at arrival time, so the view last given to setVideoView is the one
			// the AdView attaches to.
			if (view instanceof ViewGroup) {
				adView.attachTo((ViewGroup)view);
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
			Logger2.log("VideoIvbAdImpl.java", 0, 10, "MediaPlayerMgr", 
			        "onFailed, errcode: " + errorCode.getCode() + " msg: " + errorCode.getMessage());
			if (callback != null) {
				// The second argument is true only when the SDK code is exactly 200.
				callback.onFailed(errorCode.getCode(),(errorCode.getCode() == 200) ? true : false);
			}
			
		}

		@Override
		public void onFullScreenClicked() {
			Logger2.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onFullScreenClicked");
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
				// The callback's position is cast to int. With no callback the SDK is told 0.
				return (int) callback.getPlayPosition();
			}
			return 0;
		}

		// The SDK's destroy event and a forced skip both end in onAdFinished, so the callback may
		// hear of the end from either path.
		public void onIvbDestoryed() {
			if (callback != null) {
				callback.onAdFinished();
			}
		}
		@Override
		public void onForceSkipAd(boolean is3rdAd) {

			Logger2.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onForceSkipAd: skipAll: " + is3rdAd);

			if (adView != null) {
				// The AdView is closed before the force skip is recorded, and only then is the
				// callback told the ad is finished.
				adView.close();
				adView.skip(AdView.SkipCause.FORCE_SKIP);
			}
			
			if (callback != null) {
				callback.onAdFinished();
			}
		}
	};
	
	@Override
	public void setCallback(IVideoIvbAd.Callback callback){
		this.callback = callback;
	}

	@Override
	public void loadAd(int videoIndex, int oType, int videoType, TVK_PlayerVideoInfo videoInfo, 
			String defn, TVK_UserInfo info) {
		
		String vid = videoInfo.getVid();
		String cid = videoInfo.getCid();
		// A cid equal to the vid is sent blank: vid "abc" with cid "abc" gives cid "". The config
		// lookup below still uses the unmodified cid from videoInfo.
		if (vid != null && vid.equals(cid)) {
			cid = "";
		}
		
		// ad config
		MediaPlayerConfig.AdConfig config = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
		config.printAdConfig();
		
		Logger2.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "load ivb Ad, vid: " + vid + " cid: " + cid
					+ ", uin: " + info.getUin() + ", isVip: " + info.isVip() 
					+ ", index: " + videoIndex + ", requestType: " + oType);
		
		AdUtils.addExtraParams(videoInfo);
		
		AdRequest request = new AdRequest(vid, cid, oType);
		// A negative index leaves the request's own default in place.
		if (videoIndex >= 0) {
			request.setVideoIndex(videoIndex);
		}
		request.setVideoType(videoType);
		request.setUin(info.getUin());
		request.setLoginCookie(info.getLoginCookie());
		request.setFmt(defn);
		request.setClientInfo(AdUtils.getClientInfo(context));
		
		request.setPlayId(PlayIdManager.getPlayId());
		request.setFlowId(PlayIdManager.getFlowId());
		request.setGuid(TencentVideo.getStaGuid());
		
		Map<String, String> adRequestParamMap = videoInfo.getAdRequestParamMap();
		
		// 设置流量包参数
	    if (!TextUtils.isEmpty(TencentVideo.mOriginalUpc) && TencentVideo.mFreeNetFlowRequestMap != null && 
	            DeviceUtils.isMobileNetwork(context)) {
	        // The free-flow map is merged only when the upc string is non-empty, the map exists
	        // and the device is on a mobile network. A null request map is replaced by a new
	        // HashMap so the merge has a target. putAll overwrites keys the video already set.
	        if (adRequestParamMap == null) {
	            adRequestParamMap = new HashMap<String, String>();
	        }
	        adRequestParamMap.putAll(TencentVideo.mFreeNetFlowRequestMap);
	    }
		
		request.setRequestInfoMap(adRequestParamMap);
		request.setAppInfoMap(videoInfo.getAdParamsMap());

		
		request.setReportInfoMap(videoInfo.getAdReportInfoMap());
		

		
		// NORMAL mode needs both the global and the ivb flag. Play type 1 marks the request live,
		// and types 3 and 4 mark it offline. Any other type is offline only if the proxy play
		// manager has a record for this vid and definition. In CONTROL mode no live or offline
		// fields are set.
		if (config.use_ad && config.ivb_use_ad) {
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
			Logger2.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "load ivb Ad, config closed");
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
		
		// The AdView is null only after release. It is rebuilt the same way the constructor builds
		// it.
		if(adView==null){
		    Context viewContext = null;
            if (this.view != null) {
                viewContext = ViewUtils.getViewContext((View) this.view);
            }
            
            Context contextTmp = (viewContext == null) ? TencentVideo.getApplicationContext() : viewContext;
			adView = new AdView(contextTmp);
		}
		// The listener is set again on every load because release detached it.
		adView.setAdListener(adListener);
		adView.loadAd(request);		
	}

	@Override
	public void closeAd() {
		Logger2.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "closeAd");
		if (adView != null) {
			adView.close();
		}
	}

	@Override
	public void release() {
		if (adView != null) {
			// The listener is detached before the reference is dropped, so late SDK events no
			// longer reach the callback.
			adView.setAdListener(null);
			adView = null;
		}
		context = null;
	}

	@Override
	public boolean dispatchTouch(View view, MotionEvent event) {
		if (adView != null) {
			// Without an AdView the touch is reported as not consumed and the caller handles it.
			return adView.handleTouch(view, event);
		}
		return false;
	}

	@Override
	public boolean isMidPagePresent() {
		if (null == adView) {
			Logger2.log("VideoIvbAdImpl.java", 0, 20, "MediaPlayerMgr", "Ad IsAdMidPagePresent adview is null");
			return false;
		}
		return adView.isMidPagePresent();
	}

	@Override
	public void removeMidPage() {
		if (null == adView) {
			Logger2.log("VideoIvbAdImpl.java", 0, 20, "MediaPlayerMgr", "Ad RemoveAdMidPage adview is null");
			return;
		}
		
		// The page is removed only when the AdView reports one, so a call with no page does
		// nothing.
		if (adView.isMidPagePresent()) {
			adView.removeMidPage();
		}
	}
	
    @Override
    public void setVideoView(IVideoViewBase videoView) {
        // A null argument keeps the previous host view.
        if (videoView != null) {
            this.view = videoView;
        }
        
    }
}

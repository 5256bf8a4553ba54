/*
 * Gates and runs ad loads. preLoadAd resets shared state and applies the request checks and the
 * interval and daily-count limits. It then either caches an error result or builds an AdLoad with
 * a listener and passes it to startLoad. startLoad replaces any current load, applies network,
 * enable, frequency and per-video interval checks (all skipped for test users), and starts an
 * AdLoadThread. requestAd runs the load on a single-thread executor with a timeout and turns every
 * outcome into listener.onResponse or an ErrorCode for onError; it clears currentLoad only if that
 * field still points to the finished load.
 */
package com.tencent.ads.service;

import android.content.Context;

import com.tencent.ads.data.AdRequestResult;
import com.tencent.ads.utility.CommonParams;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AdService {
    /**
     * The newest load started, or null; cancelCurrentLoad flags it before it is replaced.
     */
    AdLoad currentLoad;
    
    private static final AdService INSTANCE = new AdService();

    private AdService(){
        
    }
    
    public static synchronized AdService getInstance(){
        return INSTANCE;
    }
    
    /* run the load on a worker thread and wait for it with a timeout */
    static void requestAd(AdService service, AdLoad adLoad){
        // Lower bound in seconds for the request timeout.
        int minTimeout = 2;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<AdResponse> task = new FutureTask<AdResponse>(new AdLoadCallable(service, adLoad));
        AdRequestListener listener = adLoad.getListener();
        ErrorCode errorCode = null;
        try {
            executor.execute(task);
            int timeout = AppAdConfig.getInstance().getRequestTimeout();
            // -99 means the app set no timeout, so the AdConfig default applies before the 2 s
            // floor. Example: an app value of 1 becomes 2, and long-timeout requests wait 30 s
            // whatever the setting.
            if (timeout == -99) {
                timeout = AdConfig.getInstance().getDefaultRequestTimeout();
            }
            if (timeout < minTimeout) {
                timeout = minTimeout;
            }
            AdResponse response = task.get(adLoad.getRequest().isLongTimeout() ? 30 : timeout, TimeUnit.SECONDS);
            // A null response, from a cancelled load or a non-type-1 ad, is reported as 502.
            if (response != null) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            } else {
                errorCode = new ErrorCode(502, "");
            }
        } catch (InterruptedException e) {
            task.cancel(true);
            errorCode = new ErrorCode(504, "");
        } catch (ExecutionException e) {
            task.cancel(true);
            if (listener != null) {
                if (e.getCause() instanceof AdException) {
                    errorCode = ((AdException) e.getCause()).getErrorCode();
                } else {
                    errorCode = new ErrorCode(505, "");
                }
            }
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker, and the caller gets 205.
            task.cancel(true);
            errorCode = new ErrorCode(205, "");
        } catch (Throwable e) {
            AdReporter.reportException(e, "AdService requestAd");
        } finally {
            // Runs on every path, so currentLoad is cleared if it is still this load and the
            // executor thread ends after the task.
            synchronized (service) {
                if (service.currentLoad == adLoad) {
                    service.currentLoad = null;
                }
            }
            // shutdown lets a task that is still running finish but accepts no new work.
            executor.shutdown();
        }
        // onError is called only after cleanup, outside the try block.
        if (errorCode != null && listener != null) {
            listener.onError(errorCode);
        }
    }
    
    /**
     * Returns null for play mode 1 with strategy NORMAL, or when no branch matches. Branch order
     * matters: play mode 3 with SHORT_VIDEO gives 116 and records nothing.
     */
    public ErrorCode checkRequest(AdRequest adRequest){
        /* check ad limit */
        if(adRequest!=null){
            int playMode = adRequest.getPlayMode();
            String playStrategy = adRequest.getPlayStrategy();
            SLog.a("AdService", "playMode: "+playMode+", strategy: "+playStrategy);

            if (playMode != 1 || !"NORMAL".equals(playStrategy)) {
                if(playMode == 3){
                    return new ErrorCode(116,"");
                }else if("SHORT_VIDEO".equals(playStrategy)){
                    // Records the vid as just played before rejecting it, so later type-1 loads of
                    // that vid fail the per-video interval check with 120.
                    AdPlayController.getInstance().updateVideoInfo(adRequest.getVid(), null);
                    return new ErrorCode(119,"");
                }else if("LONG_VIDEO".equals(playStrategy)){
                    return new ErrorCode(119,"");
                }else if("WHY_ME_DETAIL_VIDEO".equals(playStrategy)){
                    return new ErrorCode(122,"");
                }else if(playMode == 2){
                    return new ErrorCode(115,"");
                }
            }
        }
        return null;
    }

    public void preLoadAd(Context context, AdListener listener,AdRequest adRequest){
        SLog.a("preLoadAd");

        /* reset */
        Utils3.init(context);
        AdManager.getInstance().reset();
        if(adRequest != null){
            adRequest.getReporter().reset();
            adRequest.setFullScreen(true);
        }
        if(listener!= null){
            // The session vid is set to the listener's device value as a string.
            AdSessionManager.getInstance().setVid(String.valueOf(listener.getDevice()));
        }
        
        AdRequestResult result = new AdRequestResult();
        result.setRequest(adRequest);
        result.setStartTime(System.currentTimeMillis());
        // Request checks run first and interval limits second, and the first error wins; errors
        // are stored as the cached ad result, not sent to any listener.
        ErrorCode errorCode = checkRequest(adRequest);
        if (errorCode == null) {
            errorCode = checkAdInterval();
        }
        if (errorCode != null) {
            result.setErrorCode(errorCode);
            AdSessionManager.getInstance().setCachedAd(result);
        }else{
            AdLoad adLoad = new AdLoad(adRequest);
            // AdLoadListener receives the service, the load and the result it is to fill in.
            adLoad.setListener(new AdLoadListener(this,adLoad,result));
            startLoad(adLoad);
        }
    }
    
    public void startLoad(AdLoad adLoad) {
        // Cancel and replace run under the lock, so two concurrent calls leave exactly one current
        // load.
        synchronized (this) {
            cancelCurrentLoad();
            currentLoad = adLoad;
        }
        ErrorCode errorCode = null;
        // Test users skip every check below.
        boolean isTestUser = AdConfig.getInstance().isTestUser();
        /* check error */
        if(!isTestUser){
            /* check network */
            boolean isNetworkAvailable = CommonParams.isNetworkAvailable();
            // 112 is given only when the device is offline and all-network ads are not enabled.
            if (!isNetworkAvailable && !AdConfig.getInstance().isAllNetworkAd()) {
                errorCode = new ErrorCode(112,"");
             // disable ad
            }else if(!AdConfig.getInstance().isAdEnabled()){
                errorCode = new ErrorCode(111,"");
            }else {
                /* check frequency */
                int adType = adLoad.getRequest().getAdType();
                boolean noAdPlay = false;
                if (adType == 1) {
                    // Seconds since the last ad play. Example: frequency 60 and a play 30 s ago
                    // give 206; a diff of zero or less passes.
                    long diff = (System.currentTimeMillis() - AdConfig.getInstance().getAdPlayTime())/1000;
                    if(diff>0 && diff < AdConfig.getInstance().getFrequency()){
                        errorCode = new ErrorCode(206, "");
                        noAdPlay = true;
                    }                    
                } 
       
                /* check vid interval */
                if(!noAdPlay&&adType == 1){
                    boolean isLive = adLoad.getRequest()!=null && adLoad.getRequest().getLive()==1;
                    AdPlayController.AdPlayInfo info = AdPlayController.getInstance().getPlayInfo(adLoad.getVid());
                    if(info!=null){
                        int interval;
                        if(isLive){
                            interval = AdConfig.getInstance().getLiveVidPlayInterval();
                        }else{
                            interval = AdConfig.getInstance().getVidPlayInterval();
                        }
                        // Example: interval 600 with the vid noted 5 min ago puts its date after
                        // now minus 600 s, giving 120. Live requests use the live interval.
                        Date lastDate = new Date(System.currentTimeMillis()-(interval*1000));
                        if(info.getExpDate().compareTo(lastDate)>0){
                            errorCode = new ErrorCode(120, "");
                        }
                    }
                }
            }
        }
        if(errorCode !=null){
            AdRequestListener listener = adLoad.getListener();
            // The listener is told synchronously, on the caller's thread.
            currentLoad = null;
            if(listener!=null){
                listener.onError(errorCode);
            }
            return;
        }else{
            try {
               // The fetch itself starts on AdLoadThread; a failure to start is swallowed, and no
               // listener is told.
               new AdLoadThread(this, adLoad).start();
            } catch (Throwable e) {}
        }
    }
    
    /**
     * Only flags the load, which does not interrupt it; startLoad calls this while holding the
     * service's lock.
     */
    public void cancelCurrentLoad(){
        if(currentLoad!=null){
            currentLoad.cancel();
        }
        currentLoad = null;
    }
    
    /**
     * A value of -99 disables either limit; the interval is checked before the daily count.
     */
    public ErrorCode checkAdInterval(){
        int minInterval = AppAdConfig.getInstance().getMinAdInterval();
        int maxFrequency = AppAdConfig.getInstance().getMaxAdFrequencyPerDay();
        int playedAmount = PlayedAdStore.getInstance().getPlayedAmount();
        long lastPlayedTime = PlayedAdStore.getInstance().getLastPlayedTime();
        long diff = System.currentTimeMillis() - lastPlayedTime;
        SLog.a("AdService", "PlayedAmount: "+playedAmount+" MinAdInterval: " + minInterval
                + " MaxAdFrequencyPerDay: " + maxFrequency);
        
        if (minInterval != -99) {
            // minInterval is in seconds and diff in milliseconds. Example: 30 s with a play 10 s
            // ago gives 10000 < 30000, so 603; a diff of zero or less is ignored.
            if (diff > 0 && (diff < minInterval * 1000)) {
                return new ErrorCode(603,"");
            }
        }
        
        if (maxFrequency != -99) {
            // 601 once the played count reaches the cap, for example 5 plays against a maximum of
            // 5.
            if (playedAmount >= maxFrequency) {
                return new ErrorCode(601,"");
            }
        }
        return null;
    }

    
}

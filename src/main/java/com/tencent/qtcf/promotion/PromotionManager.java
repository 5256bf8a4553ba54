/*
 * Fetches the promotion config, parses it into Promotion objects keyed by activity id, and answers
 * listeners that asked before it was ready. A single instance tracks the download state as idle,
 * downloading, ready or error. Requests made while ready are answered at once; others are stored
 * and trigger a fetch. Failed downloads fetch again until the attempt limit, after which waiting
 * listeners get whatever is known, through a Handler.
 */
package com.tencent.qtcf.promotion;

import android.os.Handler;

import com.tencent.common.downloader.DefaultDownloader;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.common2.GeneralListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionManager
{
    private static final String logTag = PromotionManager.class.getSimpleName();

    private Handler handler;
    private Map<Long, Promotion> promotions = new HashMap<Long, Promotion>();

    /**
     * Boolean listeners are held softly, so one that was collected is skipped when notifying.
     */
    private Map<Long, SoftReference<GeneralListener<Boolean>>> boolListeners = new HashMap<Long, SoftReference<GeneralListener<Boolean>>>();
    private Map<Long, GeneralListener<Promotion>> promotionListeners = new HashMap<Long, GeneralListener<Promotion>>();

    private final int maxRetries = 5;
    private int retryCount = 0;

    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_ERROR = 3;

    /**
     * Only STATE_DOWNLOADING blocks a fetch; idle, ready and error all let one start.
     */
    private int downloadState = STATE_IDLE;

    private Downloader.Callback<String> configCallback = new Downloader.Callback<String>() {
        @Override
        public void onStart(String url)
        {
            downloadState = STATE_DOWNLOADING;
        }

        @Override
        public void onProgress(String url, float progress)
        {

        }

        @Override
        public void onFinish(String url, Downloader.ResultCode resultCode, String result)
        {
            // FROM_LOCAL counts as success, so a cached copy also makes the manager ready.
            if (resultCode == Downloader.ResultCode.SUCCESS || resultCode == Downloader.ResultCode.FROM_LOCAL) {

                parseConfig(result);

                downloadState = STATE_READY;
                notifyListeners();

            } else {

                // Retrying through refresh counts towards maxRetries in fetchConfig.
                downloadState = STATE_ERROR;
                refresh();
            }
        }
    };

    public static final String PROMOTION_CONTROL_OPEN = "opened";

    private static PromotionManager instance = new PromotionManager();

    public static PromotionManager getInstance()
    {
        return instance;
    }

    private PromotionManager()
    {
        // Handler() binds to the looper of the thread that first initialises this class, since the
        // instance is created statically; listener callbacks run there.
        handler = new Handler();
        downloadState = STATE_IDLE;
    }

    public void refresh()
    {
        fetchConfig();
    }

    public Promotion getPromotion(long activityId)
    {
        return promotions.get(activityId);
    }

    /**
     * When ready, the listener is called synchronously, with null if the id is absent. Otherwise
     * one listener per id is kept, replacing any earlier one, and a fetch starts unless one is
     * already running.
     */
    public void requestPromotion(long activityId, GeneralListener<Promotion> listener)
    {
        if (downloadState == STATE_READY) {
            listener.onResult(getPromotion(activityId));
        } else {
            promotionListeners.put(activityId, listener);
            refresh();
        }
    }

    private void fetchConfig()
    {
        if (downloadState == STATE_DOWNLOADING) {
            return;
        }

        // after too many attempts, answer the waiting listeners with what is known
        retryCount++;
        // retryCount counts every call that gets past the downloading check, whether it succeeds
        // or not. With maxRetries 5, the first five calls start downloads, and the sixth and later
        // only notify listeners.
        if (retryCount > maxRetries) {
            notifyListeners();
            return;
        }

        downloadState = STATE_DOWNLOADING;

        String url = UrlUtil.resolveUrl("/php_cgi/competitions/php/varcache_activities.php?id=2&src=" + ZoneManager.getInstance().getCurrentZone());
        DefaultDownloader downloader = new DefaultDownloader(url, DefaultDownloader.DownloadMode.USER_CACHE);
        downloader.download(configCallback);
    }

    /**
     * Both maps are cleared after the pass, so each waiting listener is answered at most once per
     * notify.
     */
    private void notifyListeners()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                for (Map.Entry<Long, SoftReference<GeneralListener<Boolean>>> entry : boolListeners.entrySet()) {
                    Long activityId = entry.getKey();
                    SoftReference<GeneralListener<Boolean>> ref = entry.getValue();
                    GeneralListener<Boolean> listener = ref.get();
                    if (listener == null) {
                        continue;
                    }

                    Promotion promotion = promotions.get(activityId);
                    if (promotion == null) {
                        listener.onResult(false);
                        continue;
                    }
                    // Only status 1 gives true; any other value, including the default 0, gives
                    // false.
                    if (promotion.status == 1) {
                        listener.onResult(true);
                    } else {
                        listener.onResult(false);
                    }
                }
                boolListeners.clear();

                for (Map.Entry<Long, GeneralListener<Promotion>> entry : promotionListeners.entrySet()) {
                    Long activityId = entry.getKey();
                    GeneralListener<Promotion> listener = entry.getValue();
                    if (listener == null) {
                        continue;
                    }

                    Promotion promotion = promotions.get(activityId);
                    listener.onResult(promotion);
                }
                promotionListeners.clear();
            }
        });
    }

    private void parseConfig(String json)
    {
        try {
            // If the text is not a JSON array, the exception comes before clear and earlier
            // promotions stay. A bad element leaves the map partly filled. In both cases the state
            // still becomes ready.
            JSONArray promotionArray = new JSONArray(json);
            promotions.clear();

            for (int i = 0, len = promotionArray.length(); i < len; ++i) {
                Promotion promotion = new Promotion();

                JSONObject o = promotionArray.getJSONObject(i);
                // Every element gets the same id, so the last element in the array replaces the
                // others in the map.
                promotion.activityId = PromotionIDs.GENERAL_PROMOTION_ID;
                promotion.control = o.getString("control");

                promotion.extend = o.getJSONObject("extend");

                promotions.put(promotion.activityId, promotion);
            }

        } catch (Exception e) {
            TLog.e(logTag, "parson json error: " + e);
        }
    }
}

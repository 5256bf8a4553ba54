/*
 * Shows a one-line notice bar at the head of a news list. Construction inflates and binds the bar,
 * collapses it and fetches notices from the server. A response that did not come from the local
 * cache is parsed on the main looper into items and their titles. setTexts then either collapses
 * the view to zero height or gives it 45 dp and rotates the titles every three seconds through the
 * handler. A tap anywhere on the bar stores the last response timestamp, hides the bar and opens
 * the notice list, so the next fetch sends that timestamp.
 */
package com.tencent.qt.sns.activity.info.ex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.alg.util.PreferenceUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.NewsNoticeDetailActivity;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonListLoader;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qtcf.step.CFContext;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 新闻列表中头部的公告
 */
public class NewsNotifyBarView extends FrameLayout {

    @InjectView(viewId = R.id.news_title_tv_01)
    private TextView newsTitleTv;

    @InjectView(viewId = R.id.tips_bar)
    private FrameLayout tipsBar;

    @InjectView(viewId = R.id.tips_bar_1)
    private View tipsBar1;

    @InjectView(viewId = R.id.tips_bar_2)
    private View tipsBar2;

    private Context context;

    /**
     * Titles currently being rotated; null or empty means the bar is collapsed.
     */
    private String texts[];
    /**
     * Index of the next title to show. getNextText keeps it in range, and it is not reset when
     * setTexts receives a new array.
     */
    private int textIndex = 0;

    /**
     * last_timestamp from the most recently parsed response; it is saved only when the bar is
     * tapped.
     */
    private String lastTimestamp;

    /**
     * Parsed notices, cleared and refilled on each network response.
     */
    private ArrayList<BaseInfoItem> items = new ArrayList<>();
    OnClickListener onBarClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            {
                // While items is empty this check fails, so a tap does nothing until notices have
                // loaded.
                if (textIndex < items.size()) {
                    if (!TextUtils.isEmpty(lastTimestamp)) {
                        NewsNotifyTime.setLastTimestamp(lastTimestamp);
                    }

                    // Collapses the bar and stops the rotation before opening the detail screen.
                    setTexts(null);

                    MtaHelper.traceEvent("公告列表查看", new Properties());

                    NewsNoticeDetailActivity.launch(context);
                }
            }
        }
    };

    public NewsNotifyBarView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_notify_bar, this);

        // Binding must follow inflation. The outer bar, both inner bars and the title all share
        // one listener, so any tap behaves the same.
        InjectUtil.injectViews(this, this);

        tipsBar.setClickable(true);
        tipsBar1.setClickable(true);
        tipsBar2.setClickable(true);

        tipsBar.setOnClickListener(onBarClickListener);
        tipsBar1.setOnClickListener(onBarClickListener);
        tipsBar2.setOnClickListener(onBarClickListener);
        newsTitleTv.setClickable(true);
        newsTitleTv.setOnClickListener(onBarClickListener);

        // The bar starts collapsed until a response arrives. handler and rotateTask are field
        // initializers, which run before this constructor body, so they already exist here.
        setTexts(null);
        loadNotices();
    }

    public void loadNotices() {
        // The stored timestamp, or "0" if none is stored, is appended to the query.
        JsonListLoader loader = new JsonListLoader(UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/varcache_notice.php?type=1&last_timestamp="+ NewsNotifyTime.getLastTimestamp()));
        loader.load(true,
                new JsonListLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Downloader.ResultCode code, final JSONObject json) {
                        // Results served from the local cache are ignored, so only a fresh
                        // download updates the bar. The update is posted to the main thread
                        // because it touches views.
                        if (code != Downloader.ResultCode.FROM_LOCAL) {
                            MainLooper.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        items.clear();

                                        Map jsonMap = JsonHelper.toMap(json);
                                        // Concatenating with an empty string turns the integer
                                        // into text, so 42 becomes "42".
                                        lastTimestamp = "" + JsonUtil.getInteger(jsonMap, "last_timestamp");
                                        List<Object> itemList = JsonHelper.toList(json.getJSONArray("list"));

                                        for (int i = 0; i < itemList.size(); ++i) {
                                            Map itemObj = (Map) itemList.get(i);
                                            CFNewsInfoItemOld item = new CFNewsInfoItemOld();
                                            // Each list entry becomes a CFNewsInfoItemOld built
                                            // from its map, and its title feeds the rotation.
                                            item.initialize(itemObj, null, 0, "");
                                            items.add(item);
                                        }
                                        int index = 0;
                                        String[] texts = new String[items.size()];
                                        for (BaseInfoItem item : items) {
                                            texts[index++] = item.getTitle();
                                        }

                                        setTexts(texts);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        setTexts(null);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    public void setTexts(String[] titles) {
        texts = titles;
        // Shows a title right away; getNextText advances textIndex as a side effect.
        newsTitleTv.setText(getNextText());
        // Cancels any pending rotation so repeated calls never stack two timers.
        handler.removeCallbacks(rotateTask);
        if (titles == null || titles.length == 0) {
            // The view carries AbsListView layout params, as a list header does. A zero height
            // hides it without removing it from the list.
            this.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(context, 0)
            ));
            FrameLayout.LayoutParams lp =(LayoutParams) tipsBar.getLayoutParams();
            lp.height = DeviceUtils.dp2px(context, (float) (0));
            tipsBar.setLayoutParams(lp);
            tipsBar.setVisibility(View.GONE);
            requestLayout();
        } else {
            // Posted with no delay, so on the next pass of the loop rotateTask shows the following
            // title. For titles A and B, the bar shows A, then B at once, then A again three
            // seconds later.
            handler.postDelayed(rotateTask, 0);
            this.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(context, 45)
            ));
            FrameLayout.LayoutParams lp =(LayoutParams) tipsBar.getLayoutParams();
            lp.height = DeviceUtils.dp2px(context, (float) (45));
            tipsBar.setLayoutParams(lp);
            tipsBar.setVisibility(View.VISIBLE);
            requestLayout();
        }
        // A ListView parent is asked to lay out again so the header's new height takes effect.
        ViewParent viewParent = this.getParent();
        if (viewParent instanceof ListView) {
            viewParent.requestLayout();
        }
    }

    private String getNextText() {
        String ret = "";

        if (texts != null && texts.length != 0) {
            // Wraps before reading in case texts shrank since the last call, and wraps after
            // reading so textIndex never points past the end. With three titles and textIndex 2,
            // it returns the third title and resets the index to 0.
            if (textIndex >= texts.length) {
                textIndex = 0;
            }

            ret = texts[textIndex++];
            if (textIndex >= texts.length) {
                textIndex = 0;
            }
        }

        return ret;
    }

    /**
     * The rotation reschedules itself until this method or setTexts cancels it.
     */
    public void stopRotation() {
        handler.removeCallbacks(rotateTask);
    }

    Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            newsTitleTv.setText(getNextText());
            // Removing before reposting keeps at most one rotation pending.
            handler.removeCallbacks(rotateTask);
            handler.postDelayed(rotateTask, 3000);
        }
    };
    /**
     * Used only to post rotateTask. The no-argument Handler attaches to the Looper of the thread
     * that builds the view, and handleMessage adds nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    public static class NewsNotifyTime {

        /**
         * Reads the stored timestamp from preferences opened with the current session id,
         * defaulting to "0".
         */
        static String getLastTimestamp() {
            Context context = CFContext.getContext();
            PreferenceUtils pu = new PreferenceUtils(context, AuthorizeSession.getInstance().getSessionId());
            return pu.getString("NewsNotifyTime_serverTime", "0");
        }

        static void setLastTimestamp(String time) {
            // Empty values are dropped, so a stored timestamp is never cleared.
            if (!TextUtils.isEmpty(time)) {
                Context context = CFContext.getContext();
                PreferenceUtils pu = new PreferenceUtils(context, AuthorizeSession.getInstance().getSessionId());
                pu.putString("NewsNotifyTime_serverTime", time);
            }
        }
    }
}

/*
 * Adds a competition slide header above the news list and fills it from a server JSON feed.
 * onSetupListView builds the slide holder and passes its view to onViewReady. setupListView and
 * each pull-down refresh call loadCompetitionInfo after the parent's work. That method picks a
 * type number from the current zone and subscribes to a JSON observable from NewsRxCreater. The
 * result is applied on the main looper: the "list" array and "competition_id" go to the holder.
 * run() uses competitionSlideViewHolder with no null check, so onSetupListView must have set it
 * before a response is applied.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionListLoader;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.framework.loader.NewsRxCreater;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CFNewsInfoWithCompetitionListFragment extends ToTopGameBaseInfoListFragment {
    private CFCompetitionSlideViewHolder competitionSlideViewHolder;

    @Override
    protected void onSetupHeader() {
        super.onSetupHeader();
    }

    @Override
    protected void onSetupListView() {
        super.onSetupListView();
        // The slide holder is rebuilt each time the list view is set up, and its view is
        // passed to onViewReady.
        competitionSlideViewHolder = new CFCompetitionSlideViewHolder();
        if (competitionSlideViewHolder != null) {
            // The holder builds its view against the inner ListView of the pull-to-refresh
            // wrapper; if createView returns null, no header is added.
            View view = competitionSlideViewHolder.createView(getActivity(), listView.getRefreshableView());
            if (view != null) {
                onViewReady(view);
            }
        }
    }

    @Override
    protected void setupListView(View rootview) {
        super.setupListView(rootview);
        // Loads once when the list is first set up, after the parent has set up its own list.
        loadCompetitionInfo();
    }

    @Override
    protected void onPullDownRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownRefresh(refreshView);
        // Refreshes the competitions on every pull-down, alongside whatever the parent reloads.
        loadCompetitionInfo();
    }

    @Override
    protected void bindSlideItems(List<BaseInfoItem> newItems) {
        super.bindSlideItems(newItems);
    }

    private void loadCompetitionInfo() {
        // Zones 2 and 3 map to the same type number and any other zone keeps 1. For example, zone
        // 3 requests type=3 and zone 5 requests type=1.
        int defaultTopicId = 1;
        if (ZoneManager.getInstance().getCurrentZone() == 2)
            defaultTopicId = 2;
        if (ZoneManager.getInstance().getCurrentZone() == 3)
            defaultTopicId = 3;

        // The type is read at each call, so a zone change takes effect on the next setup or
        // pull-down. The url is final so run() can log it.
        final String url = UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/varcache_index_competition.php?type=%s", defaultTopicId));
        // Subscribes with one consumer for the JSON result and one for errors.
        NewsRxCreater.loadJsonObservable(url, false).subscribe(
            new Consumer<JSONObject>() {
                @Override
                public void accept(@NonNull JSONObject jsonObject) {
                    handleJson(jsonObject);
                }

                public void handleJson(@NonNull final JSONObject json) {
                    // All holder updates happen inside a Runnable posted with postToMainLooper.
                    // The early return on isActivityGone() keeps views from being touched after
                    // the activity is gone.
                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityGone()) return;
                            TLog.debug(logTag, "competition load url:" + url);
                            TLog.debug(logTag, "competition:" + String.valueOf(json));

                            // These defaults reach the holder if json is null or parsing throws.
                            // If "list" parses but "competition_id" is missing, the list is kept
                            // and topicId stays -1.
                            List competitions = null;
                            int topicId = -1;
                            try {
                                if (json != null) {
                                    JSONArray jsonArray = json.getJSONArray("list");
                                    competitions = CompetitionListLoader.parseCompetitions(jsonArray);
                                    topicId = json.getInt("competition_id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (competitions != null) {
                                TLog.verbose("zoey", "loadCompetitionInfo size:" + competitions.size());
                            } else {
                                TLog.verbose("zoey", "loadCompetitionInfo size:0");
                            }
                            // The topic id is set before the competitions, on success and failure
                            // alike, so a failed parse gives the holder -1 and null.
                            competitionSlideViewHolder.setTopicId(topicId);
                            competitionSlideViewHolder.setCompetitions(competitions);
                        }
                    });
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                    handleError(throwable);
                }
                // Errors are consumed here with no action, so a failed request leaves the holder
                // with the data it already had.
                public void handleError(@NonNull Throwable e) {
                }
            });
    }
}

/*
 * Video list page: adds an ads header and a tabs header to the inherited list and hides the list
 * once its view exists. On refresh it loads the news list for the id from its arguments and hands
 * any ads in the result to the ads header.
 */
package com.tencent.qt.sns.activity.info.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.sns.activity.info.VideoPageFragment;
import com.tencent.qt.sns.activity.info.data.NewsLoader;
import com.tencent.qt.sns.activity.info.data.NewsResult;
import com.tencent.qt.sns.activity.info.views.NewsAdsView;

/*
* 视频模块，视频列表页
* */
public class NewsVideoFragment extends VideoPageFragment {

    private NewsAdsView adsView = null;
    private VideoTabsView tabsView = null;

    private String newsId;
    private NewsLoader newsLoader;

    @Override
    protected void onContentViewCreated(View view) {
        super.onContentViewCreated(view);
        // Hides the inherited list as soon as the content view exists.
        listView.setVisibility(View.GONE);
    }


    @Override
    protected void onRefreshStart() {
        // Without an id from the arguments a refresh does nothing, not even the parent's refresh
        // start.
        if (!TextUtils.isEmpty(newsId)) {
            super.onRefreshStart();

            if (newsLoader == null) {
                newsLoader = new NewsLoader();
            }

            // Resets to the first page so every refresh reloads from the top.
            newsLoader.setPage(0);
            newsLoader.queryNewsList(newsId, true, new NewsLoader.LoadCallback() {

                @Override
                public void onNewsLoaded(Downloader.ResultCode resultCode, long id, final NewsResult result) {
                    // Only a non-empty ad list updates the header; the update is posted with a 50
                    // ms delay through MainLooper and skipped if adsView is null.
                    if (result != null && result.adsList != null && result.adsList.size() > 0) {
                        MainLooper.getInstance().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (adsView != null) {
                                    adsView.setAdsList(result.adsList);
                                }
                            }
                        }, 50);
                    }
                }
            });
        }
    }

    @Override
    protected void setupContent() {
        // Both headers are added and newsId is read before the parent's setupContent runs.
        adsView = new NewsAdsView(getActivity(), "端游视频/推广");
        listView.addHeaderView(adsView);
        tabsView = new VideoTabsView(getActivity());
        listView.addHeaderView(tabsView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        Bundle args = getArguments();
        if (args != null) {
            newsId = args.getString("id");
        }
        super.setupContent();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}

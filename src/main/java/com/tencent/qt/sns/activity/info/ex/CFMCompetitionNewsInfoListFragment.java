/*
 * Replaces the slide header with a live-match banner when the server reports a live competition.
 * onItemsLoaded reads the request's serverInfo before handing off to the base class: a Competition
 * under "live" becomes liveMatch, and a non-empty String under "title" becomes the activity title,
 * but only inside CompetitionTopicActivity. bindSlideItems then binds the normal slides and hides
 * the banner, or binds no slides and shows the banner filled with liveMatch. The banner is added
 * hidden in onSetupHeader.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.text.TextUtils;

import com.tencent.qt.sns.activity.info.competitions.topic.Competition;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionTopicActivity;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.framework.loader.GetInfoItemListProxy;
import com.tencent.qt.sns.activity.info.ex.view.CompetitionVsAdView;

import java.util.List;

public class CFMCompetitionNewsInfoListFragment extends ToTopGameBaseInfoListFragment {
    private CompetitionVsAdView vsAdView;
    private Competition liveMatch;


    @Override
    protected void onItemsLoaded(boolean refresh, GetInfoItemListProxy.Param requestInfo) {

        // Reset on every load, so a response without a "live" Competition clears the previous
        // banner data.
        liveMatch = null;
        if(requestInfo.serverInfo != null) {
            Object live = requestInfo.serverInfo.get("live");
            if(live != null && live instanceof Competition) {
                liveMatch = (Competition) live;
            }

            if (requestInfo.serverInfo.get("title") != null && requestInfo.serverInfo.get("title") instanceof String) {
                String str = (String) requestInfo.serverInfo.get("title");
                if (!TextUtils.isEmpty(str) && getActivity() instanceof CompetitionTopicActivity) {
                    getActivity().setTitle(str);
                }
            }

        }
        // The base call comes last, so liveMatch is already updated when the base class continues
        // with the loaded items.
        super.onItemsLoaded(refresh, requestInfo);
    }

    @Override
    protected void bindSlideItems(List<BaseInfoItem> items) {
        if(liveMatch == null) {
            super.bindSlideItems(items);
            vsAdView.hideContent();
        } else {
            super.bindSlideItems((List<BaseInfoItem>) null);
            vsAdView.setData(liveMatch);
            vsAdView.showContent();
        }
    }

    @Override
    protected void onSetupHeader() {
        super.onSetupHeader();
        vsAdView = new CompetitionVsAdView(getActivity());
        onViewReady(vsAdView);
        vsAdView.hideContent();
    }
}

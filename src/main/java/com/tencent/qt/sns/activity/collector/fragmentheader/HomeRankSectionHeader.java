/*
 * Adds a list-fragment header that shows the user's collection points, the percentage of players
 * surpassed, the rank among friends, and friends' head images. The setup matches the badge header:
 * createView stores the fragment, reads the profile and zone context from the extras, and builds
 * the view. setRefreshing(true) sends CollectorGetRankProtocol with those values. On success, the
 * returned Param is wrapped in RankSectionData for the adapter; on failure, the adapter gets null.
 * In both cases the fragment is told to redraw, unless it was destroyed first. createView must run
 * before any refresh.
 */
package com.tencent.qt.sns.activity.collector.fragmentheader;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.FragmentHeader;
import com.tencent.dslist.FragmentHeaderCfg;
import com.tencent.dslist.ItemListResult;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.model.CollectorGetRankProtocol;
import com.tencent.qt.sns.activity.collector.viewadapter.HomeRankSectionViewAdapter;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.tgp.network.ProtocolCallbackOnUIThread;

import java.util.ArrayList;
import java.util.List;

public class HomeRankSectionHeader implements FragmentHeader {

    private BaseItemListFragment fragment;
    private HomeRankSectionViewAdapter adapter;
    private AccountRole.GameProfile profile;
    private UserMobileZoneContext context;

    @Override
    public View createView(@NonNull BaseItemListFragment fragment, @NonNull ViewGroup parent, @NonNull Bundle extra, @NonNull FragmentHeaderCfg cfg) {
        this.fragment = fragment;
        // The result is ignored, so with missing extras the later request is built from null or
        // stale profile and context.
        loadArguments(extra);

        adapter = new HomeRankSectionViewAdapter(fragment.getContext());
        return adapter.createView(parent, true);
    }

    private boolean loadArguments(Bundle extra) {
        boolean loadSuccess = false;
        AccountRole.GameProfile profile = CollectorCommon.getGameProfile(extra);
        UserMobileZoneContext c = CollectorCommon.getZoneContext(extra);
        if (profile != null && c != null) {
            loadSuccess = true;
            this.profile = profile;
            this.context = c;
        }
        return loadSuccess;
    }

    @Override
    public void onDataLoaded(boolean firstPage, @NonNull ItemListResult result) {
    }

    @Override
    public void onLoadFailed(boolean firstPage, int errCode, String errMsg) {
    }

    @Override
    public void setRefreshing(boolean yes) {
        if (yes) {
            // The request passes the stored profile and context plus a constant 1. The callback
            // runs on the UI thread, so it can touch the adapter and fragment directly.
            new CollectorGetRankProtocol().request(new CollectorGetRankProtocol.Param(profile, context, 1), new ProtocolCallbackOnUIThread() {
                @Override
                public void handleSuccess(Object data) {
                    // The success payload arrives as Object and is cast back to Param. Any other
                    // type would throw ClassCastException here.
                    CollectorGetRankProtocol.Param param = (CollectorGetRankProtocol.Param) data;
                    showRank(param);
                }

                @Override
                public void handleFailure(int errCode, String errMsg) {
                    // Skips the update once the fragment is destroyed, because the response can
                    // outlive it.
                    if (fragment.isDestroyed_()) return;
                    adapter.setData((HomeRankSectionViewAdapter.Data) null);
                    fragment.notifyDataSetChanged();
                }

                // A helper on the anonymous callback, called only from handleSuccess. It does the
                // destroyed check before binding.
                public void showRank(CollectorGetRankProtocol.Param param) {
                    if (fragment.isDestroyed_()) return;
                    adapter.setData(new RankSectionData(param));
                    fragment.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Copies head URLs in order and skips null rank items: the items [A, null, B] give [A, B]. The
     * other getters read the Param on each call.
     */
    private static class RankSectionData implements HomeRankSectionViewAdapter.Data {
        private final List<String> items = new ArrayList<>();
        @NonNull
        private final CollectorGetRankProtocol.Param param;

        public RankSectionData(@NonNull CollectorGetRankProtocol.Param param) {
            this.param = param;
            for (CollectorGetRankProtocol.RankItem item : param.rankItems) {
                if (item != null) {
                    this.items.add(item.headUrl);
                }
            }
        }

        @Override
        public int getCollectionPoints() {
            // Reads selfRankItem on each call, so that field must be non-null whenever the adapter
            // asks for points.
            return param.selfRankItem.collectPointNum;
        }

        @Override
        public int getSurpassPercent() {
            return param.overPercent;
        }

        @Override
        public int getRank() {
            return param.rankInFriends;
        }

        @NonNull
        @Override
        public List<String> getHeadUrls() {
            return items;
        }
    }
}

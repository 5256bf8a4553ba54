/*
 * Adds a list-fragment header that shows the user's badges as pairs of image URL and owned flag.
 * createView stores the fragment, reads the game profile and zone context from the extras, and
 * builds the view through HomeBadgeSectionViewAdapter. setRefreshing(true) then requests the title
 * list for the stored context over HTTP and, on the UI thread, passes the result or null to the
 * adapter and calls notifyDataSetChanged. createView must run before setRefreshing, because the
 * fragment, adapter and context are set only there. The list's own onDataLoaded and onLoadFailed
 * callbacks are ignored, so the header reloads only through setRefreshing.
 */
package com.tencent.qt.sns.activity.collector.fragmentheader;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.ListResult;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.dslist.FragmentHeader;
import com.tencent.dslist.FragmentHeaderCfg;
import com.tencent.dslist.ItemListResult;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.pojo.BadgeGroup;
import com.tencent.qt.sns.activity.collector.viewadapter.HomeBadgeSectionViewAdapter;
import com.tencent.qt.sns.zone.AccountRole;

import java.util.ArrayList;
import java.util.List;

public class HomeBadgeSectionHeader implements FragmentHeader {

    private BaseItemListFragment fragment;
    private HomeBadgeSectionViewAdapter adapter;
    private AccountRole.GameProfile profile;
    private UserMobileZoneContext context;

    @Override
    public View createView(@NonNull BaseItemListFragment fragment, @NonNull ViewGroup parent, @NonNull Bundle extra, @NonNull FragmentHeaderCfg cfg) {
        this.fragment = fragment;
        // The result is ignored. When either extra is missing, the view is still built, and
        // profile and context keep their earlier values, which are null on a first call.
        loadArguments(extra);

        adapter = new HomeBadgeSectionViewAdapter(fragment.getContext());
        return adapter.createView(parent, true);
    }

    /**
     * Stores the profile and context only when both are present, and returns whether it did.
     */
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
            // The anonymous TypeToken subclass keeps the generic type ListResult<BadgeGroup> at
            // runtime so Gson can parse the response; type erasure would otherwise drop it.
            new GsonHttpProtocol<SimpleHttpReqParam, ListResult<BadgeGroup>>(new TypeToken<ListResult<BadgeGroup>>() {
            }.getType(), "collector").request(new SimpleHttpReqParam(CollectorCommon.titleListUrl(context)), new CallbackOnUIThread<ListResult<BadgeGroup>>() {
                @Override
                public void handleSuccess(ListResult<BadgeGroup> rsp) {
                    // The response can arrive after the fragment is gone; returning here keeps the
                    // callback from touching the adapter or fragment.
                    if (fragment.isDestroyed_()) return;
                    // Only error code 0 counts as success. Any other code clears the section with
                    // null data, the same as a network failure.
                    if (rsp.getErrorCode() == 0) {
                        BadgeSectionData d = new BadgeSectionData(rsp.getDataList());
                        adapter.setData(d);
                    } else {
                        adapter.setData((HomeBadgeSectionViewAdapter.Data) null);
                    }
                    // The adapter only holds the data; this call makes the list redraw with the
                    // new header content.
                    fragment.notifyDataSetChanged();
                }

                @Override
                public void handleFailure(int errCode, String errMsg) {
                    if (fragment.isDestroyed_()) return;
                    adapter.setData((HomeBadgeSectionViewAdapter.Data) null);
                    fragment.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Maps each badge group to a pair of picture URL and owned flag, keeping the server's order.
     * The list must be non-null; an empty list gives no badges.
     */
    private static class BadgeSectionData implements HomeBadgeSectionViewAdapter.Data {
        @NonNull
        private final List<Pair<String, Boolean>> pairs = new ArrayList<>();

        private BadgeSectionData(@NonNull List<BadgeGroup> badgeGroups) {
            for (BadgeGroup bg : badgeGroups) {
                pairs.add(Pair.create(bg.getPicUrl(), bg.hasGotByMyself()));
            }
        }

        @NonNull
        @Override
        public List<Pair<String, Boolean>> getBadges() {
            return pairs;
        }
    }
}

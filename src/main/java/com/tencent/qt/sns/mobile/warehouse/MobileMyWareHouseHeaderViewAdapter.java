/*
 * Fills the warehouse screen's header card: money, diamonds and master points from the selected
 * game profile, plus the collected count, collection points and main badge image, all loaded from
 * CollectorCacheManager for one zone context. The activity attaches it to its container and calls
 * refresh on badge updates. Each bind also sets two click targets: the badge icon, which logs a
 * report and opens the badge list, and the whole card, which opens the collector home.
 */
package com.tencent.qt.sns.mobile.warehouse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorBadgeGroupListActivity;
import com.tencent.qt.sns.activity.collector.CollectorCacheManager;
import com.tencent.qt.sns.activity.collector.CollectorHomeActivity;
import com.tencent.qt.sns.activity.collector.CollectorReportHelper;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.pojo.Badge;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;

/**
 * 我的仓库界面顶部view
 */
public class MobileMyWareHouseHeaderViewAdapter extends ViewAdapter {

    /**
     * Key for every CollectorCacheManager lookup in bindHolder.
     */
    private UserMobileZoneContext zoneContext;

    public MobileMyWareHouseHeaderViewAdapter(Context context, UserMobileZoneContext zoneContext) {
        super(context, R.layout.mobile_battle_warehouse_header_view);
        this.zoneContext = zoneContext;
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean isReBind) {
        MobileUserGameInfoView gameInfoView = (MobileUserGameInfoView) holder.findView(R.id.user_game_info);
        AccountRole.GameProfile profile = AuthorizeSession.getInstance().getSelectedGameProfile();
        // Without a profile, the currency row keeps whatever text it had.
        if (profile != null) {
            gameInfoView.setData(profile.getProfile().money, profile.getProfile().diamond, profile.getProfile().masterpoint);
        }
        holder.setText(R.id.tv_collect_count, NumberUtils.integerToString(CollectorCacheManager.loadCollectNum(zoneContext)));
        holder.setText(R.id.tv_collect_point, NumberUtils.integerToString(CollectorCacheManager.loadCollectPointNum(zoneContext)));
        ImageView ivCollection = (ImageView) holder.findView(R.id.iv_collection);
        Badge mainBadge = CollectorCacheManager.loadMainBadge(zoneContext);
        // A badge with an empty title counts as missing and gets the default icon, even if it has
        // a picture URL.
        if (mainBadge != null && !TextUtils.isEmpty(mainBadge.getTitle())) {
            ImageLoader.getInstance().displayImage(mainBadge.getPicUrl(), ivCollection);
        } else {
            ivCollection.setImageResource(R.drawable.collector_badge_icon_default);
        }
        // Listeners are set again on every bind and replace the earlier ones.
        ivCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectorReportHelper.reportBadgeListClick(CollectorReportHelper.ClickSource.CS_WARE_HOUSE);
                CollectorBadgeGroupListActivity.start(getContext());
            }
        });

        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectorHomeActivity.openCollectorHome(getContext());
            }
        });
    }
}

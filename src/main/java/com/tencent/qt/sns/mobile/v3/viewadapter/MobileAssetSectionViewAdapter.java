/*
 * Asset section with a fixed title and see-all text. Its body shows gold and diamond counts, a
 * collector badge and collection progress. Each setter stores its values and calls refresh, and
 * bindHolder writes them into the body views. The badge fields stay empty strings until a badge is
 * set.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.dslist.ViewHolder;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorBadgeGroupListActivity;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;

import java.util.Locale;

public class MobileAssetSectionViewAdapter extends BaseSectionViewAdapter {

    private int goldenCoinCount;
    private int diamondCount;
    private int collectPoints;
    @NonNull
    private String badgeUrl = "";
    @NonNull
    private String badgeName = "";
    /**
     * Shown both as text with one decimal and as the progress bar value after an int cast.
     */
    private float collectProgress = 0;

    public MobileAssetSectionViewAdapter(Context context, View.OnClickListener footerClickListener) {
        super(context, "资产", 0 , R.layout.layout_mobile_asset_section_body, "进入我的仓库", footerClickListener);
    }

    public void setCurrency(int goldenCoinCount, int diamondCount) {
        this.goldenCoinCount = goldenCoinCount;
        this.diamondCount = diamondCount;
        refresh();
    }

    public void setCollectInfo(String badgeUrl, String badgeName, float progress, int collectPoints, int totalSinglePoints, int rank) {
        // A null badge URL or name becomes an empty string; an empty name is later shown as the
        // add-badge prompt.
        this.badgeUrl = StringUtil.nullToEmpty(badgeUrl);
        this.badgeName = StringUtil.nullToEmpty(badgeName);
        this.collectProgress = progress;
        this.collectPoints = collectPoints;
        refresh();
    }

    public void setBadge(String badgeUrl, String badgeName) {
        this.badgeUrl = StringUtil.nullToEmpty(badgeUrl);
        this.badgeName = StringUtil.nullToEmpty(badgeName);
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean has_bound) {
        super.bindHolder(holder, has_bound);
        // Both counts show 0 until setCurrency is called.
        holder.setText(R.id.golden_coin_count_view, String.valueOf(goldenCoinCount));
        holder.setText(R.id.diamond_count_view, String.valueOf(diamondCount));

        TGPImageLoader.displayImage(badgeUrl, (ImageView) holder.findView(R.id.badge_pic_view),
                R.drawable.collector_badge_icon_default);
        // An empty badge name shows a tap-to-add prompt instead of a blank label.
        if (TextUtils.isEmpty(badgeName)) {
            holder.setText(R.id.badge_name_view, "点击添加徽章");
        } else {
            holder.setText(R.id.badge_name_view, badgeName);
        }
        // Tapping the badge picture opens the badge group list, whether or not a badge is set.
        holder.findView(R.id.badge_pic_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectorBadgeGroupListActivity.start(getContext());
            }
        });

        // A progress of 42.56 shows as "42.6%", with the decimal separator of the default locale.
        // The cast truncates, so the bar is set to 42.
        holder.setText(R.id.collect_progress_text_view,
                String.format(Locale.getDefault(), "%.1f%%", collectProgress));
        ((ProgressBar) holder.findView(R.id.collect_progress_bar_view)).setProgress((int) collectProgress);
        holder.setText(R.id.collect_point_num_view, String.valueOf(collectPoints));
    }
}

/*
 * Builds a mobile competition tab whose CFMCompetitionGameBaseInfoListFragment reads the
 * cfmobile_news endpoint for tab_id. CFSlideViewHolder serves the slide area, and the four CF news
 * item types map to their row layouts and item classes.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

import android.support.annotation.NonNull;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.CFMCompetitionGameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.CFSlideViewHolder;
import com.tencent.qt.sns.activity.info.ex.InfoTab;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemBig;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemThree;
import com.tencent.qt.sns.utils.UrlUtil;

public class MobileCompetitionTabCfg extends TabCfg {
    /**
     * tab_id is read only when createTab runs. An empty value leaves the URL ending in "id=".
     */
    public String tab_id = "";
    @Override
    public @NonNull Tab createTab(int type) {
        // The type argument is not used. For tab_id "8", the path is
        // /php_cgi/cfmobile_news/php/varcache_getnews.php?id=8, and the last argument is "手游"
        // joined to tab_name.
        InfoTab tab = new InfoTab(tab_name, CFMCompetitionGameBaseInfoListFragment.class, CFSlideViewHolder.class, UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/varcache_getnews.php?id=" + tab_id), null,
                new InfoItemBuilder.Factory().addItem("cf_news_old", R.layout.list_news_item_video_ex, CFNewsInfoItemOld.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_big", R.layout.news_item_big_image_ex, CFNewsInfoItemBig.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_three", R.layout.news_item_images_ex, CFNewsInfoItemThree.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_activity", R.layout.list_news_item_activity_nomargin, CFNewsInfoItemActivity.class, R.layout.pageitem_nba2k_auto_play_slide)
                .build(), "情报站各分类点击", "手游"+tab_name);
        return tab;
    }
}

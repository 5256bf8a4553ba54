/*
 * Builds a news list tab for one category. Its ToTopGameBaseInfoListFragment loads items from the
 * cfw_news endpoint for tab_id, and the factory maps each item type string to its row layout, its
 * item class and the shared slide layout.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

import android.support.annotation.NonNull;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.CFSlideViewHolder;
import com.tencent.qt.sns.activity.info.ex.InfoTab;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemBig;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemThree;
import com.tencent.qt.sns.utils.UrlUtil;

public class CFWSimpleNewsTabCfg extends TabCfg {
    /**
     * tab_id is read only inside createTab, so it must be set before the tab is built. If it is
     * left empty, the request URL ends in "id=" with no value.
     */
    public String tab_id = "";
    @Override
    public @NonNull Tab createTab(int type) {
        // The type argument is not used. An id of "5" gives the path
        // /php_cgi/cfw_news/php/varcache_getnews.php?id=5 before UrlUtil.resolveUrl, and the last
        // argument is "微端" joined to tab_name.
        InfoTab tab = new InfoTab(tab_name, ToTopGameBaseInfoListFragment.class, CFSlideViewHolder.class, UrlUtil.resolveUrl("/php_cgi/cfw_news/php/varcache_getnews.php?id="+tab_id), null,
                new InfoItemBuilder.Factory().addItem("cf_news_old", R.layout.list_news_item_video_ex, CFNewsInfoItemOld.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_big", R.layout.news_item_big_image_ex, CFNewsInfoItemBig.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_three", R.layout.news_item_images_ex, CFNewsInfoItemThree.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_activity", R.layout.list_news_item_activity_nomargin, CFNewsInfoItemActivity.class, R.layout.pageitem_nba2k_auto_play_slide)
                .build(), "情报站各分类点击", "微端"+tab_name);
        return tab;
    }
}

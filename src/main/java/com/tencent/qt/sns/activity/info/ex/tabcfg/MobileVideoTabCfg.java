/*
 * Builds a mobile video grid tab on ToTopGameBaseInfoGridFragment with GameSlideViewHolder. It
 * loads the varcache_vod_list endpoint for tab_id, and cf_news_m_video is the only item type it
 * registers, drawn by CFMobileVideoGridItem.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

import android.support.annotation.NonNull;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.InfoTab;
import com.tencent.qt.sns.activity.info.ex.framework.GameSlideViewHolder;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoGridFragment;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.mobile_cf.CFMobileVideoGridItem;
import com.tencent.qt.sns.utils.UrlUtil;

public class MobileVideoTabCfg extends TabCfg {
    /**
     * tab_id is read only when createTab runs. An empty value leaves the URL ending in "id=".
     */
    public String tab_id = "";
    @Override
    public @NonNull Tab createTab(int type) {
        InfoTab tab = new InfoTab(tab_name, ToTopGameBaseInfoGridFragment.class, GameSlideViewHolder.class, UrlUtil.resolveUrl("/php_cgi/cfmobile_news/php/varcache_vod_list.php?id="+tab_id), null,
                new InfoItemBuilder.Factory().addItem("cf_news_m_video", R.layout.list_news_item_grid_video_ex, CFMobileVideoGridItem.class, R.layout.pageitem_nba2k_auto_play_slide)
                .build(), "情报站各分类点击", "手游"+tab_name);
        return tab;
    }
}

/*
 * Builds a fragment tab that opens NewsEventFragmentTab and passes tab_id as "id" and the fixed
 * title "端游活动" in its arguments. The requested type is not used.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

import android.support.annotation.NonNull;

import com.tencent.qt.sns.activity.info.ex.FragmentTab;
import com.tencent.qt.sns.activity.info.ex.NewsEventFragmentTab;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;

public class PCCampaignTabCfg extends TabCfg {
    public String tab_id = "";

    @Override
    public @NonNull Tab createTab(int type) {
        FragmentTab tab = new FragmentTab(tab_name, NewsEventFragmentTab.class, "情报站各分类点击");
        tab.getArguments().putString("id", tab_id);
        tab.getArguments().putString("title", "端游活动");
        return tab;
    }
}

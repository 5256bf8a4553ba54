/*
 * Builds a FragmentTab hosting NewsVideoFragmentTab for a pc_video config, handing the JSON tab_id
 * to the fragment through its arguments bundle under the key id.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

import android.support.annotation.NonNull;

import com.tencent.qt.sns.activity.info.ex.FragmentTab;
import com.tencent.qt.sns.activity.info.ex.NewsVideoFragmentTab;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;

/**
 * 视频Tab配置
 */
public class PCVideoTabCfg extends TabCfg {
    public String tab_id = "";

    @NonNull
    @Override
    public Tab createTab(int index) {
        FragmentTab tab = new FragmentTab<>(tab_name, NewsVideoFragmentTab.class, "情报站各分类点击");
        // The id argument is set before the tab is returned; tab_id defaults to an empty string
        // rather than null.
        tab.getArguments().putString("id", tab_id);
        return tab;

    }
}

/*
 * Builds a plain fragment tab that opens ImageNewsFragmentTab under tab_name and hands it the
 * requested type in the "type" argument, so one config serves any album category.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

import android.support.annotation.NonNull;

import com.tencent.qt.sns.activity.info.ex.FragmentTab;
import com.tencent.qt.sns.activity.info.ex.ImageNewsFragmentTab;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;

public class AlbumTabCfg extends TabCfg{
    @Override
    public
    @NonNull
    Tab createTab(int type) {
        FragmentTab fragmentTab = new FragmentTab(tab_name, ImageNewsFragmentTab.class, "情报站各分类点击");
        fragmentTab.getArguments().putInt("type", type);
        return fragmentTab;
    }
}

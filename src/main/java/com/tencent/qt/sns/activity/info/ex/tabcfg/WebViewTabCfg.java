/*
 * Builds a FragmentTab hosting WebViewFragment and passes the configured tab_url through the
 * fragment arguments under the key url. PCWebViewTabCfg inherits this unchanged.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

import android.support.annotation.NonNull;

import com.tencent.qt.sns.activity.info.WebViewFragment;
import com.tencent.qt.sns.activity.info.ex.FragmentTab;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;

/**
 * WebView Fragment Tab配置
 */
public class WebViewTabCfg extends TabCfg {
    /**
     * Page to load, read from the tab JSON; empty by default.
     */
    public String tab_url = "";

    @NonNull
    @Override
    public Tab createTab(int position) {
        FragmentTab tab = new FragmentTab<>(tab_name, WebViewFragment.class, "情报站各分类点击");
        tab.getArguments().putString("url", tab_url);
        return tab;
    }
}

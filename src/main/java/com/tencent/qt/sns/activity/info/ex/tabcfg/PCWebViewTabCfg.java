package com.tencent.qt.sns.activity.info.ex.tabcfg;

/**
 * CF的WebView Fragment Tab配置
 */
public class PCWebViewTabCfg extends WebViewTabCfg {
}

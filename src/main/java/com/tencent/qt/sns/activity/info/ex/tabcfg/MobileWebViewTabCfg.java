/*
 * Reuses WebViewTabCfg unchanged under its own class.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

public class MobileWebViewTabCfg extends WebViewTabCfg  {
}

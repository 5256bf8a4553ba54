/*
 * Web-view activity that also receives fullscreen toggle callbacks; adds no members.
 */
package com.tencent.qt.sns.activity.info;

public class NewsDetailXmlActivity extends QTWebViewClientActivity implements VideoEnabledWebChromeClientEx.ToggledFullscreenCallback {
}

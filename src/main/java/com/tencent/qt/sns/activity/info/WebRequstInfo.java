/*
 * Holds a url and a title as plain public fields.
 */
package com.tencent.qt.sns.activity.info;

public class WebRequstInfo {

    public String url;
    public String title;
}

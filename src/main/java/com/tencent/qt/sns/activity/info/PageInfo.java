package com.tencent.qt.sns.activity.info;

/**
 * One page of a tabbed pager: value is the tab title, label the channel id it loads.
 */
public class PageInfo {
    public String value;
    public String label;
}

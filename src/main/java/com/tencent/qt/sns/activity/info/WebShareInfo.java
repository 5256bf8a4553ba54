package com.tencent.qt.sns.activity.info;

/**
 * What a web page asks the app to share or show (title, summary, picture, link), filled from
 * the page's js requests by WebRequstManager. type tells which request it came from.
 */
public class WebShareInfo {
    public int type;
    public int shareType;
    public String title;
    public String summary;
    public String imageUrl;
    public String url;
    public String topicId;
    public String shareFlag;
    public boolean enabled;
    public boolean activityMode;
}

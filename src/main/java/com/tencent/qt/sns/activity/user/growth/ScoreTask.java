/*
 * Plain data for one score task: points, progress, text, icon, link.
 */
package com.tencent.qt.sns.activity.user.growth;

public class ScoreTask {
    public int taskId;
    public String title;
    public int points;
    public int progress;
    public String description;
    public String iconUrl;
    public String link;
}

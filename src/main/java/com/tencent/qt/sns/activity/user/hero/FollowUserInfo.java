/*
 * Mutable data for one row in the follow list: identity, profile fields, follow state, fan count,
 * section flag, sort order and the user's videos.
 */
package com.tencent.qt.sns.activity.user.hero;

import com.tencent.qt.sns.db.user.HeroVideo;

import java.util.List;

public class FollowUserInfo {
    public String openId;
    public long userId;
    public String nickname = "super junior";
    public String avatarUrl;
    public int followState = 0;
    public int fansCount;
    public boolean sectionHead;
    public int sortOrder;
    public List<HeroVideo.Item> videos;
}

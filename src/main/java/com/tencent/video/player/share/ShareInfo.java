package com.tencent.video.player.share;

/**
 * One target of the player's share grid: its label, icon and share type (1-4).
 */
public class ShareInfo {
    private String name;
    private int iconResId;
    private int shareType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}

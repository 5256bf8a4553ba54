/*
 * A mutable holder describing one video for the player UI. It carries identifiers, play index, the
 * current definition and the list of definitions, source type, title, size, and the media player
 * library's user and video info objects. Setters store values as given with no checks, and getters
 * return the stored references.
 */
package com.tencent.video.player.uicontroller;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.List;

public class VideoInfoUI {

    private String vid;

    private String cid;

    private int playIndex;

    private DefnInfoUI defnInfo;

    /**
     * Stored and returned by reference, so changes made through either the getter's or the setter
     * caller's list show up in both.
     */
    private List<DefnInfoUI> defnInfoList;

    private int sourceType;

    private String title;

    /**
     * Only an int is kept, so a value beyond Integer.MAX_VALUE cannot be held.
     */
    private int size;

    private String uid = null;

    private TVK_UserInfo userInfo = null;

    /**
     * Kept beside the plain fields here, and nothing in this class keeps the two in step.
     */
    private TVK_PlayerVideoInfo playerVideoInfo = null;

    /**
     * 获取视频大小
     */
    public int getSize() {
        return size;
    }

    /**
     * 设置视频大小
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * 设置视频标题
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public DefnInfoUI getDefnInfo() {
        return defnInfo;
    }

    public void setDefnInfo(DefnInfoUI defnInfo) {
        this.defnInfo = defnInfo;
    }

    public List<DefnInfoUI> getDefnInfoList() {
        return defnInfoList;
    }

    public void setDefnInfoList(List<DefnInfoUI> defnInfoList) {
        this.defnInfoList = defnInfoList;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }


    public TVK_UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(TVK_UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public TVK_PlayerVideoInfo getPlayerVideoInfo() {
        return playerVideoInfo;
    }

    public void setPlayerVideoInfo(TVK_PlayerVideoInfo playerVideoInfo) {
        this.playerVideoInfo = playerVideoInfo;
    }

    public static class EspiInfoUI {
    };
}

// Stand-in for the ad SDK piece com.tencent.ads.data.AdVideoItem: the playable video of one ad
// item, filled by AdLoad and handed to AdListener.onReceiveAd.
package com.tencent.ads.data;

import java.util.List;

public class AdVideoItem {
    private String vid;
    private String fmt;
    private int duration;
    private long fileSize;
    private String savePath;
    private List<String> urlList;
    private int codeFormat;
    private int codeRate;
    private boolean isCache;
    private boolean isStreaming;

    public AdVideoItem(String vid, String fmt) {
        this.vid = vid;
        this.fmt = fmt;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    public void setCodeFormat(int codeFormat) {
        this.codeFormat = codeFormat;
    }

    public void setCodeRate(int codeRate) {
        this.codeRate = codeRate;
    }

    public void setIsCache(boolean isCache) {
        this.isCache = isCache;
    }

    public void setIsStreaming(boolean isStreaming) {
        this.isStreaming = isStreaming;
    }

    @Override
    public String toString() {
        return "AdVideoItem[vid=" + vid + ", fmt=" + fmt + ", duration=" + duration + ", fileSize=" + fileSize
                + ", savePath=" + savePath + ", urls=" + urlList + ", codeFormat=" + codeFormat + ", codeRate="
                + codeRate + ", cache=" + isCache + ", streaming=" + isStreaming + "]";
    }
}

package com.tencent.wegame.common.downloadservice;

/**
 * A file to download: where from and where to.
 */
public class DownloadTask {

  private final String url;
  private final String savePath;

  public DownloadTask(String url, String savePath) {
    this.url = url;
    this.savePath = savePath;
  }

  public String getUrl() {
    return url;
  }

  public String getSavePath() {
    return savePath;
  }
}

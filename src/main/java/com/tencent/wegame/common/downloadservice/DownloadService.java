package com.tencent.wegame.common.downloadservice;

/**
 * Downloads files to the paths their tasks name, reporting through a {@link Callback}.
 */
public interface DownloadService {

  /**
   * Hears how a download goes. Calls come on the downloading thread.
   */
  interface Callback {

    void onDownloadStart(String url);

    /**
     * @param total the length the server gave, or -1 when it gave none
     */
    void onDownloadProgress(String url, long downloaded, long total);

    /**
     * @param success false when the download failed or was cancelled
     */
    void onDownloadFinished(String url, boolean success, String savePath);
  }

  void postDownload(DownloadTask task, Callback callback);

  /**
   * Stops the download of the url, queued or running.
   */
  void cancelDownload(String url);
}

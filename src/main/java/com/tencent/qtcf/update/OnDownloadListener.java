/*
 * Result callback for CustomDownloader: the saved file path on success, otherwise the error.
 */
package com.tencent.qtcf.update;

public interface OnDownloadListener {

    void onFinished(String filePath);

    void onError(Exception e);

}

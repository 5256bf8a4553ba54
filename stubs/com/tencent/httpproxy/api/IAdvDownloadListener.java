// Stand-in for the video download SDK's IAdvDownloadListener (com.tencent.httpproxy.api), which cannot be had:
// told of the download of an advertisement video. No caller uses a member of it.
package com.tencent.httpproxy.api;

public interface IAdvDownloadListener {
}

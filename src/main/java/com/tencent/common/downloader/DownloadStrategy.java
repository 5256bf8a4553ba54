package com.tencent.common.downloader;

/**
 * How a download may use the cache: a cached copy younger than useCachedDBForMinute minutes is
 * used instead of the network (0: always ask the network).
 */
public class DownloadStrategy {

    public int useCachedDBForMinute;
}

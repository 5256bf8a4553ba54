/*
 * Contract for an object that DataCenter caches and DataCacheMessageHandler loads: it reads itself
 * from disk, sends its own request, parses responses into a DataState, and saves itself.
 */
package com.tencent.qt.sns.datacenter;

import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;

public interface BaseCacheData {
    public enum DataState {
        DataStateNULL,
        DataStateLOADING,
        DataStateNEEDMORE,
        DataStateSUCCESS,
        DataStateFAIL,
    }

    /**
     * A negative return means the request was not sent, and callers then treat it as a timeout.
     */
    int getFromNetWork(MessageHandler handler, int retryCount);

    /*return datastate*/
    DataState parseFromNetWork(Message msg, int retryCount);

    DataState readFromDisk();

    boolean isDataValid();

    String getKey();

    public void setKey(String key);

    void onTimeOut();

    void saveToDisk();
}

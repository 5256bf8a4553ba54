// Stand-in for the video download SDK's ILoadRecordsListener (com.tencent.httpproxy.api), which cannot be had:
// told when the offline download records are loaded. No caller uses a member of it.
package com.tencent.httpproxy.api;

public interface ILoadRecordsListener {
}

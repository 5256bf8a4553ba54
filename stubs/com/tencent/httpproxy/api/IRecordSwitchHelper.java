// Stand-in for the video download SDK's IRecordSwitchHelper (com.tencent.httpproxy.api), which cannot be had:
// the helper that moves download records to another storage. No caller uses a member of it.
package com.tencent.httpproxy.api;

public interface IRecordSwitchHelper {
}

// Stand-in for the video download SDK's ITimecostReport (com.tencent.httpproxy.api), which cannot be had:
// the time each step of starting a play took. No caller uses a member of it.
package com.tencent.httpproxy.api;

public interface ITimecostReport {
}

// Stand-in for the video download SDK's IPlayListener (com.tencent.httpproxy.api), which cannot be had:
// told of the play proxy's progress. No caller uses a member of it.
package com.tencent.httpproxy.api;

public interface IPlayListener {
}

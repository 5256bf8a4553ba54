// Stand-in for the video download SDK's IPrepareListener (com.tencent.httpproxy.api), which cannot be had:
// told when a video is prepared by the play proxy. No caller uses a member of it.
package com.tencent.httpproxy.api;

public interface IPrepareListener {
}

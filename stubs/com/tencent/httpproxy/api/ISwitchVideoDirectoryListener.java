// Stand-in for the video download SDK's ISwitchVideoDirectoryListener (com.tencent.httpproxy.api), which cannot be had:
// told when the downloaded videos move to another directory. No caller uses a member of it.
package com.tencent.httpproxy.api;

public interface ISwitchVideoDirectoryListener {
}

// Stand-in for the P2P proxy's GetvinfoCGI (com.tencent.p2pproxy), which cannot be had: its request of
// a video's play information. No caller uses a member of it.
package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IGetvinfoCGI;

public class GetvinfoCGI implements IGetvinfoCGI {
}

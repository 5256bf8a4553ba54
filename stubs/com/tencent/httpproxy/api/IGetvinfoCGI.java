// Stand-in for the video download SDK's IGetvinfoCGI (com.tencent.httpproxy.api), which cannot be had:
// the request of a video's play information (getvinfo). No caller uses a member of it.
package com.tencent.httpproxy.api;

public interface IGetvinfoCGI {
}

// Stand-in for the ad SDK piece com.tencent.ads.view.AdServiceHandler: the host's hook that an
// AdView and its landing page (AdPage) are handed. Callers only store and pass it on.
package com.tencent.ads.view;

public interface AdServiceHandler {
}

/*
 * Holds one shared set of zone content helpers and forwards zone detail requests to
 * ZoneDetailProfile.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import com.tencent.qtcf.grabzone.datastructure.ZoneExtendInfoBundle;

/**
 * zone内容请求的接口
 *
 */
public class ZoneContentManager {

    public interface OnZoneExtendInfoBundleListener {
        public void onBundleReceived(long zoneId, ZoneExtendInfoBundle bundle);
    }

    private ZoneDetailProfile detailProfile;

    private  ZoneListManager listManager;

    //集合卡Profile
    private CardDetailProfile cardProfile;

    private ZoneContentManager() {}

    /**
     * The first call loads InstanceHolder, whose static block builds and initializes the single
     * instance; JVM class initialization runs that block once even with concurrent callers.
     */
    public static ZoneContentManager getInstance() {
        return ZoneContentManager.InstanceHolder.instance;
    }

    // instance持有者, 可以保持对象的单一
    public static final class InstanceHolder {
        private static ZoneContentManager instance;

        static {
            instance = new ZoneContentManager();
            instance.initialize();
        }
    };

    private void initialize() {
        listManager = new ZoneListManager();
        detailProfile = new ZoneDetailProfile();
        cardProfile = new CardDetailProfile();
    }

    public ZoneListManager getListManager() {
        return listManager;
    }

    /**
     * Uses the two-argument overload, which always goes to the network and never serves the cached
     * bundle.
     */
    public void requestZoneDetail(long zoneId, OnZoneExtendInfoBundleListener l) {
        detailProfile.requestZoneDetail(zoneId, l);
    }
}

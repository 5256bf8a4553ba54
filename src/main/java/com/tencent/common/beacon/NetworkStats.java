/*
 * Receives network traffic callbacks from NetworkFlowController and turns them into BeaconHelper
 * statistics events. Each callback picks a success, failure or no-network report from its
 * arguments, and request details are also sent to MtaHelper. No state is kept between calls.
 */
package com.tencent.common.beacon;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.network.NetworkFlowController;

public class NetworkStats implements NetworkFlowController
{

    /**
     * Not reported; only the extended variant produces events.
     */
    @Override
    public void reportFlowCounts(int chType, int groupId, int trafficLevel, int reqSize, int sentSize)
    {
    }

    @Override
    public void reportFlowCountsExtended(int chType, int groupId, int cmdId,
            int trafficLevel, int reqSize, int rspSize)
    {
        BeaconHelper.reportChannelSuccess(chType, groupId, cmdId, rspSize, reqSize);
    }

    @Override
    public void reportRequestDetail(int chType, String ip, int port, int groupId, int cmdId,
                                    int trafficLevel, int retcode, boolean success)
    {
        // A successful flag together with a retcode other than -1 is reported as a channel failure
        // carrying that code; every other case becomes a protocol no-network event.
        if (success && retcode != -1) {
            BeaconHelper.reportChannelFailure(chType, groupId, cmdId, ip, port, String.valueOf(retcode));
        } else {
            BeaconHelper.reportProtocolNoNetwork(groupId, cmdId);
        }
        // Sent for every request detail, whichever branch above ran.
        MtaHelper.reportProtocolFailSampled(groupId, cmdId, ip, port, success, retcode);
    }

    @Override
    public void reportRequestResult(int chType, String ip, int port, int time, boolean success)
    {
        BeaconHelper.reportConnectSuccess(ip, port, time, success);
    }

    @Override
    public void reportRequestWithHost(int chType, String host, int port, String failReason,
                                      boolean isRetry)
    {
        // The network-unavailable reason becomes a no-network event instead of a connect failure.
        if ("ERROR_NETWORK_UNAVAILABLE".equals(failReason)) {
            BeaconHelper.reportConnectNoNetwork(host, port);
        } else {
            BeaconHelper.reportConnectFailure(host, port, failReason, isRetry);
        }
    }

    @Override
    public void reportConnection(int trafficLevel, String host, String resultIP, int time)
    {
        BeaconHelper.reportHostResolveSuccess(host, resultIP, time);
    }

    @Override
    public void reportRequest(int trafficLevel, String domain, int retcode)
    {
        // retcode -1 becomes a no-network event; any other code is reported as a host-resolve
        // failure with that code as a string.
        if (-1 == retcode) {
            BeaconHelper.reportConnectNoNetwork(domain, retcode);
        } else {
            BeaconHelper.reportHostResolveFailure(domain, String.valueOf(retcode));
        }
    }
}

// Stand-in for the P2P proxy's RecordSwitchHelperWrapper (com.tencent.p2pproxy), which cannot be had:
// its helper that moves download records to another storage. No caller uses a member of it.
package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IRecordSwitchHelper;

public class RecordSwitchHelperWrapper implements IRecordSwitchHelper {
}

/*
 * Base for this login flow's fragments, giving them the hosting CFAuthorizeActivity and its shared
 * logger.
 */
package com.tencent.qtcf.authorize;

import com.tencent.component.base.CFFragment;
import com.tencent.qtcf.common2.ALog;

public class AuthFragment extends CFFragment{

    protected CFAuthorizeActivity getAuthActivity() {
        return (CFAuthorizeActivity)getActivity();
    }

    protected ALog.ALogger getLogger() {
        return CFAuthorizeActivity.LOG;
    }
}

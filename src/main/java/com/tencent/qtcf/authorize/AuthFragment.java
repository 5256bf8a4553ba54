package com.tencent.qtcf.authorize;

import com.tencent.component.base.CFFragment;
import com.tencent.qtcf.common2.log.Logger;

/**
 * getAuthActivity casts, so these fragments must be hosted by CFAuthorizeActivity.
 */
public class AuthFragment extends CFFragment{

    protected CFAuthorizeActivity getAuthActivity() {
        return (CFAuthorizeActivity)getActivity();
    }

    protected Logger getLogger() {
        return CFAuthorizeActivity.LOG;
    }
}

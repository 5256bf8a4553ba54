/*
 * Supplies the CF variants of the login manager's proto types as nested classes, one each for the
 * handshake, heartbeat, logout and proxy-query interfaces. The handshake and proxy-query variants
 * keep the Context they are built with, while the Wire instance and the logger are static fields
 * shared across the class.
 */
package com.tencent.qtcf.authorize;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.qt.sns.login.loginmanager.ProtoFactory;
import com.tencent.qtcf.common2.ALog;

public class CFProtoFactory implements ProtoFactory {
    private static final Wire wire = new Wire();
    private static final ALog.ALogger logger = new ALog.ALogger(CFProtoFactory.class.getSimpleName());

    private Context context;

    public CFProtoFactory(Context context) {
        this.context = context;
    }

    public static class CFHandsharkProto implements HandsharkProto {
        private Context context;

        public CFHandsharkProto(Context context) {
            this.context = context;
        }
    }

    public static class CFHeartbeatProto implements HeartbeatProto {
    }

    public static class CFLogoutProto implements LogoutProto {
    }

    public static class CFQueryProxyProto implements QueryProxyProto {
        private Context context;

        public CFQueryProxyProto(Context context) {
            this.context = context;
        }
    }
}

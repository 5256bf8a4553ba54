/*
 * Tracks the QTX connection and identity state from network-engine broadcasts. broadcastHandler
 * matches the kick-off pair and commands 65535 and 65536, then posts each event to a Handler on
 * the supplied looper instead of acting directly. All state changes and callbacks therefore run on
 * that looper's thread. The handlers update connected and associating and report a failure once to
 * the one-shot auth listener. They also tell the state observer about connection, invalid auth and
 * logout, and wipe the in-memory and cached identity on kick-off or an invalid key.
 * setKickOffProto must be called before any broadcast arrives.
 */
package com.tencent.qt.sns.login.loginmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qt.base.net.BroadcastHandler;
import com.tencent.qt.base.net.ChannelBroadcast;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.sns.login.loginmanager.otherdepends.ALog;

public class QTXAuthorizeManager
{
    private Context context;
    private Looper looper;
    private ProtoFactory.KickOffProto kickOffProto;
    /**
     * clearWtBound acts only while this is true, and resets it to false.
     */
    private boolean wtBound;
    private boolean kickedOff;
    private boolean loggedIn;
    private boolean clearing;
    /**
     * Raised by clearWtBound when it finds clearing still set.
     */
    private boolean forceStop;
    private boolean connected;
    /**
     * While this is true, a pending association is failed through authListener by auth errors and
     * disconnects, but only if login has not completed.
     */
    private boolean associating;
    private String uuid;
    private String openId;
    private Handler handler;
    private QTXIdentityCache identityCache;
    private OnQTXStateChangedObserver stateObserver;
    /**
     * One-shot: notifyAuthListener clears it after delivering the first error.
     */
    private OnQTXAuthListener authListener;
    private static final ALog.ALogger logger = new ALog.ALogger("CFLogin", "QTXAuthorizeManager");

    public BroadcastHandler broadcastHandler = new BroadcastHandler()
    {
        // Accepts the kick-off pair and any subcommand of commands 65535 and 65536. kickOffProto
        // must be set, through setKickOffProto, before the engine calls this.
        public boolean match(int command, int subcmd, int seq)
        {
            QTXAuthorizeManager.logger.verbose("networkbroadcast match: command=0x" + Integer.toHexString(command) + ", subcmd=" + subcmd + ", seq=" + seq);
            return ((command == QTXAuthorizeManager.this.kickOffProto.getCommand()) && (subcmd == QTXAuthorizeManager.this.kickOffProto.getSubcommand())) || ((command == 65535)) || (command == 65536);
        }

        public void onBroadcast(Message message)
        {
            QTXAuthorizeManager.logger.info("networkbroadcast received: command=0x" + Integer.toHexString(message.command) + ", subcmd=" + message.subcmd);
            if ((message.command == 65535) && ((message instanceof ChannelBroadcast)))
            {
                ChannelBroadcast broadcast = (ChannelBroadcast) message;
                QTXAuthorizeManager.logger.info("msg type is channel broad cast, channel type=" + broadcast.getChannelType());
                if (broadcast.getChannelType() == 4)
                {
                    // For channel type 4, subcmd 1 marks connected, 2 is posted as a TIME_OUT auth
                    // error and 3 marks disconnected; other subcmds are ignored.
                    switch (message.subcmd)
                    {
                        case 1:
                            QTXAuthorizeManager.this.postSetConnected(true);
                            break;
                        case 2:
                            QTXAuthorizeManager.this.postAuthError(QTXAuthorizeManager.QTXAuthError.TIME_OUT);
                            break;
                        case 3:
                            QTXAuthorizeManager.this.postSetConnected(false);
                    }
                }
            }
            // Command 65536 with subcmd 1 is handled as network loss.
            if ((message.command == 65536) && (message.subcmd == 1))
            {
                QTXAuthorizeManager.this.postNetworkUnavailable();
            }

            // This test runs apart from the ones above, so a message that passes more than one of
            // them triggers each matching post.
            if ((message.command == QTXAuthorizeManager.this.kickOffProto.getCommand()) && (message.subcmd == QTXAuthorizeManager.this.kickOffProto.getSubcommand()))
            {
                QTXAuthorizeManager.logger.info("receivered kick off message!");
                QTXAuthorizeManager.this.postKickOff();
            }
        }
    };

    public QTXAuthorizeManager(Context context, Looper looper)
    {
        this.context = context;
        this.looper = looper;
        // Every post method queues on this handler, so events are handled one at a time, in
        // arrival order, on the looper's thread.
        this.handler = new Handler(looper);
        this.identityCache = new QTXIdentityCache(context);
    }

    public void setKickOffProto(ProtoFactory.KickOffProto kickOffProto)
    {
        this.kickOffProto = kickOffProto;
    }

    public boolean isLoggedIn()
    {
        return this.loggedIn;
    }

    /**
     * Resets the in-memory identity. If the cache holds one, it also empties the cache and writes
     * the empty values to preferences.
     */
    private void clearIdentity()
    {
        this.loggedIn = false;
        this.uuid = null;
        this.openId = null;

        if (this.identityCache.isCached())
        {
            this.identityCache.clear();
            this.identityCache.persist();
        }
    }

    /**
     * Marks the connection down and reports the error only if an association was under way without
     * a completed login, then ends the association. INVALID_STKEY also wipes the identity and
     * tells the state observer, if one is set, that auth is invalid.
     */
    private void handleAuthError(QTXAuthError error)
    {
        this.connected = false;
        if ((this.associating) && (!isLoggedIn()))
        {
            notifyAuthListener(error);
        }
        this.associating = false;

        if (error == QTXAuthError.INVALID_STKEY) {
            clearIdentity();
            if ((this.stateObserver != null) && (!this.associating))
                this.stateObserver.onAuthInvalid();
        }
    }

    /**
     * Unlike setConnected(false), this leaves connected and the observer alone and only fails a
     * pending association with NETWORK_UNAVAILABLE.
     */
    private void handleNetworkUnavailable()
    {
        if ((this.associating) && (!isLoggedIn()))
        {
            this.associating = false;
            notifyAuthListener(QTXAuthError.NETWORK_UNAVAILABLE);
        }
    }

    private void postSetConnected(final boolean connected)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run() {
                QTXAuthorizeManager.this.setConnected(connected);
            }
        });
    }

    /**
     * The observer hears about the connection change before any pending association is failed.
     */
    private void setConnected(boolean connected)
    {
        this.connected = connected;
        if (this.stateObserver != null) {
            if (connected)
                this.stateObserver.onConnected();
            else {
                this.stateObserver.onDisconnected();
            }
        }
        if ((!connected) && (this.associating) && (!isLoggedIn()))
        {
            this.associating = false;
            notifyAuthListener(QTXAuthError.NETWORK_UNAVAILABLE);
        }
    }

    private void postAuthError(final QTXAuthError error)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run() {
                QTXAuthorizeManager.this.handleAuthError(error);
            }
        });
    }

    private void postNetworkUnavailable()
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run() {
                QTXAuthorizeManager.this.handleNetworkUnavailable();
            }
        });
    }

    /**
     * Delivers at most one error per listener, because the field is nulled after the call and
     * later errors are dropped.
     */
    private void notifyAuthListener(QTXAuthError error)
    {
        if (this.authListener != null)
        {
            this.authListener.onAuthError(error);
            this.authListener = null;
        }
    }

    private void postKickOff()
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run() {
                QTXAuthorizeManager.this.handleKickOff();
            }
        });
    }

    /**
     * Order: a pending association is failed with INVALID_STKEY and kickedOff is recorded first.
     * Then the connection is marked down, the engine binding and identity are cleared, and only
     * after that is onLoggedOut sent.
     */
    private void handleKickOff()
    {
        if (this.associating) {
            logger.info("QTX is Associating, when kicked off");
            this.associating = false;
            this.kickedOff = true;
            notifyAuthListener(QTXAuthError.INVALID_STKEY);
        }
        this.connected = false;

        clearWtBound();
        clearIdentity();
        if (this.stateObserver != null)
            this.stateObserver.onLoggedOut();
    }

    /**
     * Returns at once when not bound, so repeated calls are harmless. Otherwise it flags forceStop
     * if a clear is still running, removes broadcastHandler from the shared engine, calls the
     * engine's logout and marks the manager unbound.
     */
    private void clearWtBound()
    {
        if (!this.wtBound) {
            logger.info("ignore clearWtBound, its unbind");
            return;
        }

        logger.info("clear Wt bound");
        if (this.clearing) {
            logger.warn("clear is unfinished, force stop it.");
            this.forceStop = true;
        }

        NetworkEngine.shareEngine().removeBroadcastHandler(this.broadcastHandler);
        NetworkEngine.shareEngine().onLogout();
        this.wtBound = false;
    }
    public static abstract interface OnQTXAuthListener {
        public abstract void onAuthError(QTXAuthorizeManager.QTXAuthError error);
    }

    public static abstract interface OnQTXStateChangedObserver {
        public abstract void onLoggedOut();

        public abstract void onAuthInvalid();

        public abstract void onConnected();

        public abstract void onDisconnected();
    }

    /**
     * TIME_OUT comes from channel subcmd 2; NETWORK_UNAVAILABLE from a disconnect or command 65536
     * during association; INVALID_STKEY from a kick-off during association.
     */
    public static enum QTXAuthError {
        INVALID_STKEY, QUERY_PROXY_ERROR, BUSY_NOW, TIME_OUT, NETWORK_UNAVAILABLE, UNKNOW_ERROR;
    }
}

/*
 * Sends one encoded request at a time through the shared NetworkEngine and reports the outcome to
 * a listener. startRequest stores the listener and params and marks a request in flight. dispatch
 * then sends at once, or first waits for a login and proxy event. The response handler clears the
 * in-flight flag, decodes the payload through the subclass's decode, and hands either the status
 * and result or a ProtoError to the listener. Every path reads and writes the same instance
 * fields, so one object carries only one request at a time.
 */
package com.tencent.qtcf.protomessager;

import com.tencent.common.thread.MainLooper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.sns.login.loginmanager.LoginManager;
import com.tencent.qt.sns.login.loginmanager.LoginMonitor;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.step.CFContext;

import java.io.IOException;

public abstract class ProtoMessager<PARAM, RESULT, STATUS> extends ProtoParserDiv<PARAM, RESULT, STATUS>{
    private static final ALog.ALogger logger = new ALog.ALogger("CFProto", "ProtoMessager");

    /**
     * Read by buildRequest in transmit and by the response handler's log lines.
     */
    private PARAM[] params;
    /**
     * Makes transmit send with flag 1 instead of 4.
     */
    private boolean highPriority;
    private boolean requestInFlight;
    private boolean loginPending;
    private boolean canceled;
    /**
     * Refreshed from the authorize session on each dispatch, then replaced by the uuid that a
     * proxy event delivers.
     */
    private String uuid;
    /**
     * Taken from the proxy body of the event that ends a login wait.
     */
    private String proxyInfo;
    private OnProtoMessagerListener<RESULT, STATUS> listener;
    private ResponseHandler responseHandler = new ResponseHandler();
    /**
     * Any value of 0 or less falls back to the 20000 ms default in transmit and in waitForLogin.
     */
    private int timeoutMillis = -1;

    public PARAM[] getParams() {
        return params;
    }

    public void send(OnProtoMessagerListener<RESULT, STATUS> listener, PARAM... params) {
        // Cleared so that dispatch decides only by proxy state and the priority argument.
        loginPending = false;
        startRequest(listener, false, params);
    }

    public void startRequest(OnProtoMessagerListener<RESULT, STATUS> listener, boolean takePriority, PARAM... params) {
        // A second call while a request is pending gets BUSY and sends nothing; the pending request keeps its
        // listener and params.
        if (requestInFlight) {
            if (listener != null) {
                listener.onError(ProtoError.BUSY);
            }
            return;
        }
        // Cleared so the new request's outcome reaches its listener.
        this.canceled = false;
        this.listener = listener;
        this.highPriority = takePriority;
        this.params = params;
        // Cleared again on timeout, on a response, when sendRequest fails, or when the login wait
        // ends without a send.
        requestInFlight = true;

        dispatch(takePriority);
    }

    private void dispatch(boolean takePriority){
        ConnectorService connService = ConnectorService.getDefault();
        LoginManager loginManager = CFContext.getLoginManager();

        uuid = connService.getAuthorizeSession().getUuid();

        // The request goes out without waiting when the proxy is connected, when the caller takes
        // priority, or when loginPending is set. Otherwise sending is deferred until a login
        // completes.
        if (connService.isProxySuccess() || takePriority || loginPending) {
            transmit();
        } else {
            waitForLogin(loginManager);
        }
    }

    protected String getUuid() {
        return uuid;
    }

    protected String getAccountId() {
        return CFContext.getLoginManager().getUinString();
    }

    /**
     * ResponseHandler.match returns this value, so unless a subclass overrides it, the handler
     * claims no message by command.
     */
    protected boolean matches(int cmd, int subcmd, int flags) {
        return false;
    }

    private void transmit() {
        int flag = highPriority ? 1 : 4;
        Request request = buildRequest(params);
        int cmd = request.command;
        int subcmd = request.subcmd;
        // This local shadows the params field; from here on it holds the encoded payload bytes.
        byte[] params = request.payload;
        byte[] reserved = request.reserved;
        byte[] extra = request.extra;

        // Example: the default of -1 fails the check and gives 20000 ms; a value of 5000 is used
        // as is.
        int timeout = timeoutMillis > 0 ? timeoutMillis : 20 * 1000;
        int ret = NetworkEngine.shareEngine().sendRequest(flag, cmd, subcmd, params, reserved, extra, responseHandler, timeout);
        // A return of -1 means no handler callback will follow. The flag is cleared here so the
        // next startRequest is not rejected as BUSY.
        if (ret == -1) {
            requestInFlight = false;
            deliverError(ProtoError.SEND_ERROR, null);
        }
    }

    /**
     * The listener is removed on the first proxy event, so each wait triggers at most one
     * transmit. A logout or a proxy event without a uuid ends the wait with SEND_ERROR, and no
     * proxy event within the timeout (offline, or the login fails) ends it with TIMEOUT.
     */
    private void waitForLogin(LoginManager loginManager) {
        final LoginMonitor monitor = loginManager.createMonitor();
        // Posted on the main looper below. If it runs before any login event, it stops listening
        // and reports TIMEOUT.
        final Runnable waitTimeout = new Runnable() {
            @Override
            public void run() {
                monitor.unregister();
                requestInFlight = false;
                deliverError(ProtoError.TIMEOUT, null);
            }
        };
        monitor.register(new LoginMonitor.LoginAndConnectListener() {

            @Override
            public void onSSOEvent(String openId) {
            }

            @Override
            public void onLogoutEvent() {
                endWait(null);
            }

            @Override
            public void onProxyEvent(String imei, String uuid, String proxyBody) {
                if (uuid == null) {
                    endWait(new IllegalStateException("QTX Associated, but the uuid is null"));
                    return;
                }
                // The timeout is cancelled before sending so it cannot report TIMEOUT while the
                // request is in flight. requestInFlight stays set for the response handler to
                // clear.
                MainLooper.getInstance().removeCallbacks(waitTimeout);
                monitor.unregister();
                ProtoMessager.this.uuid = uuid;
                ProtoMessager.this.proxyInfo = proxyBody;

                transmit();
            }

            private void endWait(Exception exception) {
                MainLooper.getInstance().removeCallbacks(waitTimeout);
                monitor.unregister();
                requestInFlight = false;
                deliverError(ProtoError.SEND_ERROR, exception);
            }
        });
        // Posted after the listener is registered, so the timeout also covers the ensureLogin call
        // below.
        MainLooper.getInstance().postDelayed(waitTimeout, timeoutMillis > 0 ? timeoutMillis : 20 * 1000);
        logger.verbose("request login");
        // The resulting proxy or logout event arrives through the monitor registered above.
        ConnectorService.getDefault().ensureLogin();
    }

    /**
     * With a null listener the result is dropped.
     */
    private void deliverResult(STATUS status, RESULT result) {
        if (listener != null) {
            listener.onResult(status, result);
        }
    }

    /**
     * Attaches the exception, or null when there is none, before handing the error on.
     */
    private void deliverError(ProtoError error, Exception exception) {
        error.setException(exception);
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Both callbacks clear requestInFlight first, so timeouts, canceled requests and decode
     * failures all free the messager for the next startRequest.
     */
    private class ResponseHandler implements MessageHandler {

        @Override
        public void onTimeout(Request request) {
            requestInFlight = false;
            if (canceled) {
                logger.verbose("Ignore canceled request timeout: cmd=" + request.command + " subcmd=" + request.subcmd + " request=" + ((params != null && params.length > 0) ? params[0] : ""));
            } else {
                logger.warn("Timeout: request cmd=" + request.command + " subcmd=" + request.subcmd +
                        " request=" + ((params != null && params.length > 0) ? params[0] : ""));

                deliverError(ProtoError.TIMEOUT, null);
            }
        }

        @Override
        public void onMessage(Request request, Message msg) {
            requestInFlight = false;
            if (canceled) {
                logger.verbose("Ignore canceled request response: cmd=" + request.command + " subcmd=" + request.subcmd + " request=" + ((params != null && params.length > 0) ? params[0] : ""));
            } else {
                try {
                    // getStatus is read after decode returns, so the status the subclass sets
                    // while decoding is the one delivered. An IOException maps to IO_ERROR and an
                    // IllegalStateException maps to FORMAT_ERROR.
                    RESULT result = decode(msg.payload);
                    if (result == null) {
                        deliverResult(getStatus(), null);
                    } else {
                        deliverResult(getStatus(), result);
                    }
                } catch (IOException e) {
                    logger.warn("Transmission error: request" +
                            " cmd=" + request.command + " subcmd=" + request.subcmd +
                            " request=" + ((params != null && params.length > 0) ? params[0] : "") +
                            " exception: " + e);

                    deliverError(ProtoError.IO_ERROR, e);
                } catch (IllegalStateException e) {
                    logger.warn("Server error[bad pb format]: request" + " cmd=" + request.command + " subcmd=" + request.subcmd +
                            " request=" + ((params != null && params.length > 0) ? params[0] : "") +
                            " exception: " + e);

                    deliverError(ProtoError.FORMAT_ERROR, e);
                }
            }
        }

        @Override
        public boolean match(int cmd, int subcmd, int flags) {
            return matches(cmd, subcmd, flags);
        }
    }
}

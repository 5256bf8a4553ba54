/*
 * Drives the account's connection to the proxy server through a three-stage state machine: init,
 * then ticket_success, then proxy_success. In init, a background task queries proxy hosts (falling
 * back to a cached list), points NetworkEngine channels 3 and 4 at them, and then either reuses a
 * valid ticket or exchanges one through QQAuthorizer or WxAuthorizer. In ticket_success it
 * connects channel 4; onChannelConnected sends the proxy login, and the login listener records the
 * outcome. Each blocking step waits on its own LockObject until a listener callback wakes it, so
 * these steps must run off the main thread. Login requests are keyed by timestamp ids in taskIds,
 * with one active taskId; a failure drops older ids and retries the newest remaining one or posts
 * "proxy_fail_event", while success clears them all and broadcasts.
 */
package com.tencent.qt.sns.login.loginservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.qq.taf.jce.HexUtil;
import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.loginservice.authorize.Authorizer;
import com.tencent.qt.sns.login.loginservice.authorize.QQAuthorizer;
import com.tencent.qt.sns.login.loginservice.authorize.WxAuthorizer;
import com.tencent.qt.sns.login.loginservice.sso.QQSSOService;
import com.tencent.qt.sns.login.loginservice.sso.SSOService;
import com.tencent.qt.sns.login.loginservice.ticket.MCFTicket;
import com.tencent.qt.sns.login.token.TokenManager;
import com.tencent.qt.sns.network.ProtocolSender;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.LockObject;
import com.tencent.qt.sns.zone.protocol.AccountGroupManager;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.tgp.cache.Pool;
import com.tencent.wegame.common.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接代理服务的流程控制类 负责做的事情是：
 *
 * 1、监听网络状态的变化，在网络恢复的时候重连proxy
 *
 * 2、提供方法给外部，安全的登录代理，一般是这样的方法更容易用，在用户登录以后，调用ensureLogin()，保证在网络不稳定的情况下登录代理成功
 *
 */
public class ConnectorService implements NetworkEngine.onChannelConnectedListener, NetworkHelper.NetworkInductor {

    /**
     * Shared key from ProtocolSender; resetNetworkState installs it on channels 2 and 3 whenever
     * the session is reset.
     */
    public static final byte[] encryptKey = ProtocolSender.keyBytes;
    /**
     * Lazily created by getInstance and held for the life of the process.
     */
    private static ConnectorService instance = null;
    /**
     * Current stage. ensureProxy tasks and the proxy login callback move it forward; channel loss,
     * network loss, logout and some failures move it back.
     */
    private ConnectorState state = ConnectorState.init;
    private QQSSOService ssoService;
    /**
     * queryHosts blocks on this lock, and hostsQueryListener wakes it on both result and error.
     */
    private LockObject hostsLock = new LockObject();
    private HostsQuerier hostsQuerier;
    /**
     * Cleared before each query and set true only when the querier returns a non-empty list.
     */
    private boolean hostsReady;
    private WxAuthorizer wxAuthorizer;
    private QQAuthorizer qqAuthorizer;
    /**
     * Hosts used by the init step: the last non-empty query result, or the cached list when a
     * fresh query fails.
     */
    private List<NetworkAddress> hostList;

    private HostsQuerier.OnQueryResultListener hostsQueryListener = new HostsQuerier.OnQueryResultListener() {
        @Override
        public void onResult(ArrayList<NetworkAddress> hosts) {
            TLog.v("Login.LoginService", "HostsQuerier onQueryResult hostsize = " + hosts.size());

            // A non-empty result also goes into the Pool under "login_ip_list", so a later chain
            // can fall back to it if its own query fails.
            if (hosts.size() > 0) {
                hostList = hosts;
                hostsReady = true;
                Pool.Factory.getPool().put("login_ip_list", hosts);
            } else {
                TLog.e("Login.LoginService", "HostQuerier return host list is null");
                hostsReady = false;
            }
            // Waking on every outcome lets queryHosts return at once instead of sitting out its
            // full timeout.
            hostsLock.wakeUp();
        }

        @Override
        public void onError(int errorCode) {
            TLog.e("Login.LoginService", "HostsQuerier onError , errorcode=" + errorCode);
            hostsReady = false;
            hostsLock.wakeUp();
        }
    };
    /**
     * exchangeTicket blocks on this lock until authorizeListener reports a ticket or an error.
     */
    private LockObject authorizeLock = new LockObject();
    private boolean authorizeSuccess;
    private MCFTicket authTicket;
    /**
     * Shared by both authorizers. It stores the outcome in authorizeSuccess and authTicket before
     * waking exchangeTicket, which reads them right after.
     */
    private Authorizer.OnAuthorizeListener authorizeListener = new Authorizer.OnAuthorizeListener() {

        @Override
        public void onTicket(MCFTicket ticket) {
            TLog.e("Login.LoginService", "Authorizer onAuthorizeSuccess");
            authorizeSession.setTicketValid(true);
            authorizeSuccess = true;
            authTicket = ticket;
            authorizeLock.wakeUp();
        }

        @Override
        public void onAuthStatus(Authorizer.AuthStatus error) {
            TLog.e("Login.LoginService", "Authorizer onAuthorizeError error=" + error);
            authorizeSession.setTicketValid(false);
            authorizeSuccess = false;
            authTicket = null;
            // Only a non-QQ session with ERROR_WX_EXPIRE gets the re-login dialog; every other
            // error just makes the exchange return false.
            if (!authorizeSession.isQQAccount() && error == Authorizer.AuthStatus.ERROR_WX_EXPIRE) {
                showLoginErrorDialog();
            }
            authorizeLock.wakeUp();
        }
    };

    /**
     * loginProxy blocks on this lock, and both login and logout results wake it.
     */
    private LockObject proxyLock = new LockObject();
    private ProxyAuthorizer proxyAuthorizer;
    private boolean proxyReady;
    private ProxyAuthorizer.ServiceProxyLoginListener proxyLoginListener = new ProxyAuthorizer.ServiceProxyLoginListener() {
        @Override
        public void onLoginResult(int result, String errMsg) {

            TLog.e("Login.LoginService", "ProxyAuthorizer onLoginResult result=" + result + ",errMsg = " + errMsg);

            // Success counts only if the chain is still at ticket_success. If, for example, logout
            // reset state to init while the login was in flight, proxyReady stays false and
            // loginProxy reports failure.
            if (result == 0) {
                if (state != ConnectorState.ticket_success) {
                    proxyReady = false;
                    proxyLock.wakeUp();
                    return;
                }
                // Installs the session key on channel 4, marks the proxy connected and starts
                // hello traffic through the ProxyHelper set by the ticket_success task.
                NetworkEngine.shareEngine().setEncryptKey(4, authorizeSession.getTgpKey());
                state = ConnectorState.proxy_success;
                NetworkEngine.shareEngine().startHello();
                proxyReady = true;
            } else if (result == 1) {
                proxyReady = false;
                if (authorizeSession.isQQAccount()) {
                    authorizeSession.clearProxyTicket();
                    resetNetworkState();
                    NetworkEngine.shareEngine().onLogin(authorizeSession.getUin());
                    state = ConnectorState.init;
                    tryLogin();
                } else {
                    showLoginErrorDialog();
                }
            } else if (result == 2) {
                proxyReady = false;
                if (authorizeSession.isQQAccount()) {
                    authorizeSession.clearProxyTicket();
                    resetNetworkState();
                    NetworkEngine.shareEngine().onLogin(authorizeSession.getUin());
                    state = ConnectorState.init;
                    tryLogin();
                } else {
                    showLoginErrorDialog();
                }
            } else if (result == 3) {
                proxyReady = false;
                try {
                    String message = TextUtils.isEmpty(errMsg) ? "你被踢掉了" : errMsg;
                    final LoginEvent.KickOutEvent event = new LoginEvent.KickOutEvent(message);
                    TLog.v("Login.LoginService", event.message);
                    NotificationCenter.getInstance().post(event);
                } catch (Exception e) {
                    TLog.i("Login.LoginService", "", e);
                }
            } else if (result == 4) {
                proxyReady = false;
                if (authorizeSession.isQQAccount()) {
                    authorizeSession.clearProxyTicket();
                    resetNetworkState();
                    NetworkEngine.shareEngine().onLogin(authorizeSession.getUin());
                    state = ConnectorState.init;
                    tryLogin();
                } else {
                    showLoginErrorDialog();
                }
            }
            // Wakes loginProxy for every code. Codes not matched above leave proxyReady at the
            // false value loginProxy set, so they count as failure.
            proxyLock.wakeUp();
        }

        @Override
        public void onLogoutResult(int result, String errMsg) {
            TLog.e("Login.LoginService", "ProxyAuthorizer onLogoutResult result=" + result + ",errMsg = " + errMsg);
            // Logout results only release a waiting loginProxy and change no state.
            proxyLock.wakeUp();
        }
    };
    private Context context;
    /**
     * Id of the chain now in progress; 0 means none, and ensureProxy then accepts any id.
     */
    private long taskId;
    /**
     * Ids of every request not yet resolved, appended in arrival order. All reads and writes lock
     * on the list itself.
     */
    private final List<Long> taskIds = new ArrayList<Long>();
    /**
     * True while a password-free SSO login is in flight, so ensureHasSSO does not start a second
     * one.
     */
    private boolean ssoRefreshing = false;
    private AuthorizeSession authorizeSession;
    private Dialog loginErrorDialog;

    /**
     * Registers for network changes and channel connection events, so those callbacks can advance
     * the chain with no outside call.
     */
    private ConnectorService(Context context) {
        this.context = context;
        this.authorizeSession = CFApplication.getCurrentAuthorizeSession(CFApplication.getInstance());
        NetworkHelper.sharedHelper().addNetworkInductor(this);
        NetworkEngine.shareEngine().setOnChannelConnectedListener(this);
    }

    /**
     * Synchronized so that concurrent first callers share one QQSSOService.
     */
    public synchronized QQSSOService getQQSSOService() {
        if (ssoService == null) {
            ssoService = new QQSSOService(context);
        }
        return ssoService;
    }

    public synchronized AuthorizeSession getAuthorizeSession() {
        return authorizeSession;
    }

    /**
     * 可否快速登录
     */
    public boolean canQuickLogin() {
        // A QQ session can log in quickly only when the SSO service does not require a password
        // for its uin, and failing that check logs the whole session out as a side effect. Any
        // other session needs a non-empty platform open id.
        boolean canSSo = true;
        if (authorizeSession.isQQAccount()) {
            String acount = authorizeSession.getUin() + "";
            if (TextUtils.isEmpty(acount)) {
                canSSo = false;
            } else {
                canSSo = !getQQSSOService().isNeedLoginWithPasswd(acount);
            }
            if (!canSSo) {
                logout();
            }
        } else {
            if (TextUtils.isEmpty(authorizeSession.getPlatOpenId())) {
                canSSo = false;
            }
            TLog.i("Login.LoginService", "can quicklogin:" + canSSo + ", openid:" + authorizeSession.getPlatOpenId() + ", qqsession:" + authorizeSession.isQQAccount());
        }

        return canSSo;
    }

    /**
     * 是否已经连接上代理服务器
     */
    public boolean isProxySuccess() {
        return state == ConnectorState.proxy_success;
    }


    /**
     * 确保连接上代理服务器
     */
    public void ensureLogin() {
        // Starts a login when the session has no uuid yet, or when the proxy is not connected and
        // the network is available. An already connected session with a uuid is left alone.
        if (TextUtils.isEmpty(authorizeSession.getUuid())
                || (!isProxySuccess() && NetWorkHelper.isNetworkAvailable(CFApplication.getInstance()))) {
            TLog.i("Login.LoginService", "ensure login");
            tryLogin();
        }
    }

    /**
     * 用应用的Context获取单例
     */
    public static ConnectorService getDefault() {
        return getInstance(CFApplication.getInstance());
    }

    /**
     * 单例
     */
    @Deprecated
    public synchronized static ConnectorService getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectorService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Drops every pending request id, so no failure handler has a newer request to retry.
        synchronized (taskIds) {
            taskIds.clear();
        }
        ProxyAuthorizer authorizer = getProxyAuthorizer();
        // The proxy logout is built from the session's ids before authorizeSession.logout clears
        // them.
        authorizer.init(authorizeSession.getUuid(), authorizeSession.getTgpToken(), authorizeSession.getPlatOpenId());
        authorizer.logout();
        getQQSSOService().logout();
        authorizeSession.logout();
        // Returning to init means the next login starts again from the host query.
        state = ConnectorState.init;
        resetNetworkState();
        ssoRefreshing = false;
        TokenManager.getInstance().clearTokenCache();
        AccountGroupManager.getInstance().reset();
        // Local broadcast that lets in-app receivers react to the logout.
        Intent intent = new Intent("com.tencent.sns.login.log_out");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        TLog.i("Login.LoginService", "logout, after reset state:" + state);
    }

    /**
     * 重置网络状态
     */
    private void resetNetworkState() {
        // Logs the engine out, restores the shared key on channels 2 and 3 and points channel 2 at
        // ProtocolSender's proxy addresses.
        NetworkEngine.shareEngine().onLogout();
        NetworkEngine.shareEngine().setEncryptKey(2, encryptKey);
        NetworkEngine.shareEngine().setEncryptKey(3, encryptKey);

        List<NetworkAddress> proxies = ProtocolSender.getProxyAddresses();
        // Both arrays are sized to the list; split fills them in parallel, so hosts[i] pairs with
        // ports[i].
        String[] hosts = new String[proxies.size()];
        int[] ports = new int[proxies.size()];
        NetworkAddress.split(proxies, hosts, ports);
        NetworkEngine.shareEngine().setHosts(2, hosts, ports);
    }

    /**
     * 查询代理服务器的IP， 为了避免阻塞，可以放到工作线程进行调用
     *
     * @return 查询是否成功
     */
    public boolean queryHosts() {
        // Cleared first, so a timeout with no callback reports failure instead of a stale success.
        hostsReady = false;

        // Query key: the uin for QQ sessions, otherwise the uuid, falling back to the uin when the
        // uuid is empty.
        String qt_info = authorizeSession.isQQAccount() ? authorizeSession.getUin()
                + "" : authorizeSession.getUuid();
        if (TextUtils.isEmpty(qt_info)) {
            qt_info = authorizeSession.getUin() + "";
        }
        getHostsQuerier().startQuery(qt_info);
        // Returns when the listener wakes the lock or the wait runs out, whichever comes first.
        hostsLock.waitForTimeout(20000L);
        return hostsReady;
    }

    private HostsQuerier getHostsQuerier() {
        if (hostsQuerier == null) {
            hostsQuerier = new HostsQuerier();
            // The listener is attached once, when the querier is created.
            hostsQuerier.setListener(hostsQueryListener);
        }
        return hostsQuerier;
    }

    private synchronized WxAuthorizer getWxAuthorizer() {
        if (wxAuthorizer == null) {
            wxAuthorizer = new WxAuthorizer();
            wxAuthorizer.setOnAuthorizeListener(authorizeListener);
        }
        return wxAuthorizer;
    }

    private synchronized QQAuthorizer getQQAuthorizer() {
        if (qqAuthorizer == null) {
            qqAuthorizer = new QQAuthorizer();
            qqAuthorizer.setOnAuthorizeListener(authorizeListener);
        }
        return qqAuthorizer;
    }

    /**
     * 向授权服务器发起登录验证，请求票据，同步等待结果，需要放在工作线程
     */
    public boolean exchangeTicket() {
        Authorizer authorizer;
        // The account type picks the authorizer; both share authorizeListener, so the result lands
        // in the same fields.
        if (authorizeSession.getAccountType() == AccountType.AccountType_QQ.getValue()) {
            authorizer = getQQAuthorizer();
        } else {
            authorizer = getWxAuthorizer();
        }
        if (authorizer != null) {
            // Reset before the request, so an earlier success cannot leak through if this wait
            // times out.
            authorizeSuccess = false;
            TLog.i("Login.LoginService", "开始发起换票请求, " + authorizer);
            authorizer.authorize(authorizer.getAccountId(), authorizeSession.getSig(), authorizeSession.getSigKey());
        }
        authorizeLock.waitForTimeout(20000L);
        return authorizeSuccess;
    }

    /**
     * 登录代理服务器, 同步调用，需要放在工作线程
     *
     * @return 用票据登陆代理结果
     */
    public boolean loginProxy() {
        // Connecting channel 4 does not log in by itself. onChannelConnected sends the login, and
        // proxyLoginListener sets proxyReady and wakes the lock.
        proxyReady = false;
        NetworkEngine.shareEngine().connectChannel(4);
        proxyLock.waitForTimeout(20000L);
        return proxyReady;
    }

    private ProxyAuthorizer getProxyAuthorizer() {
        if (proxyAuthorizer == null) {
            proxyAuthorizer = new ProxyAuthorizer();
            proxyAuthorizer.setListener(proxyLoginListener);
        }

        return proxyAuthorizer;
    }

    @Override
    public void onChannelConnected(int channel) {
        TLog.i("Login.LoginService", "onChannelConnected type=" + channel);
        // Only channel 4 triggers the proxy login. Account type 0 is sent for QQ sessions and 1
        // otherwise, then the session key is installed and a login is sent with the uuid, token
        // and open id.
        if (channel == 4) {
            TLog.i("Login.LoginService", "connect to tgp proxy success, reset key to:" + HexUtil.a(authorizeSession.getTgpKey()));
            NetworkEngine.shareEngine().setAccountType(authorizeSession.isQQAccount() ? 0 : 1);
            TLog.i("Login.LoginService", "setAccountType:" + authorizeSession.isQQAccount());
            NetworkEngine.shareEngine().setEncryptKey(4, authorizeSession.getTgpKey());
            ProxyAuthorizer authorizer = getProxyAuthorizer();
            authorizer.init(authorizeSession.getUuid(), authorizeSession.getTgpToken(), authorizeSession.getPlatOpenId());
            authorizer.login();
        }
    }

    @Override
    public void onChannelDisConnected(int channel) {
        TLog.e("Login.LoginService", "onChannelDisConnected type=" + channel + ", state:" + state);
        // A channel 4 drop while connected falls back to ticket_success, so the next reconnect
        // reuses the ticket and skips host query and exchange.
        if (channel == 4 && state == ConnectorState.proxy_success) {
            state = ConnectorState.ticket_success;
        }
    }

    @Override
    public void onNetworkChanged(NetworkHelper.NetworkStatus status) {
        TLog.i("Login.LoginService", "onNetworkChanged status=" + status);
        // Once reachable, init needs SSO before a chain can start, ticket_success goes straight to
        // proxy login, and proxy_success needs nothing. Losing the network demotes proxy_success.
        if (status != NetworkHelper.NetworkStatus.NetworkNotReachable) {
            if (state == ConnectorState.init) {
                boolean hasSSO = ensureHasSSO();
                if (hasSSO) {
                    // The current time serves as the task id, so later requests get larger ids and
                    // the failure handlers can drop every id up to the failed one.
                    ensureProxy(System.currentTimeMillis());
                }
            } else if (state == ConnectorState.ticket_success) {
                ensureProxy(System.currentTimeMillis());
            }
        } else {
            if (state == ConnectorState.proxy_success) {
                state = ConnectorState.ticket_success;
            }
        }
    }

    public ConnectorState getState() {
        return state;
    }

    /**
     * 记录task，并按当前状态推进连接代理的流程；已有task在进行时直接返回
     *
     * @param connectTaskId task的id
     */
    private void ensureProxy(final long connectTaskId) {
        TLog.i("Login.LoginService", "ensureProxy taskId=" + connectTaskId + ",currentTaskId = " + taskId + " , state = " + state);
        synchronized (taskIds) {
            if (!taskIds.contains(connectTaskId)) {
                taskIds.add(connectTaskId);
            }
        }
        // Only one chain runs at a time, and a request made while another is running is just
        // recorded. Example: a chain starts with id 1000 and tryLogin adds 1500, which returns
        // here. If chain 1000 fails, the handler removes 1000 and restarts with 1500; on success,
        // notifyProxySuccess clears both.
        if (taskId != 0 && taskId != connectTaskId) {
            TLog.w("Login.LoginService", "return, task " + taskId + " is on going");
            return;
        }

        NetworkEngine.shareEngine().onLogin(authorizeSession.getUin());

        taskId = connectTaskId;
        // A connected state whose login is no longer valid restarts from init to fetch a fresh
        // ticket.
        if (!authorizeSession.isLoginValid() && state == ConnectorState.proxy_success) {
            state = ConnectorState.init;
            TLog.w("Login.LoginService", "ticket not valid, reset state");
        }
        switch (state) {
            /**
             * 刚刚有网络，或者刚刚有SSO，连接
             */
            case init:
                // Host query and ticket exchange both block, so this step runs as a task on
                // ThreadManager's queue. Each successful branch calls ensureProxy again with the
                // same id to run the next stage.
                ThreadManager.executeInSerialQueue(new Runnable() {
                    @Override
                    public void run() {
                        TLog.i("Login.LoginService", "begin:拉取代理Ip列表, taskId:" + taskId);
                        List<NetworkAddress> backupList = null;
                        try {
                            // List cached by an earlier successful query. An error reading it is
                            // logged and treated as no cache.
                            backupList = (List<NetworkAddress>) Pool.Factory.getPool().get("login_ip_list");
                        } catch (Exception e) {
                            TLog.i("Login.LoginService", "", e);
                        }
                        boolean hasBackupHosts = CollectionUtils.isNotEmpty(backupList);
                        if (hasBackupHosts) {
                            TLog.i("Login.LoginService", "缓存Ip列表", backupList);
                        }
                        // A fresh query is always tried; the cache is used only when the query
                        // fails.
                        boolean result = queryHosts();
                        TLog.i("Login.LoginService", "拉取代理Ip列表 result = " + result + ", taskId:" + taskId);
                        if (!result) {
                            if (!hasBackupHosts) {
                                TLog.e("Login.LoginService", "拉取代理Ip列表失败，并且没有缓存Ip列表，流程结束");
                                onHostsUnavailable();
                                return;
                            } else {
                                TLog.i("Login.LoginService", "拉取代理Ip列表失败，但是有缓存Ip列表，流程继续");
                                hostList = backupList;
                            }
                        }

                        String[] hosts = new String[hostList.size()];
                        int[] ports = new int[hostList.size()];
                        NetworkAddress.split(hostList, hosts, ports);

                        // A non-empty "proxy_host" property replaces the whole list with that
                        // single host on port 443.
                        String proxyHost = AppConfig.getProperties().getProperty("proxy_host");
                        TLog.d("Login.LoginService", "debug proxy ip:" + proxyHost);
                        if (!TextUtils.isEmpty(proxyHost)) {
                            hosts = new String[]{proxyHost};
                            ports = new int[]{443};
                        }

                        // Channels 3 and 4 get the same host list.
                        NetworkEngine.shareEngine().setHosts(3, hosts, ports);
                        NetworkEngine.shareEngine().setHosts(4, hosts, ports);
                        TLog.i("Login.LoginService", "begin:换票, taskId:" + taskId);

                        // A valid login skips the exchange. Otherwise an exchange needs a
                        // signature, or a session that isWeChatAccount reports as such; with
                        // neither, the chain fails.
                        if (authorizeSession.isLoginValid()) {
                            TLog.i("Login.LoginService", "票据是正常的，并且没有过期" + authorizeSession.getTicket()
                                    + ", taskId:" + taskId);
                            state = ConnectorState.ticket_success;
                            ensureProxy(connectTaskId);
                        } else if (authorizeSession.getSig() != null || authorizeSession.isWeChatAccount()) {
                            boolean result2 = exchangeTicket();
                            if (result2) {
                                // An exchange reported as successful but with no ticket still
                                // counts as failure.
                                if (authTicket != null) {
                                    TLog.i("Login.LoginService", "换票成功," + authTicket + ", taskId:" + taskId);
                                    authorizeSession.setProxyTicket(authTicket);
                                    state = ConnectorState.ticket_success;
                                    ensureProxy(connectTaskId);
                                } else {
                                    TLog.e("Login.LoginService", "换票成功，但是ticketResult为空, taskId:" + taskId);
                                    onTicketExchangeFailed();
                                }
                            } else {
                                TLog.e("Login.LoginService", "换票失败，流程结束, taskId:" + taskId);
                                onTicketExchangeFailed();
                            }
                        } else {
                            TLog.e("Login.LoginService",
                                    "居然没有票据，估计是之前退出登录过了。流程结束, taskId:" + taskId);
                            onTicketExchangeFailed();
                        }
                    }
                });
                break;
            /**
             * 代理刚刚连接上服务器，或者刚刚的登陆代理命令失败，登陆代理服务器
             */
            case ticket_success:
                ThreadManager.executeInSerialQueue(new Runnable() {

                    @Override
                    public void run() {
                        ProxyHelper proxyHelper = new ProxyHelper();
                        // The hello helper must be in place before connecting, because a
                        // successful login result starts hello traffic.
                        NetworkEngine.shareEngine().setHelloHelper(proxyHelper);
                        TLog.i("Login.LoginService", "begin:登录代理, taskId:" + taskId);

                        boolean result = loginProxy();
                        if (!result) {
                            TLog.e("Login.LoginService", "代理登录失败, taskId:" + taskId);
                            handleProxyFail();
                        } else {
                            TLog.i("Login.LoginService", "登录成功, taskId:" + taskId);
                            state = ConnectorState.proxy_success;
                            // The repeated call lands in the proxy_success case and sends out the
                            // success notifications.
                            ensureProxy(connectTaskId);
                        }
                    }
                });
                break;
            /**
             * 代理流程成功，通知监听的人
             */
            case proxy_success:
                notifyProxySuccess();
                break;
            default:
                break;
        }
    }

    private void onHostsUnavailable() {
        // Drops the failed id and every id at or below it, then clears the active id. The most
        // recently added remaining request is retried; if none is left, "proxy_fail_event" is
        // posted.
        final long currentTaskId = taskId;
        synchronized (taskIds) {
            List<Long> taskIds2Del = new ArrayList<Long>();
            for (Long tid : taskIds) {
                if (tid <= currentTaskId) {
                    taskIds2Del.add(tid);
                }
            }
            taskIds.removeAll(taskIds2Del);
            taskId = 0;

            if (taskIds.size() > 0) {
                Long tid = taskIds.get(taskIds.size() - 1);
                ensureProxy(tid);
            } else {
                NotificationCenter.getInstance().postNotification("proxy_fail_event", null);
            }
        }
    }

    /**
     * 统一在此通知失败事件
     */
    private void onTicketExchangeFailed() {
        // Same cleanup and retry rule as onHostsUnavailable, applied after a failed or impossible
        // ticket exchange.
        final long currentTaskId = taskId;
        synchronized (taskIds) {
            List<Long> taskIds2Del = new ArrayList<Long>();
            for (Long tid : taskIds) {
                if (tid <= currentTaskId) {
                    taskIds2Del.add(tid);
                }
            }
            taskIds.removeAll(taskIds2Del);
            taskId = 0;

            if (taskIds.size() > 0) {
                Long tid = taskIds.get(taskIds.size() - 1);
                ensureProxy(tid);
            } else {
                NotificationCenter.getInstance().postNotification("proxy_fail_event", null);
            }
        }
    }

    /**
     * 统一通知登陆失败事件
     */
    private void handleProxyFail() {
        final long currentTaskId = taskId;
        synchronized (taskIds) {
            // QQ sessions keep newer requests and retry the latest one. Any other session is reset
            // to init, every pending request is dropped and the failure is posted without a retry.
            if (authorizeSession.isQQAccount()) {

                List<Long> taskIds2Del = new ArrayList<Long>();
                for (Long tid : taskIds) {
                    if (tid <= currentTaskId) {
                        taskIds2Del.add(tid);
                    }
                }
                taskIds.removeAll(taskIds2Del);
                taskId = 0;
                TLog.w("Login.LoginService", "handleProxyFail : taskIds size:" + taskIds.size());
                if (taskIds.size() > 0) {
                    Long tid = taskIds.get(taskIds.size() - 1);
                    ensureProxy(tid);
                } else {
                    NotificationCenter.getInstance().postNotification("proxy_fail_event", null);
                }
            } else {
                state = ConnectorState.init;
                taskIds.clear();
                taskId = 0;
                NotificationCenter.getInstance().postNotification("proxy_fail_event", null);
            }
        }
    }


    /**
     * 统一通知，代理准备好的事件
     */
    private void notifyProxySuccess() {
        TLog.i("Login.LoginService", "send ProxySuccessEvent");
        synchronized (taskIds) {
            // Success resolves every pending request at once, so all ids are cleared before the
            // event and the local broadcast go out.
            taskId = 0;
            taskIds.clear();
            NotificationCenter.getInstance().post(new LoginEvent.ProxySuccessEvent());
            Intent intent = new Intent("com.tencent.sns.login.proxy_connected");
            // Extras carry the uin, uuid and open id for receivers of the connected broadcast.
            intent.putExtra("loginmanger_key_account", authorizeSession.getUin() + "");
            intent.putExtra("loginmanger_key_uuid", authorizeSession.getUuid());
            intent.putExtra("loginmanger_key_openid", authorizeSession.getPlatOpenId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 尝试登录
     */
    public void tryLogin() {
        // Starts a chain only when SSO is available now. Otherwise ensureHasSSO may have begun a
        // password-free refresh whose onSuccess starts the chain itself.
        boolean hasSSO = ensureHasSSO();
        TLog.i("Login.LoginService", "hasSSO:" + hasSSO);
        if (hasSSO) {
            ensureProxy(System.currentTimeMillis());
        }
    }

    /**
     * 获取SSO
     */
    private boolean ensureHasSSO() {
        boolean canSSo = false;
        // Returns true only when a signature exists or the session isWeChatAccount. In every other
        // branch it returns false, even when a refresh has just been started.
        if (authorizeSession.getSig() != null || authorizeSession.isWeChatAccount()) {
            TLog.i("Login.LoginService", "ensureHasSSO can sso");
            canSSo = true;
        } else if (ssoRefreshing) {
            TLog.w("Login.LoginService", "ensureHasSSO isSSORefreshing:" + ssoRefreshing + ", threadid:"
                    + Thread.currentThread().getId());
        } else {
            // 尝试刷新sso
            QQSSOService service = ConnectorService.getDefault()
                    .getQQSSOService();
            String uin = authorizeSession.getUin() + "";
            boolean isNeedLoginWithPassword = service.isNeedLoginWithPasswd(uin);
            TLog.i("Login.LoginService", "isNeedLoginWithPassword:" + isNeedLoginWithPassword);
            // When the SSO service needs a password, nothing is started and login stays stalled
            // until the user signs in again.
            if (!isNeedLoginWithPassword) {
                ssoRefreshing = true;
                service.loginWithoutPassword(uin, new SSOService.SSOServiceListener() {
                    @Override
                    public void onFailure(int ret, String errMsg) {
                        TLog.e("Login.LoginService", "loginWithoutPassword onError, ret:"
                                + ret + ", errMsg:" + errMsg);
                        ssoRefreshing = false;
                        // Only ret 0x0F posts a KickOutEvent; any other failure just clears the
                        // refresh flag.
                        if (ret == 0x0F) {
                            NotificationCenter.getInstance().post(
                                    new LoginEvent.KickOutEvent("票据异常，可能是修改过密码，请重新登录"));
                        }
                    }

                    @Override
                    public void onSuccess(long account, byte[] accesstoken) {
                        TLog.e("Login.LoginService", "loginWithoutPassword onSuccess, uin:" + account);
                        ssoRefreshing = false;
                        // A refreshed signature starts a new chain with its own timestamp id.
                        ensureProxy(System.currentTimeMillis());
                    }
                });
            }

        }

        return canSSo;
    }


    /**
     * Stages in the order the chain advances through them.
     */
    public enum ConnectorState {
        /**
         * 新状态，未登录状态
         */
        init,
        /**
         * 连接代理的票据已经获取
         */
        ticket_success,
        /**
         * 已经登录上代理服务器
         */
        proxy_success
    }

    /**
     * Runs on the UI thread and shows at most one dialog at a time. If there is no running top
     * activity, nothing is shown.
     */
    private void showLoginErrorDialog() {
        MainLooper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TLog.i("Login.LoginService", "show login errorHint");
                if (loginErrorDialog == null || !loginErrorDialog.isShowing()) {
                    final Activity activity = ((CFApplication) BaseApp.getInstance()).getTopActivity();
                    if (activity == null || activity.isFinishing()) {
                        TLog.e("Login.LoginService", "top activity is not running");
                        return;
                    }
                    loginErrorDialog = UIUtil.showNoticeDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                TLog.i("Login.LoginService", "user choose logout");
                                ConnectorService.this.logout();
                                // The confirm button logs out and restarts the app through
                                // LaunchActivity.
                                LaunchActivity.restartForLogout(activity);
                            }
                        }
                    }, "登录异常", "信息拉取失败，请重新登录", null, "重新登录");

                    if (loginErrorDialog != null) {
                        // Touching outside does not dismiss the dialog, so the user must use its
                        // button.
                        loginErrorDialog.setCanceledOnTouchOutside(false);
                    }
                } else {
                    TLog.i("Login.LoginService", "showing, dissmiss");
                }
            }
        });
    }
}

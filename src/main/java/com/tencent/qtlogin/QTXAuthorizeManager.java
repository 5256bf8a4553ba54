/*
 * Manages the association between this client and a QTX proxy through the shared NetworkEngine.
 * The resulting uuid and openid are kept in an IdentityStore and the proxy list in a ProxyStore.
 * initialize must run first, then prepareAssociation restores stored state, bindWtUser logs the
 * engine in with the account and ticket, and requestAssociate connects to the proxies.
 * HelloVerifyHelper drives the handshake, and its ST result is posted to the handler and resolved
 * in onConnectResult. Shared flags such as associating, bound, sendingLogout and cancelled decide
 * which paths proceed.
 */
package com.tencent.qtlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.stat.StatUtil;
import com.tencent.qt.base.net.BroadcastHandler;
import com.tencent.qt.base.net.HelloHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.net.VerifyHelper;
import com.tencent.qtlogin.log.LogHelper;

import java.io.IOException;
import java.util.List;

import oicq.wlogin_sdk.request.Ticket;

/**
 * QTX会话管理器：负责与QTX代理服务器建立关联，维护本地保存的身份信息和代理地址列表，
 * 并跟踪与QTX之间的网络连接状态。
 */
public class QTXAuthorizeManager {
	static final LogHelper.Logger logger = new LogHelper.Logger("CFLogin", "QTXAuthorizeManager");
	
	/**
	 * Added to the engine in bindWtUser and removed in clearWtBound.
	 */
	public BroadcastHandler broadcastHandler = new QTXBroadcastHandler(this);
	
	/**
	 * 2000, passed as the timeout argument of sendRequest for the logout packet.
	 */
	private static final int LOGOUT_TIME_OUT = 2 * 1000;

	private Context context;
	private Looper looper;
	/**
	 * Built from the constructor's looper in initialize; every post method runs its work through
	 * it.
	 */
	private Handler handler;
	private ProxyStore proxyStore;
	private IdentityStore identityStore;

	private HelloVerifyHelper helper;
	private LogoutSender logoutSender;

	// 进行登录的QQ号码
	private long uin;
	/**
	 * Kept from bindWtUser; the helper reads its fields to build the ST request.
	 */
	private Ticket ticket;

	private StatusListener statusListener;
	/**
	 * True from requestAssociate until success, failure, kick-off, network loss or
	 * clearAssociation ends the attempt; while it is set, a new requestAssociate fails with
	 * BUSY_NOW.
	 */
	boolean associating;
	private AssociateCallback associateCallback;
	private boolean associated;
	private String uuid;
	private String openid;
	private boolean initialized;
	/**
	 * True between bindWtUser and clearWtBound; reconnects and network rechecks act only while it
	 * is set.
	 */
	private boolean bound;
	private boolean stInProgress;
	private boolean networkAvailable;
	private boolean sendingLogout;
	/**
	 * Reset at each logout send and raised when clearWtBound unbinds during one, so finishLogout
	 * does not unbind a second time.
	 */
	private boolean logoutBroken;
	private List<ProxyHost> proxyHosts;
	/**
	 * Raised by clearAssociation and onKickedOff and reset by requestAssociate; a late ST result
	 * seen while it is set is torn down instead of accepted.
	 */
	boolean cancelled;
	QTXProtocol.Config protocolConfig;
	
	public QTXAuthorizeManager(Context context, Looper looper) {
		this.context = context;
		this.looper = looper;
	}

	/**
	 * Must run before prepareAssociation, requestAssociate or any post method, because they use
	 * the handler and stores created here.
	 */
	public void initialize() {
		handler = new Handler(looper);
		protocolConfig = ProxyRegistry.getInstance().getProtocol().getConfig();
		identityStore = new IdentityStore(context);
		proxyStore = new ProxyStore(context);
		proxyStore.init();
	}

	/**
	 * 读取本地保存的身份信息和代理地址列表。<br/>
	 * 之后调用方可以通过 {@link #isAssociated()} 方法来查询是否已经关联。<br/>
	 */
	public void prepareAssociation() {
		// 读取本地身份信息和代理信息
		identityStore.load();
		proxyStore.load();
		
		// An identity counts only if stored proxies exist too. With an identity but an empty proxy
		// list, the identity is cleared and associated ends false.
		associated = identityStore.hasIdentity();
		if (associated) {
			uuid = identityStore.getUuid();
			openid = identityStore.getOpenid();
		}
		
		proxyHosts = proxyStore.getProxyHosts();
		if (!ProxyRegistry.isEmpty(proxyHosts)) {
			StatUtil.reportEvent("Proxy_GetIP");
		}
		else if(associated){
			logger.warn("has qtx identity, but there is not proxys host");
			clearIdentity();
		}
	}

	/**
	 * 当前客户端是否已与QTX关联(associate)。
	 * 
	 * @return 是否已关联。
	 */
	public boolean isAssociated() {
		return this.associated;
	}

	public String getUuid() {
		return uuid;
	}

	public String getOpenid() {
		return openid;
	}

	/**
	 * 绑定WT登录用户：初始化网络组件、清除之前的绑定，并以当前账号和票据登录网络引擎。
	 */
	public void bindWtUser(String account, Ticket ticket) {
		logger.info("bindWtUser, account=" + account);
		
		// account must be a decimal number, or Long.parseLong throws NumberFormatException.
		uin = Long.parseLong(account);
		this.ticket = ticket;
		
		ensureInitialized();
		// Any previous binding is removed first, so the broadcast handler is not added twice and
		// the engine sees onLogout before the new onLogin.
		clearWtBound();
		
		// 绑定网络引擎
		long uin = this.uin;
		NetworkEngine.shareEngine().addBroadcastHandler(broadcastHandler);
		NetworkEngine.shareEngine().onLogin(uin, ticket.c, ticket.b);
		bound = true;
	}

	private void ensureInitialized() {
		// Runs once; clearAssociation touches the network only after this has happened.
		if (!initialized) {
			initialized = true;
			QTXProtocol protocol = ProxyRegistry.getInstance().getProtocol();
			QTXProtocol.StPacketBuilder helloBuilder = protocol.getStBuilder();
			QTXProtocol.HelloPacketBuilder verifyBuilder = protocol.getHelloBuilder();
			helper = new HelloVerifyHelper(helloBuilder, verifyBuilder);
			setupNetworkHelpers();
			logoutSender = new LogoutSender(protocol.getLogoutBuilder());
		}
	}
	
	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * 使用当前的代理地址列表重新连接QTX。
	 */
	public void resumeBound() {
		logger.info("resumeBound, account=" + uin);
		
		proxyStore.refreshInBackground();
		
		connectWithProxies(proxyStore.getProxyHosts());
	}
	

	
	/**
	 * 请求与QTX建立关联。此操作为异步操作，结果通过回调函数告知。<br>
	 * 正在关联或正在发送登出消息时，直接以 {@link QTXAuthError#BUSY_NOW} 失败。<br>
	 */
	public void requestAssociate(AssociateCallback callback) {
		if (associating || sendingLogout) {
			logger.warn("ignore requestAssociate, busy: isAssociating=" + associating);
			if(callback != null){
				callback.onAssociateFailed(QTXAuthError.BUSY_NOW);
			}
			return;
		}
		
		// cancelled is reset so the coming ST result is accepted. The callback is kept until
		// notifyAssociateSuccess or notifyAssociateFailure consumes it.
		cancelled = false;
		associating = true;
		associateCallback = callback;
		
		List<ProxyHost> proxyHosts = proxyStore.getProxyHosts();
		// With stored proxies the connect starts at once and the refresh follows. With none,
		// connecting waits on a proxy query that is handed this manager.
		if (!ProxyRegistry.isEmpty(proxyHosts)) {
			logger.info("user local proxy host list");
			StatUtil.reportEvent("Proxy_GetIP");
			connectWithProxies(proxyHosts);
			proxyStore.refreshInBackground();
		} 
		else {
			logger.info("start query proxy host list");
			proxyStore.queryProxyHosts(new ProxyQueryCallback(this));
		}
		
	}
	
	private void setProxyHosts(List<ProxyHost> proxyHosts) {
		// Parallel arrays sized to the list; the proxies become host group 0, while group 1 holds
		// the fixed address from setupNetworkHelpers.
		String[] hosts = new String[proxyHosts.size()];
		int[] ports = new int[proxyHosts.size()];
		
		fillHostArrays(proxyHosts, hosts, ports);
		NetworkEngine.shareEngine().setHosts(0, hosts, ports);
	}
	
	/**
	 * 清除目前的关联信息：有网络时发送登出消息，否则直接解除绑定。下次登录时需要重新申请关联。
	 */
	public void clearAssociation() {
		logger.info("clearAssociation: isAssociated=" + associated);
		// Set first so that an ST result still in flight is discarded by onConnectResult, which
		// then logs out or unbinds on its own.
		cancelled = true;
		
		if (associating) {
			logger.info("QTX is Associating, when receiver clear request");
			associating = false;
		}
		
		if (initialized) {
			// With a network, a logout packet is sent and unbinding waits for finishLogout.
			// Without one, the engine is unbound at once. The identity is cleared in both cases.
			if (networkAvailable) { //有网络的情况 
				sendLogoutMessage();
			} else { // 无网络的情况
				clearWtBound();
			}
		}
		
		clearIdentity();
	}

	private void sendLogoutMessage() {
		// A call made during a send is ignored, so at most one logout is outstanding.
		if (sendingLogout) {
			logger.info("Ignore sendLogoutMessage request, mIsSendingLogout=" + sendingLogout);
		} else {
			sendingLogout = true;
			logger.info("start send logout message");
			logoutBroken = false;
			logoutSender.sendLogoutRequest();
		}
	}

	private void connectWithProxies(List<ProxyHost> proxyHosts) {
		setProxyHosts(proxyHosts);
		logger.info("start connect to QTX");
		NetworkEngine.shareEngine().connect();
	}

	private void setupNetworkHelpers() {
		NetworkEngine.shareEngine().setHelloHelper(helper);
		NetworkEngine.shareEngine().setVerifyHelper(helper);

		// Registered as host group 1 on port 8000, separate from the proxy group 0.
		String qtxAddress = "login-directory.example";
		NetworkEngine.shareEngine().setHosts(1, new String[] { qtxAddress }, new int[] { 8000 });
	}

	// 将代理地址列表拆分为主机名数组和端口数组
	private void fillHostArrays(List<ProxyHost> proxyHosts, String[] hosts, int[] ports) {
		for (int i = 0; i < proxyHosts.size(); i++) {
			ProxyHost host = proxyHosts.get(i);
			hosts[i] = host.host;
			ports[i] = host.port;
		}
	}
	
	/**
	 * Acts as both the hello and the verify helper for the engine. Hello packets come from the
	 * HelloPacketBuilder held in verifyBuilder, and ST packets from the StPacketBuilder held in
	 * helloBuilder.
	 */
	private class HelloVerifyHelper implements HelloHelper, VerifyHelper {

		private QTXProtocol.StPacketBuilder helloBuilder;

		private QTXProtocol.HelloPacketBuilder verifyBuilder;

		public HelloVerifyHelper(QTXProtocol.StPacketBuilder builder, QTXProtocol.HelloPacketBuilder builder2) {
			helloBuilder = builder;
			verifyBuilder = builder2;
		}

		@Override
		public Request getHello() {
			QTXProtocol.Packet packet = verifyBuilder.buildHello(uin);
			return Request.createEncryptRequest(packet.serviceId, packet.cmdId, packet.data,
					packet.dataKey, packet.encryptKey);
		}

		@Override
		public boolean isHelloOK(Message response) {
			boolean result;
			try {
				// An IOException counts as a failed hello instead of propagating.
				result = verifyBuilder.isHelloOk(response.payload);
			} catch (IOException e) {
				logger.error("Error occurs when say hello to QTX: " + e);
				result = false;
			}
			return result;
		}

		@Override
		public Request getSTRequest(boolean mode) {
			logger.info("in getSTRequest: withlogin=" + mode + ", mUin=" + uin);
			// Stays set until onSTReponse clears it.
			stInProgress = true;
			
			String strQQ = String.valueOf(uin);
			QTXProtocol.Packet packet = helloBuilder.buildStRequest(strQQ, ticket.b, mode);
			return Request.createEncryptRequest(packet.serviceId, packet.cmdId, packet.data, packet.dataKey, packet.encryptKey);
		}

		@Override
		public int getHelloInterval() {
			// 0 is handed to the engine as the hello interval.
			return 0;
		}

		@Override
		public int getConnectType() {
			return NetworkEngine.VERIFY_CHANNEL;
		}
		

		@Override
		public int onSTReponse(Message response) {
			logger.info("in onSTReponse");
			
			// Returns 1 for an empty payload or a parse failure, otherwise the parsed status. The
			// parsed result is posted to the handler rather than handled here.
			int result = 1;
			if (response.payload == null
					|| response.payload.length == 0) {
				logger.error("onSTReponse: null result");
				postAssociateError(QTXAuthError.UNKNOW_ERROR);
				stInProgress = false;
				return result;
			}
			
			try {
				QTXProtocol.STResult stResp = helloBuilder.parseStResponse(response.payload);
				result = stResp.status;
				postConnectResult(stResp);
			} catch (IOException e) {
				logger.error("parse st response error: " + e);
				postAssociateError(QTXAuthError.UNKNOW_ERROR);
			}
			
			// Cleared on every path so postNetworkRecheck can act again.
			stInProgress = false;
			return result;
		}
	}

	class LogoutSender {
		QTXProtocol.LogoutPacketBuilder messageBuilder;

		public LogoutSender(QTXProtocol.LogoutPacketBuilder builder) {
			messageBuilder = builder;
		}

		public void sendLogoutRequest() {
			QTXProtocol.Packet packet = messageBuilder.buildLogout(uin);

			int serviceId = packet.serviceId;
			int cmdId = packet.cmdId;
			byte[] enKey = packet.encryptKey;
			byte[] data = packet.data;
			byte[] keyForData = packet.dataKey;

			int reqID = NetworkEngine.shareEngine().sendRequest(
					0, serviceId, cmdId, data,
					keyForData, enKey, responseHandler, LOGOUT_TIME_OUT);
			// A return of -1 ends the logout at once through the failure path.
			if (reqID == -1) {// 请求发送失败
				onLogoutSendFailed();
			}
		}

		private MessageHandler responseHandler = new LogoutResponseHandler(this);

		/**
		 * Success and failure end the same way: the busy flag drops and finishLogout decides
		 * whether to unbind.
		 */
		final void onLogoutResponse(boolean success) {
			sendingLogout = false;
			logger.info("logout message response: result=" + success);
			finishLogout();
		}

		final void onLogoutSendFailed() {
			sendingLogout = false;
			finishLogout();
		}

	}

	/**
	 * Fails only a pending attempt that is not yet associated, consuming its callback with
	 * NETWORK_UNAVAILABLE.
	 */
	final void onNetworkUnavailable(){
		if (associating && !isAssociated()) {
			associating = false;
			notifyAssociateFailure(QTXAuthError.NETWORK_UNAVAILABLE);
		}
	}
	
	private void postNetworkState(final boolean available) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onNetworkStatus(available);
			}
		});
	}

	/**
	 * The listener hears every change; a loss also ends a pending, not yet associated attempt with
	 * NETWORK_UNAVAILABLE.
	 */
	private void onNetworkStatus(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
		
		if (statusListener != null) {
			if (networkAvailable) {
				statusListener.onNetworkAvailable();
			} else {
				statusListener.onNetworkLost();
			}
		}
		
		if (!networkAvailable && associating && !isAssociated()) {
			associating = false;
			notifyAssociateFailure(QTXAuthError.NETWORK_UNAVAILABLE);
		}
	}

	private void postAssociateError(final QTXAuthError error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onAssociateFailed(error);
			}
		});
	}
	
	private void onAssociateSuccess(String uuid, String openid) {
		
		// A successful ST reply shows the network works, so networkAvailable is set.
		networkAvailable = true;
		logoutBroken = true;
		
		// Only a pending requestAssociate saves the identity and calls the callback; a success
		// from a reconnect just reports onNetworkAvailable.
		if(associating){
			associating = false;
			saveIdentity(uuid, openid);
			notifyAssociateSuccess(uuid, openid);
		}
		else if (statusListener != null) {
			statusListener.onNetworkAvailable();
		}
	}

	private void saveIdentity(String uuid, String openid) {
		associated = true;
		this.uuid = uuid;
		this.openid = openid;
		// Persisted at once so that prepareAssociation can restore it later.
		identityStore.setIdentity(uuid, openid);
		identityStore.save();
	}
	
	private void clearIdentity() {
		associated = false;
		uuid = null;
		openid = null;

		// Storage is rewritten only when it holds an identity.
		if(identityStore.hasIdentity()){
			identityStore.clear();
			identityStore.save();
		}
	}

	private void postConnectResult(final QTXProtocol.STResult response) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				onConnectResult(response);
			}

		});
	}

	private void onConnectResult(QTXProtocol.STResult response) {
		logger.info("QTX Connect Result: status=" + response.status + ", message=" + response.message);
		
		// After clearAssociation or a kick-off, an accepted session (status 0) is closed with a
		// logout, any other result just unbinds, and no callback is made.
		if(cancelled){
			logger.info("QTX connect being canceled");
			if (response.status == 0) {
				sendLogoutMessage();
			} else {
				clearWtBound();
			}
			
			clearIdentity();
			return;
		}

		// Example: status 0 with a non-empty uuid and openid associates, and status 0 missing
		// either fails with UNKNOW_ERROR. Status 1 or 2 gives INVALID_STKEY, and any other status,
		// such as 7, gives UNKNOW_ERROR.
		switch (response.status) {
		case 0:
			if (TextUtils.isEmpty(response.uuid) || TextUtils.isEmpty(response.openid)) {
				logger.error("Server returned success, but uuid or openid is null: uuid=" + response.uuid);
				onAssociateFailed(QTXAuthError.UNKNOW_ERROR);
			} else {
				StatUtil.reportEvent("Connect_Proxy_Success");
				onAssociateSuccess(response.uuid, response.openid);
			}
			break;
		case 1:
		case 2:
			onAssociateFailed(QTXAuthError.INVALID_STKEY);
			break;
		default:
			onAssociateFailed(QTXAuthError.UNKNOW_ERROR);
			break;
		}
	}
	
	private void onAssociateFailed(QTXAuthError error){
		networkAvailable = false;
		
		// The callback hears the failure only when an attempt was pending and not already
		// associated.
		if (associating && !isAssociated()) {
			notifyAssociateFailure(error);
		}
		
		associating = false;
		
		// An invalid ST key also drops the stored identity and reports onStKeyInvalid.
		if (error == QTXAuthError.INVALID_STKEY) {
			clearIdentity();
			
			if (statusListener != null && !associating) {
				statusListener.onStKeyInvalid();
			}
		}
	}
	
	private void notifyAssociateSuccess(String uuid, String openid) {
		// The callback is cleared after its first result, so any later result does not reach it.
		if (associateCallback != null) {
			associateCallback.onAssociateSuccess(uuid, openid);
			associateCallback = null;
		}
	}

	private void notifyAssociateFailure(QTXAuthError retCode) {
		if (associateCallback != null) {
			associateCallback.onAssociateFailed(retCode);
			associateCallback = null;
		}
	}
	
	final void postReconnect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				startReconnect();
			}
		});
	}
	
	private void startReconnect() {
		// Reconnects only while bound and not logging out, using the store's current list.
		if (bound && !sendingLogout) {
			connectWithProxies(proxyStore.getProxyHosts());
		}
	}
	
	final void onKickedOff() {
		// A pending attempt fails with INVALID_STKEY and is marked cancelled, so a late ST result
		// is torn down.
		if (associating) {
			logger.info("QTX is Associating, when kicked off");
			associating = false;
			cancelled = true;
			notifyAssociateFailure(QTXAuthError.INVALID_STKEY);
		}
		
		networkAvailable = false;
		
		clearWtBound();
		clearIdentity();
		
		if (statusListener != null) {
			statusListener.onKickedOff();
		}
	}
	
	final void postNetworkRecheck() {
		handler.post(new Runnable(){

			@Override
			public void run() {
				// Skipped while an ST exchange runs or the network is already up; otherwise a
				// bound manager reconnects through resumeBound.
				if (stInProgress) {
					logger.warn("ST in progress, omit network recheck");
					return;
				}
				
				if (networkAvailable) {
					logger.warn("network is already available, omit network recheck");
					return;
				}
				
				if (bound) {
					resumeBound();
				}
			}
			
		});
	}
	
	private void clearWtBound() {
		// Unbinding an unbound manager does nothing.
		if (!bound) {
			logger.info("ignore clearWtBound, its unbind");
			return;
		}
		
		logger.info("clear Wt bound");
		
		// Unbinding during a logout send marks the logout broken, so its later response does not
		// unbind again.
		if (sendingLogout) {
			logger.warn("clear is unfinished, force stop it.");
			logoutBroken = true;
		}
		
		NetworkEngine.shareEngine().removeBroadcastHandler(broadcastHandler);
		NetworkEngine.shareEngine().onLogout();
		bound = false;
	}
	
	private void finishLogout(){
		if (logoutBroken) {
			logger.warn("logout message is already broken");
		} else {
			clearWtBound();
		}
	}

	public interface AssociateCallback {
		/**
		 * 关联成功
		 */
		void onAssociateSuccess(String uuid, String openid);

		/**
		 * 关联失败
		 */
		void onAssociateFailed(QTXAuthError error);
	}

	public enum QTXAuthError{
		INVALID_STKEY,
		QUERY_PROXY_ERROR,
		BUSY_NOW,
		TIME_OUT,
		NETWORK_UNAVAILABLE,
		UNKNOW_ERROR,
	}

	/**
	 * QTX连接状态变更的监听器
	 */
	public static interface StatusListener {
		void onKickedOff();

		void onStKeyInvalid();

		void onNetworkLost();
		
		void onNetworkAvailable();
	}
}

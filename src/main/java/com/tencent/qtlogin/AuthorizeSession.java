/*
 * Represents one caller's authorization exchange with the QT login service. Outbound requests such
 * as requestAuthorize, commitAccountInfo or commitImageValue record a SessionOperation and forward
 * to the SessionManager. Package-private notify methods carry the results back to the registered
 * AuthorizeListener. A single connected flag gates both directions: once disconnect clears it,
 * outbound calls only report onDisconnected to the listener, and inbound notifications become
 * onSessionDisconnected calls on the manager.
 */
package com.tencent.qtlogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.qtlogin.log.LogHelper;

/**
 *
 * 用户和QT登录服务之间的一次授权过程。
 * 调用方通过本类向QT登录服务申请登录许可票据，登录状态变更通过注册本会话的
 * 监听器{@link AuthorizeListener}来通知。
 *
 */
public class AuthorizeSession {
	
	private static final LogHelper.Logger logger = new LogHelper.Logger("CFLogin", "AuthorizeSession").setEnabled(true);
	
	private SessionManager manager;
	
	private LoginManager sessionHandler;
	
	private final long sessionId; 
	
	private Context context;
	
	/**
	 * May stay null; every notify method and notifySenderDisconnected check for null first, so
	 * results arriving with no listener are dropped.
	 */
	private AuthorizeListener listener;
	
	/**
	 * Set only by commitAccountInfo, before the manager has answered; read by getAccount and the
	 * log lines.
	 */
	private String account;
	
	/**
	 * Starts true in the constructor and is cleared only by disconnect; nothing sets it back, so a
	 * disconnected session stays unusable.
	 */
	private boolean connected;
	
	/**
	 * The last outbound request. It begins as NONE, so a notification arriving before any request
	 * reports NONE to the listener.
	 */
	private SessionOperation operation = SessionOperation.NONE;
	
	/**
	 * This and lastWtError are recorded by notifyWtAuthError before the connected check, so they
	 * keep the latest failure even after disconnect.
	 */
	private WtAuthOperation lastWtOperation;
	
	private WtAuthError lastWtError;
	
	AuthorizeSession(Context context, SessionManager manager){
		this.context = context;
		// The identity hash becomes the id returned by getSessionId.
		this.sessionId = this.hashCode();
		this.manager = manager;
		this.connected = true;
	}
	
	public SessionOperation getOperation() {
		return operation;
	}
	
	/**
	 * 设置本会话的监听器
	 * @param l 需要设置的监听器
	 */
	public void setListener(AuthorizeListener l){
		listener = l;
	}
	
	/**
	 * 查询会话是否已连接。
	 * @return 是否连接。
	 */
	public boolean isConnected(){
		return connected;
	}
	
	public LoginManager getSessionHandler(){
		// Created on the first call and reused afterwards; the LoginManager is given this session.
		if(sessionHandler == null){
			sessionHandler = new LoginManager(context, this);
		}
		return sessionHandler;
	}
	
	/**
	 * 获取会话的唯一ID。
	 * @return 会话的唯一ID。
	 */
	public long getSessionId(){
		return sessionId;
	}
	
	/**
	 * 向QT登陆服务申请登录权限。本操作是异步的。
	 * 申请登陆权限的结果会通过本会话注册的监听器的 {@link AuthorizeListener#onWtAuthSuccess(WtAccountInfo, WtAuthResult, SessionOperation)} 或者 {@link AuthorizeListener#onWtAuthError(WtAuthError, SessionOperation)} 方法来通知。
	 */
	public void requestAuthorize() {
		logger.info("requestAuthorize: isConnected=" + connected);
		// Every request method follows this pattern. While connected, the operation is recorded
		// before delegating, so any callback the manager triggers already sees it. When
		// disconnected, only the listener hears onDisconnected and the manager is not called.
		if(connected){
			operation = SessionOperation.REQUEST_AUTH;
			manager.requestAuthorize(this);
		}
		else{
			notifySenderDisconnected();
		}
	}
	
	/**
	 * 取消正在进行的授权申请。会话未连接时不做任何操作。
	 */
	public void cancelAuthorizeRequest(){
		logger.info("cancelAuthorizeRequest: isConnected=" + connected);
		// Unlike the other requests, a disconnected session does nothing here, not even
		// onDisconnected.
		if(connected){
			operation = SessionOperation.CANCEL;
			manager.cancelAuthorizeRequest(this);
		}
	}
	
	/**
	 * 断开会话，并通知监听方和接管方会话已不可用。接管方在得知
	 * 会话断开后应该丢弃会话。
	 */
	public void disconnect() {
		logger.info("disconnect: isConnected=" + connected);
		// The guard makes disconnect one-shot: a second call finds connected false and notifies
		// nobody. The listener is told first, then the manager.
		if(connected){
			connected = false;
			notifySenderDisconnected();
			notifyReceiverDisconnected();
		}
	}
	
	/**
	 * 将qq号码和密码提交QT登录服务器，结果通过本会话的监听器通知。
	 * 
	 * @param account qq号码
	 * @param passwordMd5 密码的md5值
	 */
	public void commitAccountInfo(String account, String passwordMd5) {
		logger.info("commitAccountInfo: isConnected=" + connected + ", account=" + account);
		if(connected){
			operation = SessionOperation.COMMIT_ACCOUNT;
			// Stored before delegating, so getAccount returns the last submitted account whatever
			// the outcome.
			this.account = account;
			manager.commitAccountInfo(this, account, passwordMd5);
		}
		else{
			notifySenderDisconnected();
		}
	}
	
	/**
	 * 将用户输入的图片验证码提交QT登陆服务器验证，结果通过本会话的监听器通知。
	 * @param imageCodeValeu 待验证的图片验证码
	 */
	public void commitImageValue(String imageCodeValeu) {
		logger.info("commitImageValue: isConnected=" + connected + ", account=" + account);
		if(connected){
			operation = SessionOperation.COMMIT_IMAGE;
			manager.commitImageValue(this, imageCodeValeu);
		}
		else{
			notifySenderDisconnected();
		}
	}
	
	/**
	 * 通知QT登录服务刷新验证码图片。<br>
	 * 刷新后的验证码图片通过
	 * <code>{@link com.tencent.qtlogin.AuthorizeListener#onVerifyImageCode(Bitmap, boolean)}</code>
	 * 通知。
	 */
	public void refreshImageCode(){
		logger.info("refreshImageCode: isConnected=" + connected + ", account=" + account);
		if(connected){
			operation = SessionOperation.REFRESH_IMAGE;
			manager.refreshImageCode(this);
		}
		else{
			notifySenderDisconnected();
		}
	}
	
	public void requestQuickAuth() {
		logger.info("requestQuickAuth: isConnected=" + connected);
		if(connected){
			operation = SessionOperation.REQUEST_QUICK_AUTH;
			manager.requestQuickAuth(this);
		}
		else{
			notifySenderDisconnected();
		}
	}
	
	/**
	 * 提交快速授权返回的结果意图。
	 * @param it 快速授权返回的意图
	 */
	public void commitQuickAuthResultIntent(Intent it) {
		logger.info("commitQuickAuthResultIntent: isConnected=" + connected);
		if(connected){
			operation = SessionOperation.COMMIT_INTENT;
			manager.commitQuickAuthResultIntent(this, it);
		}
		else{
			notifySenderDisconnected();
		}
	}
	
	void notifyAuthStarted(boolean needPasswd){
		logger.info("notifyAuthStarted: isConnected=" + connected + ", needPasswd=" + needPasswd);
		// Every notify method follows this pattern. When connected, the call is forwarded to the
		// listener if one is set. When disconnected, the disconnect is reported back to the
		// manager instead, so a manager still sending results is told again that the session is
		// gone.
		if(connected){
			if(listener != null){
				listener.onAuthStarted(needPasswd);
			}
		}
		else{
			notifyReceiverDisconnected();
		}
	}
	
	void notifyWtAuthSuccess(WtAccountInfo info, WtAuthResult result){
		// info must be non-null, since the log line reads info.account.
		logger.info("notifyWtAuthSuccess: isConnected=" + connected + ", account=" + info.account);
		if(connected){
			if(listener != null){
				// The listener receives this session's own last operation, not a value from the
				// manager.
				listener.onWtAuthSuccess(info, result, operation);
			}
		}
		else{
			notifyReceiverDisconnected();
		}
	}

	
	void notifyWtAuthError(WtAuthError error, WtAuthOperation op){
		// error must be non-null because its name() is logged.
		logger.info("notifyWtAuthError: isConnected=" + connected + ", error=" + error.name());
		lastWtError = error;
		lastWtOperation = op;
		if(connected){
			if(listener != null){
				// The listener sees the session operation; the WtAuthOperation argument only ends
				// up in lastWtOperation.
				listener.onWtAuthError(error, operation);
			}
		}
		else{
			notifyReceiverDisconnected();
		}
	}
	
	void notifyVerifyImageCode(Bitmap image, boolean allowInputForCode){
		logger.info("notifyVerifyImageCode: isConnected=" + connected + ", account=" + account);
		if(connected){
			if(listener != null){
				listener.onVerifyImageCode(image, allowInputForCode);
			}
		}
		else{
			notifyReceiverDisconnected();
		}
	}
	
	void notifyQuickAuthRequestIntent(Intent it) {
		logger.info("notifyQuickAuthRequestIntent: isConnected=" + connected);
		if(connected){
			if(listener != null){
				listener.onQuickAuthRequestIntent(it);
			}
		}
		else{
			notifyReceiverDisconnected();
		}
	}
	
	void notifyQTXAuthSuccess(String uuid, String openid) {
		logger.info("notifyQTXAuthSuccess: isConnected=" + connected + ", uuid=" + uuid + ", openid=" + openid);
		if(connected){
			if(listener != null){
				listener.onQTXAuthSuccess(uuid, openid);
			}
		}
		else{
			notifyReceiverDisconnected();
		}
	}
	
	void notifyQTXAuthFailed(QTXAuthorizeManager.QTXAuthError error){
		logger.info("notifyQTXAuthFailed: isConnected=" + connected);
		if(connected){
			if(listener != null){
				listener.onQTXAuthFailed(error);
			}
		}
		else{
			notifyReceiverDisconnected();
		}
	}
	
	private void notifyReceiverDisconnected(){
		logger.error("notifyReceiverDisConnected");
		manager.onSessionDisconnected(this);
	}
	
	private void notifySenderDisconnected(){
		logger.warn("notifySenderDisconnected");
		if(listener != null){
			listener.onDisconnected();
		}
	}

	public String getAccount() {
		return this.account;
	}
	
	/**
	 * The values stored in operation; NONE is the state before any request.
	 */
	public enum SessionOperation{
		REQUEST_AUTH, 
		REQUEST_QUICK_AUTH, 
		COMMIT_ACCOUNT, 
		COMMIT_IMAGE, 
		COMMIT_INTENT, 
		REFRESH_IMAGE, 
		CANCEL, 
		NONE;
	}
}

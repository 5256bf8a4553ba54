/*
 * Tracks the signed-in user through three stages fed by login events: a wt sign-in, an identity
 * (uuid and identity) from the connection, and a full profile read from the local cache and then
 * the network. Each stage sets its fields and notifies every observer. Logout clears the stages
 * from profile back to wt and notifies again with nulls. Observers may add or remove themselves
 * inside callbacks because changes made while notifying are queued and applied afterwards. init
 * must run before any event, since it sets the login manager, registers the listener and creates
 * the identity cache.
 */
package com.tencent.qtcf.userprofile;

import android.content.Context;

import com.tencent.common.beacon.BeaconHelper;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.activity.login.RegisterAction;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginmanager.LoginManager;
import com.tencent.qt.sns.login.loginmanager.LoginMonitor;
import com.tencent.qt.sns.login.loginmanager.QTXIdentityCache;
import com.tencent.qt.sns.login.loginmanager.WtUserInfo;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.loginservice.sso.WtLicense;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class UserProfileManager implements UserProfileObservable {
	protected final static ALog.ALogger logger = new ALog.ALogger("CFUserProfile", "UserProfileManager");

	private Context context;
	private LoginManager loginManager;
	private boolean wtSetup;
	private WtUserProfile wtProfile;
	private String account;
	
	/**
	 * Set by setupQTXIdentity. It gates profile loading and decides which branch requestUpdate
	 * takes.
	 */
	private boolean qtxIdentityPrepared;
	private String qtxUuid;
	private String qtxIdentity;
	
	/**
	 * True once a User record has filled qtxProfile; only clearAllProfile resets it.
	 */
	private boolean qtxProfilePrepared;
	private QTXUserProfile qtxProfile;
	
	private QTXIdentityCache identityCache;
	/**
	 * Limits the local-cache read to one per identity; it is reset for a new identity and on
	 * logout.
	 */
	private boolean localProfileRead;
	
	private List<UserProfileObserver> observers = new LinkedList<UserProfileObserver>();
	/**
	 * Changes queued while notifying: true means add and false means remove. Because this is a map
	 * the last request per observer wins, so an add followed by a remove leaves the observer out.
	 */
	private Map<UserProfileObserver, Boolean> pendingObservers = new HashMap<UserProfileObserver, Boolean>();
	
	/**
	 * True only while a notify loop runs; add and remove then queue their change instead of
	 * altering the list being iterated.
	 */
	private boolean notifying;
	/**
	 * True while a network profile request is open, so further requests are dropped until a final
	 * state or a timeout arrives.
	 */
	private boolean profileRequesting;
	
	private AppAccountInit appAccountInit;
	
	public UserProfileManager(Context context) {
		this.context = context;
	}
	
	public void init() {
		loginManager = CFContext.getLoginManager();
		registerLoginListener();
		
		identityCache = new QTXIdentityCache(context);
	}

	public boolean isQtxProfilePrepared() {
		return qtxProfilePrepared;
	}
	
	private void readLocalQTXProfile(String uuid) {
		if (localProfileRead) {
			logger.warn("already read local qtx profile, ignore");
			return;
		}
		localProfileRead = true;
		
		logger.info("readLocalQTXProfile: uuid=" + uuid);
		User u = DataCenter.getInstance().getUser(uuid, 
				null, 
				DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
		// A cached user without a name counts as absent, which leaves the network request to fill
		// the profile.
		if (u != null && u.name != null) {
			setupQTXUserProfile(u);
		}
	}
	
	public String getAccount() {
		return account;
	}
	
	public String getQtxIdentity() {
		return qtxIdentity;
	}
	
	public boolean isQtxFirstLogin() {
		return qtxProfile != null && qtxProfile.isFirstLogin();
	}
	
	public String getWtAccount() {
		return wtProfile == null ? null : wtProfile.getAccount();
	}
	
	public WtLicense getWtLicense() {
		return wtProfile == null ? null : wtProfile.getLicense();
	}
	
	/**
	 * While observers are being notified, the change is deferred until the iteration ends.
	 * 
	 * @param observer
	 */
	@Override
	public void addObserver(UserProfileObserver observer) {
		if (notifying) {
			logger.warn("iterating observer when receivered add");
			pendingObservers.put(observer, true);
		} else {
			observers.add(observer);
		}
	}
	@Override
	public void removeObserver(UserProfileObserver observer) {
		if (notifying) {
			logger.warn("iterating observer when receivered remove");
			pendingObservers.put(observer, false);
		} else {
			observers.remove(observer);
		}
	}
	
	@Override
	public UserProfile getUserProfile() {
		// A new wrapper is built on each call, but it holds the same wtProfile and qtxProfile
		// objects that this manager keeps updating.
		UserProfile profile = new UserProfile();
		
		profile.account = account;
		
		profile.wtProfile = wtProfile;
		
		profile.qtxProfile = qtxProfile;
		
		return profile;
	}
	
	@Override
	public void requestUpdate() {
		logger.info("request update: isQTXIdentityPrepared=" + qtxIdentityPrepared  
				+ ", isQTXProfilePrepared=" + qtxProfilePrepared);
		
		// Without an identity, this asks the connector to log in so that onProxyEvent arrives
		// later. With an identity but no profile, it reads the cache and then the network. When
		// both are ready it does nothing.
		if (!qtxIdentityPrepared) {
			ConnectorService.getDefault().ensureLogin();
		} else if (!qtxProfilePrepared) {
			readLocalQTXProfile(qtxUuid);
			retrieveQTXProfile(qtxUuid);
		}
	}
	
	public QTXIdentityAssurer createIdentityAssurer() {
		return new QTXIdentityAssurer(this);
	}
	
	private void registerLoginListener() {
		loginManager.createMonitor().register(new LoginMonitor.LoginAndConnectListener() {
			@Override
			public void onSSOEvent(String account) {
				logger.info("onWtAssociated: user wt authorized, account=" + account);
				setupWtProfile(account);
			}
			
			@Override
			public void onProxyEvent(String account, String uuid, String identity) {
				logger.info("onQTXAssociated: user qtx connected, account=" + account + ", uuid=" + uuid);
				handleQTXIdentity(account, uuid, identity);
				// For a new identity, handleQTXIdentity has already started the request, so this
				// call is dropped if that request is still open. For a repeated identity, this is
				// the only call and it refreshes the profile.
				retrieveQTXProfile(uuid);
			}
			
			@Override
			public void onLogoutEvent() {
				AuthorizeSession.getInstance().logout();
				clearAllProfile();
			}
		});
	}
	
	private void setupWtProfile(String account)
	{
		logger.info("setupWtProfile: account=" + account);
		
		wtSetup = true;
		
		wtProfile = new WtUserProfile();
		this.account = account;
		wtProfile.license = loginManager.getLicense();
		WtUserInfo info = loginManager.getUserInfo();
		// Without user info the license is still kept and wtProfile.account stays null;
		// WtUserProfileAssurer still accepts this because it checks the event's account instead.
		if(info != null){
			wtProfile.account = info.account;
		}else{
			logger.error("wt authrozied, but user info is null"); 
		}
		
		reportMtaUser(account);

		notifyWtProfile();
	}
	
	private void handleQTXIdentity(String account, String uuid, String identity)
	{
		// A reconnect with an identical uuid and identity changes nothing here.
		if (qtxIdentityPrepared
				&& uuid.equals(qtxUuid)
				&& identity.equals(qtxIdentity)) {
			logger.info("handleQTXIndentity: ignore same account");
		} else {
			setupQTXIdentity(account, uuid, identity);
			
			// The instance is created lazily and dropped in clearAllProfile, so each login after a
			// logout gets a fresh one.
			if (appAccountInit == null)
				appAccountInit = new AppAccountInit();
			appAccountInit.onLogin();
			// Reset so the read below loads the cache for the new uuid even if an earlier identity
			// already used it up.
			localProfileRead = false;
			readLocalQTXProfile(uuid);
			retrieveQTXProfile(uuid);
			
			AuthorizeSession session = CFApplication.getCurrentAuthorizeSession(CFApplication.getInstance());
			CFMTAHelper.setLoginType(session.getAccountType());
			CFMTAHelper.initMta(account, uuid);
			// The Beacon user id is the uin in decimal for QQ accounts and the session key
			// otherwise.
			BeaconHelper.setUserId(session.isQQAccount() ? (""+session.getUin()) : session.getSessionKey());
		}
	}
	
	private void setupQTXIdentity(String account, String uuid, String identity)
	{
		logger.info("setupQTXIndentity: account=" + account + ", uuid=" + uuid);
		
		qtxIdentityPrepared = true;
		
		// Starts a new profile holding only account, uuid and identity; the remaining fields come
		// later from setupQTXUserProfile.
		qtxProfile = new QTXUserProfile();
		qtxProfile.account = account;
		qtxProfile.uuid = uuid;
		qtxUuid = uuid;
		qtxProfile.identity = identity;
		qtxIdentity = identity;
		
		// The identity is persisted before observers hear of it.
		identityCache.cache(uuid, identity);
		identityCache.persist();
		
		notifyQTXIdentity();
	}
	
	private void reportMtaUser(String account) {
		MtaHelper.setUin(account);
	}
	
	private void retrieveQTXProfile(String uuid) {
		logger.info("retrieveQTXProfile: uuid=" + uuid);
		if (profileRequesting) {
			logger.warn("ignore retrieveQTXProfile, is processing");
			return;
		}
		profileRequesting = true;
		
		DataCenter.getInstance().getUser(uuid, dataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
	}
	
	private void setupQTXUserProfile(User u)
	{
		logger.info("setupQTXUserProfile: uuid=" + qtxUuid + ", name=" + u.name);
		
		// Required because the profile is written into the qtxProfile object that setupQTXIdentity
		// creates.
		if (!qtxIdentityPrepared) {
			logger.error("can't setup user profile, because haven't setup qtx identity");
			return;
		}
		
		qtxProfilePrepared = true;
		qtxProfile.uuid = qtxUuid;
		qtxProfile.identity = qtxIdentity;
		boolean isFirstLogin = u.isFirstLogin;
		qtxProfile.firstLogin = isFirstLogin;
		qtxProfile.name = u.name;
		qtxProfile.male = !u.isGirl();
		qtxProfile.picUrl = u.getPicUrl(0);
		qtxProfile.country = u.country;
		qtxProfile.province = u.province;
		qtxProfile.city = u.city;
		qtxProfile.birthday = parseBirthday(u.birthday);
		qtxProfile.userTips = u.userTips;
		
		// Observers see the profile before the first-login steps below run.
		notifyQTXProfile();
		
		if (isFirstLogin) {
			logger.info("new user, account=" + u.uin);
			
			if (AuthorizeSession.getInstance().isQQAccount()) {
				uploadHeadIcon(u);
			}
			
			MtaHelper.traceEvent("新用户uin", (Properties)null);
		}
	}
	
	private void clearAllProfile() {
		logger.info("clearAllProfile: account=" + account);
		
		// The cache is written back only when it held an identity.
		if (identityCache.isCached()) {
			identityCache.clear();
			identityCache.persist();
		}
		
		// Stages clear from profile back to wt, and each is notified only if it was set. Observers
		// therefore get onQTXProfile with null, then onQTXIdentity(account, null, null) while
		// account still holds the old value, because wt is cleared last.
		if (qtxProfilePrepared) {
			qtxProfilePrepared = false;
			qtxProfile = null;
			
			notifyQTXProfile();
		}
		
		if (qtxIdentityPrepared) {
			qtxIdentityPrepared = false;
			qtxUuid = null;
			qtxIdentity = null;
			
			notifyQTXIdentity();
		}
		
		if (wtSetup) {
			wtSetup = false;
			account = null;
			wtProfile = null;
			
			notifyWtProfile();
		}
		
		// Tears down per-account services and drops the instance, so the next identity creates a
		// new one.
		if (appAccountInit != null) {
			appAccountInit.onLogout();
			appAccountInit = null;
		}
		localProfileRead = false;
	}
	
	private void uploadHeadIcon(User u) {
		RegisterAction action = new RegisterAction(context, new RegisterAction.Callback() {
			@Override
			public void onResult(boolean succ) {
				logger.info("Upload head icon result: " + succ);
			}
		});
		action.register(u);
	}
	
	private Date parseBirthday(String str) {
		Date date = null;
		try {
			// Parses, for example, "1990-05-17" as midnight in the default time zone; a string in
			// another layout, such as "1990/05/17", is logged and yields null.
			date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(str);
		} catch(ParseException pe) {
			logger.error("wrong birthday format: " + pe);
		}
		
		return date;
	}
	
	private void notifyWtProfile() {
		// The first flush applies changes queued during an earlier loop, and the last applies
		// those made by callbacks in this loop. An observer that removes itself in its callback is
		// therefore gone by the next notice.
		flushPendingObservers();
		
		notifying = true;
		
		for (UserProfileObserver observer : observers) {
			observer.onWtProfile(account, getWtLicense(), wtProfile);
		}
		
		notifying = false;
		
		flushPendingObservers();
	}
	
	private void notifyQTXIdentity() {
		flushPendingObservers();
		
		notifying = true;
		
		for (UserProfileObserver observer : observers) {
			observer.onQTXIdentity(account, qtxUuid, qtxIdentity);
		}
		
		notifying = false;
		
		flushPendingObservers();
	}
	
	private void notifyQTXProfile() {
		flushPendingObservers();
		
		notifying = true;
		
		for (UserProfileObserver observer : observers) {
			observer.onQTXProfile(account, qtxUuid, qtxProfile);
		}
		
		notifying = false;
		
		flushPendingObservers();
	}
	
	private void notifyProfileError(UserProfileError error) {
		flushPendingObservers();
		
		notifying = true;
		
		for (UserProfileObserver observer : observers) {
			observer.onProfileError(error);
		}
		
		notifying = false;
		
		flushPendingObservers();
	}

	private void flushPendingObservers()
	{
		for (Map.Entry<UserProfileObserver, Boolean> e : pendingObservers.entrySet()) {
			UserProfileObserver observer = e.getKey();
			if (e.getValue()) {
				observers.add(observer);
			} else {
				observers.remove(observer);
			}
		}
		pendingObservers.clear();
	}
	
	/**
	 * Handles the network user request. A timeout, or any state other than SUCCESS or NEEDMORE,
	 * clears profileRequesting and reports an error to observers.
	 */
	private DataCenter.DataListener dataListener = new DataCenter.DataListener() {
		
		@Override
		public void onError(int timeout) {
			logger.error("retrieve user profile time out!");
			profileRequesting = false;
			notifyProfileError(UserProfileError.QTX_PROFILE_TIMEOUT);
		}
		
		@Override
		public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
			logger.info("query user response: state=" + state);
			if (state == BaseCacheData.DataState.DataStateSUCCESS) {
				profileRequesting = false;
				User u = (User)data;
				// A SUCCESS result without a name is reported as an error rather than used as a
				// profile.
				if (u.name == null) {
					logger.error("query user error(DataStateSUCCESS): result user name is null!");
					notifyProfileError(UserProfileError.QTX_PROFILE_OTHER_ERROR);
				} else {
					// Data arriving after logout has cleared the identity is dropped.
					if (qtxIdentityPrepared) {
						setupQTXUserProfile(u);
					} else {
						logger.warn("qtx is not prepared, but receivered user profile");
					}
				}
			} else if (state == BaseCacheData.DataState.DataStateNEEDMORE) {
				// the request stays in progress, a further response is expected
				User u = (User)data;
				// Partial data with a name already fills the profile and notifies observers, while
				// profileRequesting stays set; a later SUCCESS notifies them again.
				if (u.name == null) {
					logger.error("query user error(DataStateNEEDMORE): user name is null!");
					notifyProfileError(UserProfileError.QTX_PROFILE_OTHER_ERROR);
				} else {
					if (qtxIdentityPrepared) {
						setupQTXUserProfile(u);
					} else {
						logger.warn("qtx is not prepared, but receivered user profile");
					}
				}
				
			} else {
				profileRequesting = false;
				
				logger.error("query user error: " + state.name());
				notifyProfileError(UserProfileError.QTX_PROFILE_OTHER_ERROR);
			}
		}
	};
}

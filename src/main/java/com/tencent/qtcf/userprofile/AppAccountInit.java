/*
 * Runs per-account setup and teardown of the IM, chat, data and zone services. The loggedIn flag
 * lets onLogin and onLogout act only when they alternate, and a repeated call just logs an error.
 */
package com.tencent.qtcf.userprofile;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.latte.im.LatteIM;
import com.tencent.qt.sns.activity.cf.CFGameFriendsManager;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.chat.DatabaseHelper;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.model.proxyimpl.IMChatMgr;

public class AppAccountInit {
	/**
	 * True from a successful onLogin until the next onLogout.
	 */
	private boolean loggedIn = false;
	
	public void onLogin() {
		TLog.info("AppAccountInit", "onLogin");
		if (loggedIn)
			TLog.e("AppAccountInit", "call onLogin when already is");
		else {
			loggedIn = true;
			doLoginInit();
		}
	}
	
	private void doLoginInit() {
		TLog.info("AppAccountInit", "doLoginInit");
		
		// ensure the zone manager instance exists
		ZoneManager.getInstance();
		
		DataCenter.getInstance().initDaos();
		
		CFGameFriendsManager.getInstance().reset();
		
		// IM storage is keyed by the session uin: its string form is the user id, and the per-uin
		// user directory holds "user.db".
		LatteIM.getInstance().init(CFContext.getContext(), 
				NumberUtils.longToString(AuthorizeSession.getInstance().getUin()),
				DatabaseHelper.getUserDir(AuthorizeSession.getInstance().getUin()),
				"user.db");
		// IMChatMgr is set up after LatteIM here and is torn down before LatteIM logs out.
		IMChatMgr.getInstance().init();
	}
	
	public void onLogout() {
		TLog.info("AppAccountInit", "onLogout");
		if (!loggedIn)
			TLog.e("AppAccountInit", "call onLogout when already is");
		else {
			doAfterLogout();
			loggedIn = false;
		}
	}
	
	private void doAfterLogout() {
		TLog.info("AppAccountInit", "doAfterLogout");
		
		IMChatMgr.getInstance().unInit();
		ChatManager.instance = null;
		LatteIM.getInstance().logout();
		DataCenter.getInstance().reset();
		CFGameFriendsManager.getInstance().clearInstance();
		ZoneManager.getInstance().unInit();
	}
}

// Stand-in for the QT sign-in library's SessionManager (com.tencent.qtlogin), which is not in the
// first commit: the sign-in service behind AuthorizeSession. It signs in through the QQ sign-in
// stand-in (oicq.wlogin_sdk), which accepts the account the run gives and hands back tickets: a
// stored sign-in is reused, a password or quick sign-in stores a new one. One session at a time.
package com.tencent.qtlogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qtlogin.log.LogHelper;

import oicq.wlogin_sdk.request.QuickLoginActivity;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.tools.ErrMsg;

public class SessionManager {

	private static final LogHelper.Logger logger = new LogHelper.Logger("CFLogin", "SessionManager");
	static final long APP_ID = 16780033L;

	private final Context context;
	private final WtloginHelper helper;
	private AuthorizeSession session;
	private AuthorizeSession pending;
	private String pendingAccount;

	public SessionManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.helper = new WtloginHelper(this.context);
		this.helper.SetListener(listener);
	}

	/** Starts a new session, replacing the current one. */
	public AuthorizeSession createSession(Context context) {
		if (session != null) {
			session.disconnect();
		}
		session = new AuthorizeSession(context, this);
		return session;
	}

	/** The current session, or null. */
	public AuthorizeSession getSession() {
		return session;
	}

	void requestAuthorize(AuthorizeSession s) {
		WloginLastLoginInfo last = helper.GetLastLoginInfo();
		if (last != null && !helper.IsNeedLoginWithPasswd(last.mAccount, APP_ID)) {
			WUserSigInfo sigInfo = helper.GetLocalSig(last.mAccount, APP_ID);
			if (sigInfo != null) {
				s.notifyWtAuthSuccess(new WtAccountInfo(last.mAccount), new WtAuthResult(sigInfo));
				return;
			}
		}
		s.notifyAuthStarted(true);
	}

	void cancelAuthorizeRequest(AuthorizeSession s) {
		if (pending == s) {
			pending = null;
		}
	}

	void commitAccountInfo(AuthorizeSession s, String account, String passwordMd5) {
		pending = s;
		pendingAccount = account;
		if (helper.GetStWithPasswd(account, APP_ID, 0, 1L, passwordMd5, new WUserSigInfo()) != -1001) {
			pending = null;
			WtAuthError error = WtAuthError.ACCOUNT_OTHER_ERROR;
			error.setAccount(account);
			s.notifyWtAuthError(error, WtAuthOperation.NORMAL_AUTH);
		}
	}

	void commitImageValue(AuthorizeSession s, String imageCodeValue) {
		pending = s;
		helper.CheckPictureAndGetSt(pendingAccount, imageCodeValue == null ? new byte[0] : imageCodeValue.getBytes(), new WUserSigInfo());
	}

	void refreshImageCode(AuthorizeSession s) {
		pending = s;
		helper.RefreshPictureData(pendingAccount, new WUserSigInfo());
	}

	void requestQuickAuth(AuthorizeSession s) {
		s.notifyQuickAuthRequestIntent(new Intent(context, QuickLoginActivity.class));
	}

	void commitQuickAuthResultIntent(AuthorizeSession s, Intent it) {
		pending = s;
		if (helper.onQuickLoginActivityResultData(new WtloginHelper.QuickLoginParam(), it) != -1001) {
			pending = null;
			s.notifyWtAuthError(WtAuthError.QUICK_AUTH_UESR_CANCELED, WtAuthOperation.QUICK_AUTH);
		}
	}

	void onSessionDisconnected(AuthorizeSession s) {
		logger.info("session disconnected: " + s.getSessionId());
		if (pending == s) {
			pending = null;
		}
		if (session == s) {
			session = null;
		}
	}

	private void succeed(String account, WUserSigInfo sigInfo) {
		AuthorizeSession s = pending;
		pending = null;
		if (s != null) {
			s.notifyWtAuthSuccess(new WtAccountInfo(account), new WtAuthResult(sigInfo));
		}
	}

	private void fail(WtAuthError error, WtAuthOperation operation, ErrMsg msg) {
		AuthorizeSession s = pending;
		pending = null;
		if (s != null) {
			error.setErrorMessage("", msg == null ? "" : msg.c());
			s.notifyWtAuthError(error, operation);
		}
	}

	private final WtloginListener listener = new WtloginListener() {
		@Override
		public void OnGetStWithPasswd(String account, long srcAppId, int mainSigMap, long dstSubAppId, String password,
				WUserSigInfo userSigInfo, int ret, ErrMsg msg) {
			if (ret == 0) {
				succeed(account, userSigInfo);
			} else {
				fail(WtAuthError.PASSWD_WRONG, WtAuthOperation.NORMAL_AUTH, msg);
			}
		}

		@Override
		public void OnCheckPictureAndGetSt(String account, byte[] userInput, WUserSigInfo userSigInfo, int ret, ErrMsg msg) {
			if (ret == 0) {
				succeed(account, userSigInfo);
			} else {
				fail(WtAuthError.IMAGE_VALUE_OTHER_ERROR, WtAuthOperation.COMMIT_IMAGE, msg);
			}
		}

		@Override
		public void OnRefreshPictureData(String account, WUserSigInfo userSigInfo, byte[] pictureData, int ret, ErrMsg msg) {
			AuthorizeSession s = pending;
			pending = null;
			if (s == null) {
				return;
			}
			Bitmap image = pictureData == null || pictureData.length == 0 ? null : BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
			if (ret == 0 && image != null) {
				s.notifyVerifyImageCode(image, true);
			} else {
				s.notifyWtAuthError(WtAuthError.REFRESH_IMAGE_FAILED, WtAuthOperation.REFRESH_IMAGE);
			}
		}

		@Override
		public void onQuickLogin(String account, WtloginHelper.QuickLoginParam param, int ret, ErrMsg msg) {
			if (ret == 0) {
				succeed(account, param.e);
			} else {
				fail(WtAuthError.QUICK_AUTH_FAILED, WtAuthOperation.QUICK_AUTH, msg);
			}
		}

		@Override
		public void OnException(ErrMsg msg, int cmd, WUserSigInfo userSigInfo) {
			fail(WtAuthError.SEND_REQUEST_ERROR, WtAuthOperation.UNKNOW, msg);
		}
	};
}

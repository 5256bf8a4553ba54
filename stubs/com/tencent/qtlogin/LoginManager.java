// Stand-in for the QT sign-in library's LoginManager (com.tencent.qtlogin), which is not in the
// first commit: drives one AuthorizeSession for the sign-in screens. start() reuses a stored
// sign-in or asks for one (needVerify); the account screen signs in with account and password,
// the quick screen through the quick-login screen (request code 2), and the picture-code screen
// answers picture codes. Each result goes to the listener of the step that asked.
package com.tencent.qtlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.tencent.qtlogin.log.LogHelper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginManager {

	private static final LogHelper.Logger logger = new LogHelper.Logger("CFLogin", "LoginManager");
	static final int QUICK_AUTH_REQUEST_CODE = 2;
	private static final String PREFS = "qtlogin_accounts";

	public enum LoginResult {
		succeed, failure, error, needVerify
	}

	public interface SessionListener {
		void onSessionResult(LoginResult result, AccountListCallback callback, AuthTypeSession authType);
	}

	public interface LoginListener {
		void onLoginResult(LoginResult result, ImageCodeSession imageCodeSession);
	}

	public interface AuthTypeListener {
		void onAuthResult(LoginResult result, AccountListCallback callback, AuthTypeSession authType);
	}

	public interface ImageCodeCallback {
		void onImageCode(LoginResult result, Bitmap codeBmp);
	}

	/** An account that signed in on this device; no password is kept. */
	public static class AccountInfo {
		private final String account;

		AccountInfo(String account) {
			this.account = account;
		}

		public String getAccount() {
			return account;
		}

		public String getPassword() {
			return "";
		}
	}

	/** Signing in with account and password. */
	public class AccountListCallback {
		public void setLoginListener(LoginListener listener) {
			loginListener = listener;
		}

		/** The accounts that signed in on this device, latest first. */
		public List<String> getAccounts() {
			return accounts();
		}

		/** The same accounts, as one group. */
		public List<List<AccountInfo>> getAccountInfos() {
			List<AccountInfo> group = new ArrayList<AccountInfo>();
			for (String account : accounts()) {
				group.add(new AccountInfo(account));
			}
			List<List<AccountInfo>> groups = new ArrayList<List<AccountInfo>>();
			groups.add(group);
			return groups;
		}

		public void login(String account, String password) {
			session.commitAccountInfo(account, md5(password));
		}
	}

	/** Quick sign-in. */
	public class AuthTypeSession {
		public void setAuthTypeListener(AuthTypeListener listener) {
			authTypeListener = listener;
		}

		public void login() {
			session.requestQuickAuth();
		}

		/** Hands on the result of the quick-login screen. */
		public void handleResult(Intent data) {
			session.commitQuickAuthResultIntent(data);
		}
	}

	/** Picture codes. */
	public class ImageCodeSession {
		public void setImageCodeCallback(ImageCodeCallback callback) {
			imageCodeCallback = callback;
		}

		public void requestCode() {
			session.refreshImageCode();
		}

		public void refreshCode() {
			session.refreshImageCode();
		}

		public void verifyCode(String code) {
			session.commitImageValue(code);
		}
	}

	private final Context context;
	private final AuthorizeSession session;
	private final AccountListCallback accountLogin = new AccountListCallback();
	private final AuthTypeSession authTypeSession = new AuthTypeSession();
	private final ImageCodeSession imageCodeSession = new ImageCodeSession();
	private SessionListener sessionListener;
	private LoginListener loginListener;
	private AuthTypeListener authTypeListener;
	private ImageCodeCallback imageCodeCallback;
	private boolean released;

	public LoginManager(Context context, AuthorizeSession session) {
		this.context = context;
		this.session = session;
	}

	public AccountListCallback getAccountLogin() {
		return accountLogin;
	}

	public AuthTypeSession getAuthTypeSession() {
		return authTypeSession;
	}

	public ImageCodeSession getImageCodeSession() {
		return imageCodeSession;
	}

	public void setSessionListener(SessionListener listener) {
		sessionListener = listener;
	}

	public void start() {
		session.setListener(authorizeListener);
		session.requestAuthorize();
	}

	public void release() {
		released = true;
		session.disconnect();
	}

	private void report(LoginResult result, AuthorizeSession.SessionOperation operation, Bitmap image) {
		if (released) {
			return;
		}
		switch (operation) {
			case COMMIT_ACCOUNT:
				if (loginListener != null) {
					loginListener.onLoginResult(result, imageCodeSession);
				}
				break;
			case REQUEST_QUICK_AUTH:
			case COMMIT_INTENT:
				if (authTypeListener != null) {
					authTypeListener.onAuthResult(result, accountLogin, authTypeSession);
				}
				break;
			case COMMIT_IMAGE:
			case REFRESH_IMAGE:
				if (imageCodeCallback != null) {
					imageCodeCallback.onImageCode(result, image);
				}
				if (result != LoginResult.needVerify && operation == AuthorizeSession.SessionOperation.COMMIT_IMAGE && loginListener != null) {
					loginListener.onLoginResult(result, imageCodeSession);
				}
				break;
			default:
				if (sessionListener != null) {
					sessionListener.onSessionResult(result, accountLogin, authTypeSession);
				}
				break;
		}
	}

	private final AuthorizeListener authorizeListener = new AuthorizeListener() {
		@Override
		public void onAuthStarted(boolean needPasswd) {
			report(LoginResult.needVerify, AuthorizeSession.SessionOperation.REQUEST_AUTH, null);
		}

		@Override
		public void onWtAuthSuccess(WtAccountInfo info, WtAuthResult result, AuthorizeSession.SessionOperation operation) {
			remember(info.account);
			report(LoginResult.succeed, operation, null);
		}

		@Override
		public void onWtAuthError(WtAuthError error, AuthorizeSession.SessionOperation operation) {
			boolean transport = error == WtAuthError.SEND_REQUEST_ERROR || error == WtAuthError.TIME_OUT;
			report(transport ? LoginResult.error : LoginResult.failure, operation, null);
		}

		@Override
		public void onVerifyImageCode(Bitmap image, boolean allowInputForCode) {
			AuthorizeSession.SessionOperation operation = session.getOperation();
			if (operation == AuthorizeSession.SessionOperation.REFRESH_IMAGE) {
				report(LoginResult.succeed, operation, image);
			} else {
				report(LoginResult.needVerify, operation, image);
			}
		}

		@Override
		public void onQuickAuthRequestIntent(Intent intent) {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, QUICK_AUTH_REQUEST_CODE);
			} else {
				report(LoginResult.error, AuthorizeSession.SessionOperation.REQUEST_QUICK_AUTH, null);
			}
		}

		@Override
		public void onQTXAuthSuccess(String uuid, String openid) {
			logger.info("QTX auth success: uuid=" + uuid);
		}

		@Override
		public void onQTXAuthFailed(QTXAuthorizeManager.QTXAuthError error) {
			logger.warn("QTX auth failed: " + error);
		}

		@Override
		public void onDisconnected() {
			report(LoginResult.error, session.getOperation(), null);
		}
	};

	private List<String> accounts() {
		String joined = prefs().getString("accounts", "");
		List<String> list = new ArrayList<String>();
		if (joined.length() > 0) {
			list.addAll(Arrays.asList(joined.split("\n")));
		}
		return list;
	}

	private void remember(String account) {
		List<String> list = accounts();
		list.remove(account);
		list.add(0, account);
		StringBuilder sb = new StringBuilder();
		for (String a : list) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(a);
		}
		prefs().edit().putString("accounts", sb.toString()).apply();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

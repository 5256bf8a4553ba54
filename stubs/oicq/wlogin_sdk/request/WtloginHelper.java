// Stand-in for the QQ sign-in SDK's WtloginHelper (oicq.wlogin_sdk.request), which cannot be had.
// No sign-in server is reached: the account that the run gives (typed into QuickLoginActivity, or
// passed to a request) is accepted and gets fresh signatures of every type the app reads, kept in
// the app's preferences so that later "local" requests find them. Results reach the listener on
// the main thread; requests that wait for a result return -1001, as the callers expect.
package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class WtloginHelper {

	/** Request code of the quick-login screen; the app's onActivityResult waits for it. */
	public static final int QUICK_LOGIN_REQUEST_CODE = 1201;
	/** Extra of the quick-login result holding the account. */
	public static final String EXTRA_ACCOUNT = "account";

	static final int RET_PENDING = -1001;
	private static final int[] SIG_TYPES = {32, 128, 4096, 32768, 1048576, 8388608};
	private static final String PREFS = "wtlogin_stand_in";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final SecureRandom random = new SecureRandom();
	private WtloginListener listener;
	private long clientVersion;
	private int timeout;
	private int imgType;

	public WtloginHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static class QuickLoginParam {
		/** app id */
		public long a;
		/** sub app id */
		public long d;
		/** the signatures asked for (domains) and, after sign-in, got */
		public WUserSigInfo e = new WUserSigInfo();
	}

	public void SetListener(WtloginListener listener) {
		this.listener = listener;
	}

	public void SetAppClientVersion(long version) {
		this.clientVersion = version;
	}

	public void SetTimeOut(int millis) {
		this.timeout = millis;
	}

	public void SetImgType(int type) {
		this.imgType = type;
	}

	public static Ticket GetUserSigInfoTicket(WUserSigInfo info, int sigType) {
		return info == null ? null : info.tickets.get(sigType);
	}

	public static byte[] GetTicketSig(WUserSigInfo info, int sigType) {
		Ticket ticket = GetUserSigInfoTicket(info, sigType);
		return ticket == null ? null : ticket.b;
	}

	public static byte[] GetTicketSigKey(WUserSigInfo info, int sigType) {
		Ticket ticket = GetUserSigInfoTicket(info, sigType);
		return ticket == null ? null : ticket.c;
	}

	/**
	 * Opens the stand-in quick-login screen, where the run gives the account; its result comes
	 * back to the activity under QUICK_LOGIN_REQUEST_CODE.
	 */
	public int quickLogin(Activity activity, long appId, long subAppId, String version, QuickLoginParam param) {
		Intent intent = new Intent(activity, QuickLoginActivity.class);
		activity.startActivityForResult(intent, QUICK_LOGIN_REQUEST_CODE);
		return 0;
	}

	public int onQuickLoginActivityResultData(final QuickLoginParam param, Intent data) {
		final String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
		if (account == null || account.length() == 0) {
			return -1;
		}
		signIn(account, param.e);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onQuickLogin(account, param, 0, new ErrMsg());
				}
			}
		});
		return RET_PENDING;
	}

	/** Signs the account in with its password; the stand-in accepts the account it is given. */
	public int GetStWithPasswd(final String account, final long appId, final int mainSigMap, final long subAppId,
			final String password, final WUserSigInfo sigInfo) {
		if (account == null || account.length() == 0) {
			return -1;
		}
		signIn(account, sigInfo);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.OnGetStWithPasswd(account, appId, mainSigMap, subAppId, password, sigInfo, 0, new ErrMsg());
				}
			}
		});
		return RET_PENDING;
	}

	public boolean IsNeedLoginWithPasswd(String account, long appId) {
		return !prefs().contains(sigKey(account, SIG_TYPES[0]));
	}

	public int GetStWithoutPasswd(final String account, final long srcAppId, final long dstAppId, final long dstSubAppId,
			final long subAppId, final WUserSigInfo sigInfo) {
		final boolean found = load(account, sigInfo);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.OnGetStWithoutPasswd(account, srcAppId, dstAppId, 0, dstSubAppId, sigInfo, found ? 0 : 15,
							new ErrMsg(found ? "" : "no signature stored for " + account));
				}
			}
		});
		return RET_PENDING;
	}

	/** The stand-in never asks for a picture code: checking one signs the account in. */
	public int CheckPictureAndGetSt(final String account, final byte[] userInput, final WUserSigInfo sigInfo) {
		signIn(account, sigInfo);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.OnCheckPictureAndGetSt(account, userInput, sigInfo, 0, new ErrMsg());
				}
			}
		});
		return RET_PENDING;
	}

	public int RefreshPictureData(final String account, final WUserSigInfo sigInfo) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.OnRefreshPictureData(account, sigInfo, new byte[0], 0, new ErrMsg());
				}
			}
		});
		return RET_PENDING;
	}

	/** No picture code is ever asked for, so there is no picture. */
	public byte[] GetPictureData(String account) {
		return null;
	}

	public WUserSigInfo GetLocalSig(String account, long appId) {
		WUserSigInfo info = new WUserSigInfo();
		return load(account, info) ? info : null;
	}

	public boolean GetBasicUserInfo(String account, WloginSimpleInfo info) {
		if (IsNeedLoginWithPasswd(account, 0)) {
			return false;
		}
		info._uin = toUin(account);
		info._nick = account.getBytes();
		info._img_url = new byte[0];
		info._age = new byte[]{0};
		info._gender = new byte[]{0};
		return true;
	}

	public WloginLastLoginInfo GetLastLoginInfo() {
		List<String> accounts = accounts();
		return accounts.isEmpty() ? null : new WloginLastLoginInfo(accounts.get(0));
	}

	public void ClearUserLoginData(String account, long appId) {
		SharedPreferences.Editor editor = prefs().edit();
		for (String key : prefs().getAll().keySet()) {
			if (key.startsWith("sig_" + account + "_") || key.startsWith("key_" + account + "_") || key.startsWith("pskey_" + account + "_")) {
				editor.remove(key);
			}
		}
		List<String> accounts = accounts();
		accounts.remove(account);
		editor.putString("accounts", join(accounts)).commit();
	}

	private void signIn(String account, WUserSigInfo sigInfo) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int type : SIG_TYPES) {
			editor.putString(sigKey(account, type), newSig());
			editor.putString("key_" + account + "_" + type, newSig());
		}
		for (String domain : sigInfo._domains) {
			editor.putString("pskey_" + account + "_" + domain, newSig());
		}
		List<String> accounts = accounts();
		accounts.remove(account);
		accounts.add(0, account);
		editor.putString("accounts", join(accounts));
		editor.commit();
		load(account, sigInfo);
	}

	private boolean load(String account, WUserSigInfo sigInfo) {
		SharedPreferences prefs = prefs();
		if (!prefs.contains(sigKey(account, SIG_TYPES[0]))) {
			return false;
		}
		sigInfo.uin = account;
		sigInfo.tickets.clear();
		for (int type : SIG_TYPES) {
			Ticket ticket = new Ticket(bytes(prefs.getString(sigKey(account, type), "")), bytes(prefs.getString("key_" + account + "_" + type, "")));
			for (String key : prefs.getAll().keySet()) {
				if (key.startsWith("pskey_" + account + "_")) {
					ticket.f.put(key.substring(("pskey_" + account + "_").length()), bytes(prefs.getString(key, "")));
				}
			}
			sigInfo.tickets.put(type, ticket);
		}
		return true;
	}

	private static long toUin(String account) {
		try {
			return Long.parseLong(account);
		} catch (NumberFormatException e) {
			return account.hashCode() & 0xffffffffL;
		}
	}

	private String newSig() {
		byte[] raw = new byte[16];
		random.nextBytes(raw);
		return util.buf_to_string(raw);
	}

	private static byte[] bytes(String s) {
		return s.getBytes();
	}

	private static String sigKey(String account, int type) {
		return "sig_" + account + "_" + type;
	}

	private List<String> accounts() {
		String joined = prefs().getString("accounts", "");
		List<String> list = new ArrayList<String>();
		if (joined.length() > 0) {
			list.addAll(Arrays.asList(joined.split("\n")));
		}
		return list;
	}

	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}
}

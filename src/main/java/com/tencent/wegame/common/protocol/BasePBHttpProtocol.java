/*
 * Sends one backend command as an HTTP POST of a JSON envelope and delivers the parsed reply to a
 * callback on the main looper. The envelope's cs_head carries login and device fields, and its
 * req_body carries the subclass's packed request. Every postReq goes through reqNet, which checks
 * the parameters and builds the URL and body. It then either sends at once through requestNet or,
 * while a login is in progress, parks the request in this instance's mCacheRequests queue.
 * mSendHandler replays that queue when onBroadcastLoginState sees a login event, and fails queued
 * entries that wait longer than DEFAULT_TIMEOUT. Replies pass through parseResponseAndCallback
 * into the subclass's parseResponse.
 */
package com.tencent.wegame.common.protocol;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.common.log.TLog;
import com.tencent.wegame.common.component.R;
import com.tencent.wegame.common.config.AppConfig;
import com.tencent.wegame.common.config.ConfigManager;
import com.tencent.wegame.common.config.GlobalConfig;
import com.tencent.wegame.common.context.ContextHolder;
import com.tencent.wegame.common.downloader.DefaultDownloader;
import com.tencent.wegame.common.downloader.Downloader;
import com.tencent.wegame.common.eventbus.TopicSubscribe;
import com.tencent.wegame.common.mta.ChannelHelper;
import com.tencent.wegame.common.mta.MtaHelper;
import com.tencent.wegame.common.servicecenter.ServiceCenter;
import com.tencent.wegame.common.thread.MainLooper;
import com.tencent.wegame.common.utils.DeviceUtils;
import com.tencent.wegame.common.utils.VersionUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * 单一http协议的基类, 使用protocolbuffer来传输数据
 * </P>
 */
public abstract  class BasePBHttpProtocol<Param, Result extends ProtocolResult> {
	private static final String TAG = "devuser|" + BasePBHttpProtocol.class.getSimpleName();
	private static final String URL_PRE = "https://api.example/biz_req?";
	private static final String URL_PRE_GLOBAL = "https://global-api.example/biz_req?";
	private static final String URL_PRE_TEST = "http://203.0.113.10/biz_req?";
	private static final String URL_PRE_GLOBAL_TEST = "https://global-test-api.example/biz_req?";

	/**
	 * Sequence number shared by every instance of every subclass in the process; it is read and
	 * advanced only through getSeq.
	 */
	private static int mSeq = 1;

	/* 网络请求默认超时时间, 10s */
	public static final int DEFAULT_TIMEOUT = 10 * 1000;

	/**
	 * 需要子类实现的属性
	 */
	protected abstract int getCmd();

	/**
	 * Together with getCmd this selects the backend command; both go into the URL query as hex,
	 * into cs_head and into the analytics events.
	 */
	protected abstract int getSubCmd();

	/**
	 * 需要子类实现的函数
	 */
	protected abstract byte[] packRequest(Param params);

	/**
	 * Receives the decoded rsp_body bytes, or null when the reply text was empty or its JSON could
	 * not be read. It runs on the main looper thread. A null return, or a result other than
	 * RESULT_CODE_SUCCESS, is reported through onFail.
	 */
	protected abstract Result parseResponse(byte[] rsp);

	/**
	 * 子类可按需覆盖的函数
	 */
	public String getCacheKey(Param params){
		// The returned key is handed to the downloader's setCacheKey; the default supplies no key.
		return null;
	}
	/**
	 * Returning false makes reqNet fail with RESULT_CODE_INVALID_PARAM before any URL, body or
	 * network work is done.
	 */
	protected boolean isValidParam(Param param){
		return true;
	}

	
	public void postReq(Param params, ProtocolCallback<Result> callback){
		reqNet(false, params, callback, false);
	}

	public void postReq(Param params, ProtocolCallback<Result> callback, boolean usejson){
		reqNet(false, params, callback, usejson);
	}
	
	public void postReq(boolean usecache, Param params, ProtocolCallback<Result> callback){
		reqNet(usecache, params, callback, false);
	}
	
	/**
	 * mSendHandler also calls this to replay queued requests. Each replay therefore re-runs
	 * validation, rebuilds the body with a fresh seq and the current login fields, and checks the
	 * login state again.
	 */
	private void reqNet(final boolean usecache, final Param params, final Callback<Result> callback, final boolean usejson) {
		if(!isValidParam(params)){
			if (callback != null) {
				callback.onFail(ProtocolResult.RESULT_CODE_INVALID_PARAM, ProtocolResult.ERROR_MSG__INVALID_PARAM);
			}
			return;
		}

		final String _url = buildRequestUrl();
		// usecache is passed as both factory flags; the result is cast to DefaultDownloader so
		// gzip transfer can be switched on.
		Downloader downloader = Downloader.Factory.create(_url, usecache, usecache);
		((DefaultDownloader)downloader).setGzipTransfer(true);
		String key = getCacheKey(params);
		downloader.setCacheKey(key);
		String body = buildBodyJson(params, usejson);
		// A null body comes from a JSONException inside buildBodyJson and is reported as
		// RESULT_CODE_PROTO_PACK.
		if (body == null) {
			if (callback != null) {
				callback.onFail(ProtocolResult.RESULT_CODE_PROTO_PACK, ProtocolResult.ERROR_MSG__PROTO_PACK);
			}
			return;
		}

		boolean isLogined = false;
		// Per the comment below, true means a login is under way; a null reply from the service
		// counts as false.
		Boolean object = (Boolean) ServiceCenter.getInstance().callServiceSync("service_login_is_self_in_login");
		if (object != null) {
			isLogined = object.booleanValue();
		}

		/**
		 * true：正在登录中, 除全局登录协议(cmd 24577)外, 其他协议都先放在缓存列表里面
		 */
		if (isLogined && getCmd() != 24577) {
			// 缓存协议请求，待登录成功后再发送.
			synchronized (mCacheRequests) {
				// Only the inputs are stored, not the downloader or body, so a replay rebuilds
				// both. The timestamp starts this entry's 10 s timeout.
				CacheRequest request = new CacheRequest();
				request.usecache = usecache;
				request.cmd = getCmd();
				request.subcmd = getSubCmd();
				request.param = params;
				request.callback = callback;
				request.usejson = usejson;
				request.timestamp = System.currentTimeMillis();
				mCacheRequests.add(request);
				TLog.i(TAG, String.format("is in login, add to cache request : cmd = %04x , subcmd = %02x", request.cmd, request.subcmd));
			}

			// 处理缓存协议请求超时.
			if (!mSendHandler.hasMessages(HANDLER_TIMEOUT_MESSAGE)) {
				// Starts the one-second timeout polling only if a check is not already pending, so
				// all queued requests share one chain of checks.
				mSendHandler.sendEmptyMessageDelayed(HANDLER_TIMEOUT_MESSAGE, 1000);
			}

		} else {
			requestNet(callback, usejson, downloader, body);
		}
	}
	/**
	 * Posts the body through the downloader. Its callbacks log and report analytics, then switch
	 * to the main looper before they touch the caller's callback.
	 */
	private void requestNet(final Callback<Result> callback, final boolean usejson, Downloader downloader, String body) {
		downloader.downloadTextPost(new Downloader.Callback<String>() {

			@Override
			public void onStartDownload(String url) {
				TLog.d("BasePBHttpProtocol", "BaseHttpProtocol.onStartDownload:url=" + url);
				reportReqBegin();
			}

			@Override
			public void onDownloadProgressChanged(String url, float rate) {
				TLog.d("BasePBHttpProtocol", "BaseHttpProtocol.onDownloadProgressChanged:url=" + url + " rate=" + rate);
			}

			@Override
			public void onDownloadFinished(final String url, final Downloader.ResultCode code, final String body) {
				TLog.i("BasePBHttpProtocol", "BaseHttpProtocol.onDownloadFinished:url=" + url + " code=" + code);
				// SUCCESS and FROM_LOCAL both count as a good reply, both for the analytics event
				// and for parsing below.
				if (code != null && (code == Downloader.ResultCode.SUCCESS || code == Downloader.ResultCode.FROM_LOCAL)) {
					reportRspResultOK(true);
				} else {
					reportRspResultOK(false);
				}

				final String responseBody = body;

				MainLooper.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Drops the reply without calling anything when the callback sits inside a
						// FragmentEx or WGActivity that is already destroyed.
						if (SafeCallbackHelper.isEnclosingUIComponentDestroyed(callback)) {
							TLog.d("BasePBHttpProtocol", "ui container is released, callback " + String.valueOf(callback));
							return;
						}

						if (code != null && (code == Downloader.ResultCode.SUCCESS || code == Downloader.ResultCode.FROM_LOCAL)) {
							parseResponseAndCallback(responseBody, code == Downloader.ResultCode.FROM_LOCAL, callback, usejson);
							TLog.d("BasePBHttpProtocol", "onDownloadFinished parseResponseAndCallback");
						} else {
							if (callback != null) {
								int errcode = ProtocolResult.RESULT_CODE_UNKNOWN;
								// Only NO_NET maps to its own code. Every other failure, including
								// a null code, becomes RESULT_CODE_UNKNOWN with the same
								// network-error text.
								if (code == Downloader.ResultCode.NO_NET) {
									errcode = ProtocolResult.RESULT_CODE_NO_NETWORK;
								}
								callback.onFail(errcode, ContextHolder.getApplicationContext().getResources().getString(R.string.network_error_prompt));
							}
						}
					}

				});
			}
		}, body);

	}

	/**
	 * Picks one of four base URLs from the global-version and test-environment flags and appends
	 * the command in lowercase hex. For example, cmd 24577 with subcmd 1 gives the suffix
	 * cmd=0x6001&subcmd=0x1.
	 */
	private String buildRequestUrl() {
		String url = "";

		if (GlobalConfig.isGlobalVersion()) {
			if (AppConfig.isTestEnv()) {
				url = String.format(URL_PRE_GLOBAL_TEST + "cmd=0x%x&subcmd=0x%x", getCmd(), getSubCmd());
			} else {
				url = String.format(URL_PRE_GLOBAL + "cmd=0x%x&subcmd=0x%x", getCmd(), getSubCmd());
			}
		} else {
			if (AppConfig.isTestEnv()) {
				url = String.format(URL_PRE_TEST + "cmd=0x%x&subcmd=0x%x", getCmd(), getSubCmd());
			} else {
				url = String.format(URL_PRE + "cmd=0x%x&subcmd=0x%x", getCmd(), getSubCmd());
			}
		}

		TLog.i(TAG, "buildRequestUrl=" + url);

		return url;
	}

	/**
	 * Builds {"cs_head": {...}, "req_body": ...}. With usejson, the packed bytes are sent as a
	 * string in the platform charset. Otherwise they are Base64 with NO_WRAP, so the body
	 * has no line breaks.
	 */
	private String buildBodyJson(Param params, boolean usejson) {
		try {
			JSONObject head = new JSONObject();
			head.put("cmd", getCmd());
			head.put("subcmd", getSubCmd());
			// Each build takes a new seq, so a request replayed after login carries a different
			// seq from its first attempt.
			head.put("seq", getSeq());
			String userid = ConfigManager.getInstance().getStringConfig("key_login_user_id");
			head.put("user_id", userid);
			head.put("client_type", GlobalConfig.gClientType);
			head.put("client_ver", VersionUtils.getVersionCode(ContextHolder.getApplicationContext()));

			String qimei = DeviceUtils.getQIMEI();
			head.put("mcode", qimei);

			head.put("head_flag", 0);
			String token = ConfigManager.getInstance().getStringConfig("key_login_server_token");
			head.put("auth_token", token);
			head.put("ver_name", VersionUtils.getVersionName(ContextHolder.getApplicationContext()));

			int qqorwx = ConfigManager.getInstance().getIntConfig("key_login_account_type");
			head.put("account_type", qqorwx);
			String openid = ConfigManager.getInstance().getStringConfig("key_login_account");
			head.put("account_id", openid);
			head.put("channel_id", ChannelHelper.readChannel(ContextHolder.getApplicationContext()));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("cs_head", head);
			if (usejson) {
				byte[] body = packRequest(params);
				String bodyString = new String(body);
				jsonObject.put("req_body", bodyString);
			} else {
				String bodyString = Base64.encodeToString(packRequest(params), Base64.NO_WRAP);
				jsonObject.put("req_body", bodyString);
			}
			// 日志中不输出登录token
			head.put("auth_token", "***");
			// head is the same object held inside jsonObject. Masking the token, serializing for
			// the log and then restoring it keeps the token out of the log but leaves it in the
			// returned body.
			String logString = jsonObject.toString();
			head.put("auth_token", token);
			TLog.i(TAG, "buildBodyJson=" + logString);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any JSONException ends here with null.
		return null;
	}

	private void reportReqBegin() {
		Properties p = new Properties();
		p.put("CMD", getCmd());
		p.put("SUBCMD", getSubCmd());
		MtaHelper.traceEvent(ContextHolder.getApplicationContext(), "protocol_req", p);
	}

	private void reportRspResultOK(boolean ok) {
		Properties p = new Properties();
		p.put("CMD", getCmd());
		p.put("SUBCMD", getSubCmd());
		p.put("RESULT", ok);
		MtaHelper.traceEvent(ContextHolder.getApplicationContext(), "protocol_rsp", p);
	}

	/**
	 * Locks on the class because mSeq is static and shared by all instances. Values start at 1
	 * and, past Integer.MAX_VALUE, wrap to negative numbers.
	 */
	private int getSeq() {
		synchronized (BasePBHttpProtocol.class) {
			return mSeq++;
		}
	}


	/**
	 * Runs on the main looper. It reads the code from cs_head and decodes rsp_body: raw string
	 * bytes with usejson, Base64 otherwise. On empty text or unreadable JSON, body stays null and
	 * resultCode stays 0, so control still reaches parseResponse.
	 */
	private void parseResponseAndCallback(String rsp, boolean fromLocal, final Callback<Result> callback, boolean usejson) {
		byte[] body = null;
		int resultCode = 0;
		if (!TextUtils.isEmpty(rsp)) {
			try {
				JSONObject jsonObject = new JSONObject(rsp);
				JSONObject json_cs_head = jsonObject.getJSONObject("cs_head");
				if (json_cs_head != null) {
					// A missing result field reads as 0.
					resultCode = json_cs_head.optInt("result");
				}

				String respBody = jsonObject.optString("rsp_body");
				if (usejson && respBody != null) {
					body = respBody.getBytes();
				} else {
					body = Base64.decode(respBody.getBytes("UTF-8"), Base64.DEFAULT);
				}


			} catch (JSONException e) {
				e.printStackTrace();
				TLog.d("BasePBHttpProtocol", "parseResult" + e.getLocalizedMessage());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			TLog.e("BasePBHttpProtocol", "rsp is empty");
		}

		final byte[] responseBody = body;
		// A cs_head result of 5001 skips parseResponse and fails with RESULT_CODE_TOKEN_FAIL. Any
		// other value, including 0, leaves the outcome to what parseResponse returns.
		if (resultCode == 5001) {
			MainLooper.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (SafeCallbackHelper.isEnclosingUIComponentDestroyed(callback)) {
						TLog.d("BasePBHttpProtocol", "ui container is released, callback " + String.valueOf(callback));
						return;
					}
					if (callback != null) {
						callback.onFail(ProtocolResult.RESULT_CODE_TOKEN_FAIL, ProtocolResult.ERROR_MSG__TOKEN_FAIL);
					}
				}
			});
		} else {
			final Resources res = ContextHolder.getApplicationContext().getResources();
			// Parsing happens before the runnable is posted, so the destroyed-UI check below gates
			// only the callback, not the parsing.
			final Result result = parseResponse(responseBody);
			MainLooper.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (SafeCallbackHelper.isEnclosingUIComponentDestroyed(callback)) {
						TLog.d("BasePBHttpProtocol", "ui container is released, callback " + String.valueOf(callback));
						return;
					}
					// Only a non-null result whose result equals RESULT_CODE_SUCCESS counts as
					// success. Because ProtocolResult.result starts at RESULT_CODE_UNKNOWN, a
					// parser that never sets it reports failure.
					if (result != null && result.result == ProtocolResult.RESULT_CODE_SUCCESS) {
						if (callback != null) {
							if(callback instanceof ProtocolCallback<?>){
								((ProtocolCallback<Result>)callback).onSuccess(result);
							} else {
								// Success can be delivered only to a ProtocolCallback; a plain
								// Callback that reaches this point makes the runnable throw.
								throw new RuntimeException("unsupport callback:"+String.valueOf(callback));
							}
						}
					} else {
						if (callback != null) {
							// A failed result keeps its own code and uses its errMsg when set,
							// otherwise the generic server-error text. A null result becomes
							// RESULT_CODE_SERVERFAIL.
							String errMsg = "";
							if (result != null) {
								if (result.errMsg != null) {
									errMsg = result.errMsg;
								} else {
									errMsg = res.getString(R.string.server_error_prompt);
								}
								callback.onFail(result.result, errMsg);
							} else {
								callback.onFail(ProtocolResult.RESULT_CODE_SERVERFAIL, res.getString(R.string.server_error_prompt));
							}
						}
					}
				}
			});
        }
    }

	/**
	 * 缓存的请求
	 */
	private class CacheRequest {
		int cmd;
		int subcmd;
		Param param;
		Callback<Result> callback;
		boolean usecache;
		boolean usejson;
		/**
		 * Time of queueing in milliseconds, compared against DEFAULT_TIMEOUT by the timeout check.
		 */
		long timestamp;
	}

	/**
	 * 缓存的请求队列
	 */
	private List<CacheRequest> mCacheRequests = new ArrayList<CacheRequest>();

	private static final int HANDLER_SEND_MESSAGE = 0;
	private static final int HANDLER_TIMEOUT_MESSAGE = 1;

	/* 添加一个handler, 来处理在登录的时候过来的请求及超时处理 */
	Handler mSendHandler = new Handler(MainLooper.getInstance().getLooper()) {
		// Runs on the main looper's thread. HANDLER_SEND_MESSAGE replays the whole queue.
		// HANDLER_TIMEOUT_MESSAGE fails entries older than DEFAULT_TIMEOUT and re-arms itself
		// every second while entries remain.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == HANDLER_SEND_MESSAGE) {
				synchronized (mCacheRequests) {
					if (mCacheRequests.size() > 0) {
						// Replays a snapshot, then removes exactly those entries. If login is
						// still running, reqNet queues a new entry with a fresh timestamp, and
						// that new entry survives the removeAll.
						List<CacheRequest> requests = new ArrayList<CacheRequest>(mCacheRequests);
						for (CacheRequest request : requests) {
							TLog.d(TAG, String.format("send cache protocol : cmd = %04x , subcmd = %02x", request.cmd, request.subcmd));
							reqNet(request.usecache, request.param, request.callback, request.usejson);
						}
						mCacheRequests.removeAll(requests);
					}
				}
			} else if (msg.what == HANDLER_TIMEOUT_MESSAGE) {
				long current = System.currentTimeMillis();

				List<CacheRequest> timeoutRequests = new ArrayList<CacheRequest>();
				List<CacheRequest> allCacheRequests = new ArrayList<CacheRequest>();
				synchronized (mCacheRequests) {
					allCacheRequests.addAll(mCacheRequests);
				}

				// The snapshot is taken under the lock, but the onFail calls below run outside it.
				for (CacheRequest request : allCacheRequests) {
					// The test is strictly more than 10,000 ms. An entry queued at t=0 therefore
					// fails on the first check after t=10,000, about 10 to 11 seconds later given
					// one-second checks.
					if (current - request.timestamp > DEFAULT_TIMEOUT) {
						timeoutRequests.add(request);
						if (request.callback != null) {
							request.callback.onFail(ProtocolResult.RESULT_CODE_TIMEOUT, ProtocolResult.ERROR_MSG__TIMEOUT);
						}
						TLog.d(TAG, String.format("cache request timeout: cmd = %04x , subcmd = %02x", request.cmd, request.subcmd));
					}
				}

				synchronized (mCacheRequests) {
					if (timeoutRequests.size() > 0) {
						mCacheRequests.removeAll(timeoutRequests);
					}

					// Re-arms only while entries remain, so polling stops once the queue is empty;
					// reqNet starts it again for the next queued request.
					if (mCacheRequests.size() > 0) {
						sendEmptyMessageDelayed(HANDLER_TIMEOUT_MESSAGE, 1000);
					}
				}
			}
		}
	};

	@TopicSubscribe(topic = "id_login_qq_status_changed")
	public void onBroadcastLoginState(Map<String, Object> param) {
		// Only the presence of param_is_logined is checked, not its value, so any such event
		// replays the queue. Replayed requests still pass reqNet's login check.
		if (param != null && param.containsKey(("param_is_logined"))) {
			mSendHandler.sendEmptyMessage(HANDLER_SEND_MESSAGE);
		}
	}
}

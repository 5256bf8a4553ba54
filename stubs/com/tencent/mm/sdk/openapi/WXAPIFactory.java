// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which cannot be had.
// There is no WeChat on this machine: the stand-in API answers in WeChat's place. It counts as
// present when the run gives a WeChat account, as the system property "wechat.code" (the
// authorization code WeChat would hand back). A sign-in request then comes back at once with that
// code, and a share comes back done, both through the app's <package>.wxapi.WXEntryActivity, as
// WeChat's answers do.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static final String ACCOUNT_PROPERTY = "wechat.code";

	private static final String EXTRA_TYPE = "_wxapi_stand_in_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_stand_in_err_code";
	private static final String EXTRA_TRANSACTION = "_wxapi_stand_in_transaction";
	private static final String EXTRA_CODE = "_wxapi_stand_in_code";
	private static final String EXTRA_STATE = "_wxapi_stand_in_state";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	private static final class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean a() {
			return System.getProperty(ACCOUNT_PROPERTY) != null;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!a() || req == null) {
				return false;
			}
			Intent answer = new Intent();
			answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra(EXTRA_TYPE, req.getType());
			answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			answer.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendAuth.Req) {
				answer.putExtra(EXTRA_CODE, System.getProperty(ACCOUNT_PROPERTY));
				answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			} else if (!(req instanceof SendMessageToWX.Req)) {
				return false;
			}
			context.startActivity(answer);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			int type = intent.getIntExtra(EXTRA_TYPE, 0);
			if (type == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				resp = auth;
			} else if (type == SendMessageToWX.TYPE) {
				resp = new SendMessageToWX.Resp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}

// Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg), which cannot be had: the
// sign-in request (scope, state) and its answer (the authorization code).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public String toString() {
			return "SendAuth.Resp[errCode=" + errCode + ", code=" + code + ", state=" + state + "]";
		}
	}
}

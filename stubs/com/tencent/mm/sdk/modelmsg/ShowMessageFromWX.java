// Stand-in for the WeChat SDK's ShowMessageFromWX (com.tencent.mm.sdk.modelmsg), which cannot be
// had: WeChat asking the app to show a message (type 4).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class ShowMessageFromWX {

	public static final int TYPE = 4;

	private ShowMessageFromWX() {
	}

	public static class Req extends BaseReq {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}

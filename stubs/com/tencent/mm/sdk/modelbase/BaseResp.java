// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), which cannot be had: the
// answer to a request, with its error code.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}

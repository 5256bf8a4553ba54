package com.tencent.wegame.common.protocol;

/**
 * * <P>
 * 协议回调的基类
 * </P>
 */

public interface Callback<Result> {
	/**
	 * Receives a local ProtocolResult code or the server's own result code, plus a message.
	 */
	void onFail(int result, String errMsg);
}

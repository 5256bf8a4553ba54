/*
 * Adds onSuccess, the only success path BasePBHttpProtocol delivers to.
 */
package com.tencent.wegame.common.protocol;

/**
 * * <P>
 * 协议回调的基类
 * </P>
 */

public interface ProtocolCallback<Result> extends Callback {
	void onSuccess(Result result);
}

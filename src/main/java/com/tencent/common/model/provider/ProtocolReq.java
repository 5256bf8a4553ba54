/*
 * Pairs a protocol with an optional request parameter in final fields; the protocol is annotated
 * non-null and the parameter nullable.
 */
package com.tencent.common.model.provider;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tencent.common.model.protocol.Protocol;

/**
 * 请求协议的组合数据
 */
public class ProtocolReq {

	@NonNull
	public final Protocol protocol;

	@Nullable
	public final Object param;

	public ProtocolReq(@NonNull Protocol protocol, @Nullable Object param) {
		this.protocol = protocol;
		this.param = param;
	}

}

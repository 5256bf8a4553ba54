/*
 * Base protocol whose toString joins category and code in hex with the runtime simple class name;
 * for example, category 1 and code 42 give 0x1-2a(Name).
 */
package com.tencent.common.model.protocol;

/**
 * Protocol
 */

public abstract class BaseProtocol<Req, Rsp> implements Protocol<Req, Rsp> {

	// 默认错误码
	private int errorCode = -8006;

	private String formatId() {
		return String.format("0x%x-%x", getCategory(), getCode());
	}

	@Override
	public String toString() {
		return String.format("%s(%s)", formatId(), getClass().getSimpleName());
	}

}

package com.tencent.protocol.wxproxy;

import com.squareup.wire.ProtoEnum;

/**
 * The numbers 1 to 3 are the wire values. The order of the constants does not matter, but the
 * numbers do.
 */
public enum subcmd_types implements ProtoEnum {

	/**
	 * sub cmd
	 */
	SUBCMD_ACCESS_TOKEN_BY_CODE(1),  // 通过CODE取token
	SUBCMD_ACCESS_TOKEN_BY_OPENID(2), // 通过openid取token
	SUBCMD_GET_USER_INFO(3),  // 通过openid拉取用户信息
	;

	private final int value;

	private subcmd_types(int value) {
		this.value = value;
	}

	/**
	 * Return the constant's value.
	 */
	public int getValue() {
		return value;
	}
}

/*
 * Declares the single command identifier, whose Wire enum value 20742 is what getValue returns for
 * encoding.
 */
package com.tencent.protocol.cfw_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

public enum cfw_game_proxy_cmd_types implements ProtoEnum {
	CMD_CFW_GAME_PROXY_SVR(20742);

	private final int value;

	private cfw_game_proxy_cmd_types(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}

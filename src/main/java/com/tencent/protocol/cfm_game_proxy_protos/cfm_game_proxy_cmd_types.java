/*
 * Protobuf enum holding a single command id, 20567, which getValue returns so Wire can encode it
 * as the field's number.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

/**
 * CMD
 */
public enum cfm_game_proxy_cmd_types implements ProtoEnum {
	/**
	 * CMD_ID to SVR
	 */
	CMD_CFM_GAME_PROXY_SVR(20567);

		
	private cfm_game_proxy_cmd_types(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}

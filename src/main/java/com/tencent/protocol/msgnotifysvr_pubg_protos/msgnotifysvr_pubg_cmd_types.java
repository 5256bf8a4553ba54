/*
 * A single-constant ProtoEnum that holds the command code, which getValue returns.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.ProtoEnum;

public enum msgnotifysvr_pubg_cmd_types implements ProtoEnum {
	CMD_MSG_NOTIFY_SVR_PUBG(0x6004);

	private final int value;

	private msgnotifysvr_pubg_cmd_types(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}

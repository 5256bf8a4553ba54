/*
 * Lists three sub-command codes, 1 to 3, as a Wire ProtoEnum. getValue returns each constant's
 * code.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.ProtoEnum;

public enum msgnotifysvr_pubg_subcmd_types implements ProtoEnum {
	SUBCMD_GET_MESSAGE(1),	// 主动拉取消息
	SUBCMD_ACK_MESSAGE(2),	// ACK消息
	SUBCMD_BATCH_PUSH_MESSAGE(3),	// 批量发送消息
	;

	private final int value;

	private msgnotifysvr_pubg_subcmd_types(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}

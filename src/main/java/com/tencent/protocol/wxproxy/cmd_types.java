/*
 * Wire protocol enum with a single command code; getValue returns the int written on the wire for
 * it.
 */
package com.tencent.protocol.wxproxy;

import com.squareup.wire.ProtoEnum;

public enum cmd_types implements ProtoEnum {
	
	/**
	 * cmd
	 */
	CMD_WXPROXY(20529); // 0x5031

	private final int value;

	private cmd_types(int value) {
		this.value = value;
	}

	/**
	 * Return the constant's value.
	 */
	public int getValue() {
		return value;
	}
}

/*
 * Protobuf enum of clear difficulty levels, ordinary 1, difficult 2 and extreme 3, rising with the
 * number, with getValue returning the encoded value.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

//通关难度枚举
public enum pass_difficulty_level implements ProtoEnum {
	/**
	 * 普通
	 */
	ORDINARY(1),
	
	/**
	 * 困难
	 */
	DIFFICULTY(2),
	
	/**
	 * 极难
	 */
	EXTREME_DIFFICULTY(3);

		
	private pass_difficulty_level(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}

/*
 * Protobuf enum naming the ranking attributes kd, rate and kill as wire values 1 to 3, with
 * getValue returning the number Wire encodes for each.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

/**
 * 排行榜属性枚举
 */
public enum enum_compacity_name implements ProtoEnum {
	enum_compacity_name_kd(1),
	
	enum_compacity_name_rate(2),
	
	enum_compacity_name_kill(3);

		
	private enum_compacity_name(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}

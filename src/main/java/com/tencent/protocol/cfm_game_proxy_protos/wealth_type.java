/*
 * Protobuf enum of the three top-level wealth kinds, weapon 1, role 2 and props 3, whose number
 * getValue returns for encoding.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

//财富类型
public enum wealth_type implements ProtoEnum {
	/**
	 * 武器类型
	 */
	WEAPON_TYPE(1),
	
	/**
	 * 角色类型
	 */
	ROLE_TYPE(2),
	
	/**
	 * 道具类型
	 */
	PROPS_TYPE(3);

		
	private wealth_type(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}

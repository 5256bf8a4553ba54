/*
 * Protobuf enum of gun categories numbered 1 to 7, where 1 means all guns. These numbers match the
 * WEAPON_TYPE_* values of item_type for the same categories, and getValue returns the encoded
 * number.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

/**
 * 枪类型
 */
public enum gun_type implements ProtoEnum {
	/**
	 * 全部 
	 */
	GUN_TYPE_ALL(1),
	
	/**
	 * 步枪
	 */
	GUN_TYPE_RIFLE(2),
	
	/**
	 * 狙击枪
	 */
	GUN_TYPE_SNIPER_RIFLE(3),
	
	/**
	 * 机枪
	 */
	GUN_TYPE_MACHINE_GUN(4),
	
	/**
	 * 冲锋枪
	 */
	GUN_TYPE_SUBMACHINE_GUN(5),
	
	/**
	 * 散弹枪
	 */
	GUN_TYPE_SHOTGUN(6),
	
	/**
	 * 副武器
	 */
	GUN_TYPE_SECONDARY_WEAPON(7);

		
	private gun_type(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}

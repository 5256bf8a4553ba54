/*
 * Protobuf enum of item categories whose numbers are grouped by range: weapons use 1 to 9, props
 * 20 to 27 and roles 30 to 32. Each group opens with its ALL value at 1, 20 and 30, and no
 * constant uses 10 to 19 or 28 to 29. The three groups line up with the weapon, props and role
 * kinds of wealth_type, and getValue returns the number Wire encodes.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

/**
 * 物品类型
 */
public enum item_type implements ProtoEnum {
	/**
	 * 武器全部
	 */
	WEAPON_TYPE_ALL(1),
	
	/**
	 * 步枪
	 */
	WEAPON_TYPE_RIFLE(2),
	
	/**
	 * 狙击枪
	 */
	WEAPON_TYPE_SNIPER_RIFLE(3),
	
	/**
	 * 机枪 
	 */
	WEAPON_TYPE_MACHINE_GUN(4),
	
	/**
	 * 冲锋枪 
	 */
	WEAPON_TYPE_SUBMACHINE_GUN(5),
	
	/**
	 * 散弹枪
	 */
	WEAPON_TYPE_SHOTGUN(6),
	
	/**
	 * 副武器
	 */
	WEAPON_TYPE_SECONDARY_WEAPON(7),
	
	/**
	 * 近战武器
	 */
	WEAPON_TYPE_KNIFE_WEAPON(8),
	
	/**
	 * 投掷武器
	 */
	WEAPON_TYPE_THROW_WEAPON(9),
	
	/**
	 * 道具全部
	 */
	PROPS_TYPE_ALL(20),
	
	/**
	 * 使用类道具
	 */
	PROPS_TYPE_USE(21),
	
	/**
	 * 兑换券 
	 */
	PROPS_TYPE_VOUCHER(22),
	
	/**
	 * 道具装饰
	 */
	PROPS_TYPE_DECORATION(23),
	
	/**
	 * 配件
	 */
	PROPS_TYPE_COMPONENTS(24),
	
	/**
	 * 材料
	 */
	PROPS_TYPE_MATERIAL(25),
	
	/**
	 * 面具
	 */
	PROPS_TYPE_MASK(26),
	
	/**
	 * 经验卡
	 */
	PROPS_TYPE_EXPERIENCECARD(27),
	
	/**
	 * 人物全部
	 */
	ROLE_TYPE_ALL(30),
	
	/**
	 * 普通角色
	 */
	ROLE_TYPE_ROLE(31),
	
	/**
	 * 生化角色
	 */
	ROLE_TYPE_BIOROLE(32);

		
	private item_type(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}

/*
 * Protobuf enum of the per-gun statistics numbered 1 to 10. It covers counts such as kills,
 * deaths, headshots, shots fired, hits and uses, the ratios KD, headshot rate and hit rate, and
 * usage time, with getValue returning the number Wire encodes.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

//枪枝参数
public enum gun_data_dimensions implements ProtoEnum {
	/**
	 * 击毙人数
	 */
	GUN_DATA_DIMENSIONS_KILL(1),
	
	/**
	 * KD
	 */
	GUN_DATA_DIMENSIONS_KD(2),
	
	/**
	 * 死亡次数
	 */
	GUN_DATA_DIMENSIONS_KILLED(3),
	
	/**
	 * 爆头率
	 */
	GUN_DATA_DIMENSIONS_HEAD_SHOOT_RATE(4),
	
	/**
	 * 爆头数
	 */
	GUN_DATA_DIMENSIONS_HEAD_SHOOT_NUM(5),
	
	/**
	 * 发射次数
	 */
	GUN_DATA_DIMENSIONS_SHOOT_NUM(6),
	
	/**
	 * 命中子弹数
	 */
	GUN_DATA_DIMENSIONS_HIT_NUM(7),
	
	/**
	 * 命中率
	 */
	GUN_DATA_DIMENSIONS_HIT_RATE(8),
	
	/**
	 * 使用时间
	 */
	GUN_DATA_DIMENSIONS_USE_TIME(9),
	
	/**
	 * 使用次数
	 */
	GUN_DATA_DIMENSIONS_USE_NUM(10);

		
	private gun_data_dimensions(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}

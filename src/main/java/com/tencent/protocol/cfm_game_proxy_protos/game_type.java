/*
 * Protobuf enum of game types numbered 1 to 6, from classical combat to escape mode. getValue
 * returns the stored number, which Wire writes in place of the constant and uses to map incoming
 * values back to it.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

/**
 * 游戏类型
 */
public enum game_type implements ProtoEnum {
	/**
	 * 经典对战
	 */
	GAME_TYPE_CLASSICAL_COMBAT(1),
	
	/**
	 * 天梯竞技
	 */
	GAME_TYPE_LADDER_MATCH(2),
	
	/**
	 * 休闲对战
	 */
	GAME_TYPE_LEISURE_COMBAT(3),
	
	/**
	 * 合作对战
	 */
	GAME_TYPE_COOPERATION_COMBAT(4),
	
	/**
	 * 剧情模式
	 */
	GAME_TYPE_DRAMA_BATTLE(5),
	
	/**
	 * 逃生模式
	 */
	GAME_TYPE_ESCAPE(6);

		
	private game_type(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}

/*
 * Protobuf enum of the camp names defender, attacker, human and leader, numbered 1 to 4, with
 * getValue supplying the number sent on the wire.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

//阵营名称
public enum group_name_id implements ProtoEnum {
	group_name_defender(1),
	
	group_name_attacker(2),
	
	group_name_human(3),
	
	group_name_leader(4);

		
	private group_name_id(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}

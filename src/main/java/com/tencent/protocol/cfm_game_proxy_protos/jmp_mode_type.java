/*
 * Protobuf enum of quick-start modes numbered 0 to 10. Unlike the other enums here it defines 0,
 * JMP_MODE_NO_JMP, so the zero value has its own constant, and getValue returns the encoded
 * number.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

/**
 * 快速开始类型
 */
public enum jmp_mode_type implements ProtoEnum {
	JMP_MODE_NO_JMP(0),
	
	JMP_MODE_TEAM_PVP(1),
	
	JMP_MODE_TEAM_PVP_NOGUN(2),
	
	JMP_MODE_PERSON_PVP(3),
	
	JMP_MODE_PERSON_PVP_NOGUN(4),
	
	JMP_MODE_BIO_MODE(5),
	
	JMP_MODE_HIDE_AND_SEEK(6),
	
	JMP_MODE_BIO_LEADER(7),
	
	JMP_MODE_WORD_BOSS(8),
	
	JMP_MODE_CHANLLAGE(9),
	
	JMP_MODE_ESCAPE(10);

		
	private jmp_mode_type(int value) {
		this.value = value;
	}
	
	private final int value;

	@Override
	public int getValue() {
		return value;
	}
}

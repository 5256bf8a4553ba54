/*
 * Lists six subcommand identifiers numbered 1 to 6; getValue returns the number Wire writes for
 * each constant, so renumbering a constant changes what is sent and matched on the wire.
 */
package com.tencent.protocol.cfw_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

public enum cfw_game_proxy_subcmd_types implements ProtoEnum {
	SUBCMD_QUERY_USER_GAME_INFO_OVERALL(1),
	SUBCMD_QUERY_USER_GAME_PROPERTY(2),
	SUBCMD_QUERY_USER_BATTLEFLOW_LIST(3),
	SUBCMD_QUERY_USER_WAREHOUSE(4),
	SUBCMD_QUERY_USER_BASICINFO(5),
	SUBCMD_QUERY_USER_MODE_DETAIL(6);

	private final int value;

	private cfw_game_proxy_subcmd_types(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}

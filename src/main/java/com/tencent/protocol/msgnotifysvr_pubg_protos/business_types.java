/*
 * Lists the numeric business codes as a Wire ProtoEnum. Each constant exposes its wire value
 * through getValue().
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.ProtoEnum;

public enum business_types implements ProtoEnum {
	BUSINESS_PUBG_COMMENT_REPLY_AND_PRAISE(1),	// PUBG评论回复和点赞
	BUSINESS_MCF_COMMENT_REPLY_AND_PRAISE(2),	// MCF评论回复和点赞
	;

	private final int value;

	private business_types(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}

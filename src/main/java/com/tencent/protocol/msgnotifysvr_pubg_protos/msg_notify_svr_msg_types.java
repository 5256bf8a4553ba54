/*
 * Defines six message type codes, numbered 1 to 6, as a Wire ProtoEnum. getValue returns the
 * number written on the wire.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.ProtoEnum;

public enum msg_notify_svr_msg_types implements ProtoEnum {
	MSG_TYPE_PUBG_TOPIC_COMMENT_REPLY(1),	// 话题评论回复
	MSG_TYPE_PUBG_TOPIC_COMMENT_PRAISE(2),	// 话题评论点赞

	MSG_TYPE_PUBG_UGC_COMMENT_REPLY(3),		// UGC评论回复
	MSG_TYPE_PUBG_UGC_PRAISE(4), 			// UGC点赞

	MSG_TYPE_MCF_COMMENT_AND_REPLY(5),		// MCF评论回复
	MSG_TYPE_MCF_COMMENT_PRAISE(6),			// MCF评论点赞
	;

	private final int value;

	private msg_notify_svr_msg_types(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}

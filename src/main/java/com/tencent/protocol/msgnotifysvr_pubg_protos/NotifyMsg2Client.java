/*
 * Pairs a REQUIRED uint32 get_new_msg_flag with an optional nested MsgBoxContent in a Wire
 * message. Builder.build() checks only the flag, so a null msg_content is accepted. equals and
 * hashCode cover both fields, and the hash is cached after first use.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class NotifyMsg2Client extends Message {

	public static final Integer DEFAULT_GET_NEW_MSG_FLAG = 0;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer get_new_msg_flag;

	/**
	 * Tag 2 has no label, so it is optional and may be null.
	 */
	@ProtoField(tag = 2)
	public final MsgBoxContent msg_content;

	public NotifyMsg2Client(Integer get_new_msg_flag, MsgBoxContent msg_content) {
		this.get_new_msg_flag = get_new_msg_flag;
		this.msg_content = msg_content;
	}

	private NotifyMsg2Client(Builder builder) {
		this(builder.get_new_msg_flag, builder.msg_content);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof NotifyMsg2Client)) {
			return false;
		}
		NotifyMsg2Client o = (NotifyMsg2Client) obj;
		// Both fields are compared through the null-tolerant static equals helper. A null
		// msg_content therefore equals only another null.
		return equals(get_new_msg_flag, o.get_new_msg_flag) && equals(msg_content, o.msg_content);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = get_new_msg_flag != null ? get_new_msg_flag.hashCode() : 0;
			// For example, flag 1 with a null msg_content hashes to 1*37+0 = 37.
			result = result * 37 + (msg_content != null ? msg_content.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<NotifyMsg2Client> {

		public Integer get_new_msg_flag;
		public MsgBoxContent msg_content;

		public Builder() {
		}

		public Builder(NotifyMsg2Client message) {
			super(message);
			if (message == null) {
				return;
			}
			get_new_msg_flag = message.get_new_msg_flag;
			msg_content = message.msg_content;
		}

		public Builder get_new_msg_flag(Integer get_new_msg_flag) {
			this.get_new_msg_flag = get_new_msg_flag;
			return this;
		}

		public Builder msg_content(MsgBoxContent msg_content) {
			this.msg_content = msg_content;
			return this;
		}

		@Override
		public NotifyMsg2Client build() {
			// Only get_new_msg_flag is checked here.
			checkRequiredFields();
			return new NotifyMsg2Client(this);
		}
	}

}

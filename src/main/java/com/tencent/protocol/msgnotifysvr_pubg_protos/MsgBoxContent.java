/*
 * Carries one message-box entry: a numeric type, an opaque byte payload, a nested TimeStamp and a
 * random_value, all four REQUIRED. Builder collects the values, build() checks that none of the
 * four is null, and the private constructor then delegates to the public one. The same class
 * appears as the list elements of GetMessageRsp and as the optional msg_content of
 * NotifyMsg2Client.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class MsgBoxContent extends Message {

	public static final Integer DEFAULT_MSG_TYPE = 0;
	public static final ByteString DEFAULT_MSG_CONTENT = ByteString.EMPTY;
	public static final Integer DEFAULT_RANDOM_VALUE = 0;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer msg_type;

	/**
	 * These are opaque bytes that this class never interprets. Only msg_type distinguishes one
	 * kind of entry from another.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 2)
	public final ByteString msg_content;

	/**
	 * This is a nested message, so it has no Datatype. build() here checks only that the reference
	 * is non-null, not that its msg_sec or msg_usec are set.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 3)
	public final TimeStamp msg_timestamp;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 4)
	public final Integer random_value;

	/**
	 * The public constructor performs no checks. It can create instances with null REQUIRED fields
	 * that build() would refuse.
	 */
	public MsgBoxContent(Integer msg_type, ByteString msg_content, TimeStamp msg_timestamp, Integer random_value) {
		this.msg_type = msg_type;
		this.msg_content = msg_content;
		this.msg_timestamp = msg_timestamp;
		this.random_value = random_value;
	}

	private MsgBoxContent(Builder builder) {
		this(builder.msg_type, builder.msg_content, builder.msg_timestamp, builder.random_value);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof MsgBoxContent)) {
			return false;
		}
		MsgBoxContent o = (MsgBoxContent) obj;
		return equals(msg_type, o.msg_type) && equals(msg_content, o.msg_content) && equals(msg_timestamp, o.msg_timestamp)
				&& equals(random_value, o.random_value);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = msg_type != null ? msg_type.hashCode() : 0;
			result = result * 37 + (msg_content != null ? msg_content.hashCode() : 0);
			// This delegates to TimeStamp.hashCode, which caches its own value on that object.
			result = result * 37 + (msg_timestamp != null ? msg_timestamp.hashCode() : 0);
			result = result * 37 + (random_value != null ? random_value.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<MsgBoxContent> {

		public Integer msg_type;
		public ByteString msg_content;
		public TimeStamp msg_timestamp;
		public Integer random_value;

		public Builder() {
		}

		/**
		 * A null message leaves all four fields null. Sharing the TimeStamp and ByteString
		 * references is harmless because both types are immutable.
		 */
		public Builder(MsgBoxContent message) {
			super(message);
			if (message == null) {
				return;
			}
			msg_type = message.msg_type;
			msg_content = message.msg_content;
			msg_timestamp = message.msg_timestamp;
			random_value = message.random_value;
		}

		public Builder msg_type(Integer msg_type) {
			this.msg_type = msg_type;
			return this;
		}

		public Builder msg_content(ByteString msg_content) {
			this.msg_content = msg_content;
			return this;
		}

		public Builder msg_timestamp(TimeStamp msg_timestamp) {
			this.msg_timestamp = msg_timestamp;
			return this;
		}

		public Builder random_value(Integer random_value) {
			this.random_value = random_value;
			return this;
		}

		@Override
		public MsgBoxContent build() {
			// Throws if any of the four fields is still null.
			checkRequiredFields();
			return new MsgBoxContent(this);
		}
	}

}

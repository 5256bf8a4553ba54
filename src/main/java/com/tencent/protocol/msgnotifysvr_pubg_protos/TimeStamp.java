/*
 * Holds a point in time as two REQUIRED uint32 parts, msg_sec and msg_usec, and is used as
 * MsgBoxContent's msg_timestamp. Both parts must be set before build() succeeds. equals and
 * hashCode combine the two parts in declaration order.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TimeStamp extends Message {

	public static final Integer DEFAULT_MSG_SEC = 0;
	public static final Integer DEFAULT_MSG_USEC = 0;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer msg_sec;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 2)
	public final Integer msg_usec;

	/**
	 * No range check is made. msg_usec is not limited to any bound, and neither part is normalised
	 * into the other.
	 */
	public TimeStamp(Integer msg_sec, Integer msg_usec) {
		this.msg_sec = msg_sec;
		this.msg_usec = msg_usec;
	}

	private TimeStamp(Builder builder) {
		this(builder.msg_sec, builder.msg_usec);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TimeStamp)) {
			return false;
		}
		TimeStamp o = (TimeStamp) obj;
		// Equality is checked part by part. For example, 1 s with 0 usec and 0 s with 1000000 usec
		// are unequal.
		return equals(msg_sec, o.msg_sec) && equals(msg_usec, o.msg_usec);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = msg_sec != null ? msg_sec.hashCode() : 0;
			// For example, msg_sec 5 with msg_usec 7 gives 5*37+7 = 192.
			result = result * 37 + (msg_usec != null ? msg_usec.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<TimeStamp> {

		public Integer msg_sec;
		public Integer msg_usec;

		public Builder() {
		}

		public Builder(TimeStamp message) {
			super(message);
			if (message == null) {
				return;
			}
			msg_sec = message.msg_sec;
			msg_usec = message.msg_usec;
		}

		public Builder msg_sec(Integer msg_sec) {
			this.msg_sec = msg_sec;
			return this;
		}

		public Builder msg_usec(Integer msg_usec) {
			this.msg_usec = msg_usec;
			return this;
		}

		@Override
		public TimeStamp build() {
			// Throws if either part is null.
			checkRequiredFields();
			return new TimeStamp(this);
		}
	}

}

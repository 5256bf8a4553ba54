/*
 * Wraps a single REQUIRED uint32 result as a Wire message. build() fails while result is null, and
 * equality and hashing depend on that one field alone.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PushBatchUserMessageRsp extends Message {

	/**
	 * The constructor never substitutes this default, so an unset result stays null.
	 */
	public static final Integer DEFAULT_RESULT = 0;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer result;

	public PushBatchUserMessageRsp(Integer result) {
		this.result = result;
	}

	private PushBatchUserMessageRsp(Builder builder) {
		this(builder.result);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof PushBatchUserMessageRsp)) {
			return false;
		}
		PushBatchUserMessageRsp o = (PushBatchUserMessageRsp) obj;
		return equals(result, o.result);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// this. is needed because the local variable result shadows the field. A result of 0
			// hashes to 0, which is indistinguishable from "not computed", so it is recomputed on
			// each call.
			result = this.result != null ? this.result.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<PushBatchUserMessageRsp> {

		public Integer result;

		public Builder() {
		}

		/**
		 * A null message leaves result null, the same state as the no-arg constructor.
		 */
		public Builder(PushBatchUserMessageRsp message) {
			super(message);
			if (message == null) {
				return;
			}
			result = message.result;
		}

		public Builder result(Integer result) {
			this.result = result;
			return this;
		}

		@Override
		public PushBatchUserMessageRsp build() {
			// Throws if result was never set.
			checkRequiredFields();
			return new PushBatchUserMessageRsp(this);
		}
	}

}

/*
 * Builds a Wire protobuf reply to a room ban request, holding a REQUIRED uint32 result and an
 * optional byte-string err_msg. build() enforces only result, so err_msg may stay null, and the
 * constructor stores both values as given. equals and hashCode cover both fields, and the hash is
 * cached once it is nonzero.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ForbidUserInRoomRsp extends Message {

	public static final Integer DEFAULT_RESULT = 0;

	/**
	 * err_msg holds raw bytes, so decoding it to text is left to whoever reads the reply.
	 */
	public static final ByteString DEFAULT_ERR_MSG = ByteString.EMPTY;

	/**
	 * 返回码
	 */
	@ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
	public final Integer result;

	/**
	 * 错误信息
	 */
	@ProtoField(tag = 2, type = Datatype.BYTES)
	public final ByteString err_msg;

	public ForbidUserInRoomRsp(Integer result, ByteString err_msg) {
		this.result = result;
		this.err_msg = err_msg;
	}

	private ForbidUserInRoomRsp(Builder builder) {
		this(builder.result, builder.err_msg);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof ForbidUserInRoomRsp))
			return false;
		ForbidUserInRoomRsp other = (ForbidUserInRoomRsp) obj;
		return equals(result, other.result) && equals(err_msg, other.err_msg);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// this.result is needed because the local variable result shadows the field. For
			// example, result=1 with err_msg null gives 1*37+0 = 37.
			result = this.result != null ? this.result.hashCode() : 0;
			result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<ForbidUserInRoomRsp> {

		public Integer result;
		public ByteString err_msg;

		public Builder() {
		}

		public Builder(ForbidUserInRoomRsp message) {
			super(message);
			if (message == null)
				return;
			this.result = message.result;
			this.err_msg = message.err_msg;
		}

		public Builder result(Integer result) {
			this.result = result;
			return this;
		}

		public Builder err_msg(ByteString err_msg) {
			this.err_msg = err_msg;
			return this;
		}

		@Override
		public ForbidUserInRoomRsp build() {
			// Throws when result is null; err_msg is not checked.
			checkRequiredFields();
			return new ForbidUserInRoomRsp(this);
		}
	}

}

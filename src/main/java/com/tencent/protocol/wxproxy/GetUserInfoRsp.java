/*
 * Wire response message for a user-info lookup: a required result code, plus an optional error
 * message, openid and nested UserInfo message. The Builder collects the fields, build() checks
 * that result is set, and the private constructor copies them into the immutable message. equals
 * and hashCode cover all four fields, with info compared through UserInfo's own equals and
 * hashCode.
 */
package com.tencent.protocol.wxproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GetUserInfoRsp extends Message {

	public static final Integer DEFAULT_RESULT = 0;
	
	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = UINT32, label = REQUIRED)
	public final Integer result;
	
	public static final ByteString DEFAULT_ERRMSG = ByteString.EMPTY;
	
	/**
	 * 错误消息
	 */
	@ProtoField(tag = 2, type = BYTES)
	public final ByteString errmsg;
	
	public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;
	
	@ProtoField(tag = 3, type = BYTES)
	public final ByteString openid;
	
	/**
	 * 用户信息
	 */
	@ProtoField(tag = 4)
	public final UserInfo info;

	public GetUserInfoRsp(Integer result, ByteString errmsg, ByteString openid, UserInfo info) {
		this.result = result;
		this.errmsg = errmsg;
		this.openid = openid;
		this.info = info;
	}

	private GetUserInfoRsp(Builder builder) {
		this(builder.result, builder.errmsg, builder.openid, builder.info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof GetUserInfoRsp)) return false;
		GetUserInfoRsp o2 = (GetUserInfoRsp) o;
		return equals(result, o2.result)
				&& equals(errmsg, o2.errmsg)
				&& equals(openid, o2.openid)
				&& equals(info, o2.info);
	}

	@Override
	public int hashCode() {
		// The local result shadows the result field, so the field must be read as this.result
		// here. The sum is cached in the inherited hashCode, and a zero total is recomputed on
		// each call.
		int result = hashCode;
		if (result == 0) {
			result = this.result != null ? this.result.hashCode() : 0;
			result = result * 37 + (errmsg != null ? errmsg.hashCode() : 0);
			result = result * 37 + (openid != null ? openid.hashCode() : 0);
			result = result * 37 + (info != null ? info.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUserInfoRsp> {

		public Integer result;
		public ByteString errmsg;
		public ByteString openid;
		public UserInfo info;

		public Builder() {
			super();
		}

		public Builder(GetUserInfoRsp message) {
			super(message);
			// A null message leaves every field null, giving an empty builder.
			if (message == null) return;
			this.result = message.result;
			this.errmsg = message.errmsg;
			this.openid = message.openid;
			this.info = message.info;
		}

		public Builder result(Integer result) {
			this.result = result;
			return this;
		}

		public Builder errmsg(ByteString errmsg) {
			this.errmsg = errmsg;
			return this;
		}

		public Builder openid(ByteString openid) {
			this.openid = openid;
			return this;
		}

		public Builder info(UserInfo info) {
			this.info = info;
			return this;
		}

		@Override
		public GetUserInfoRsp build() {
			// Only result is REQUIRED, so a response with just a result code and no info builds
			// without error.
			checkRequiredFields();
			return new GetUserInfoRsp(this);
		}
	}
}

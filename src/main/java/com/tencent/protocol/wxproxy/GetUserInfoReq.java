/*
 * Wire (protobuf) request message carrying a client type and an openid, both required. Instances
 * come either from the public constructor or from the nested Builder, whose build() rejects
 * missing required fields before copying its values into the immutable message.
 */
package com.tencent.protocol.wxproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 获取用户信息请求
 */
public final class GetUserInfoReq extends Message {

	public static final Integer DEFAULT_CLIENT_TYPE = 0;
	
	/**
	 * 第三方平台类型
	 */
	@ProtoField(tag = 1, type = UINT32, label = REQUIRED)
	public final Integer client_type;
	
	public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;
	
	@ProtoField(tag = 2, type = BYTES, label = REQUIRED)
	public final ByteString openid;

	public GetUserInfoReq(Integer client_type, ByteString openid) {
		this.client_type = client_type;
		this.openid = openid;
	}

	/**
	 * Delegates the field copy to the public constructor, then setBuilder carries over any unknown
	 * fields the builder holds.
	 */
	private GetUserInfoReq(Builder builder) {
		this(builder.client_type, builder.openid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof GetUserInfoReq)) return false;
		GetUserInfoReq o2 = (GetUserInfoReq) o;
		return equals(client_type, o2.client_type)
				&& equals(openid, o2.openid);
	}

	@Override
	public int hashCode() {
		// Caches the hash in the inherited hashCode field, where 0 means not yet computed, so a
		// message whose hash really is 0 recomputes on every call. Example: client_type 1 and null
		// openid give 1, then 1*37+0 = 37.
		int result = hashCode;
		if (result == 0) {
			result = client_type != null ? client_type.hashCode() : 0;
			result = result * 37 + (openid != null ? openid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUserInfoReq> {

		public Integer client_type;
		public ByteString openid;

		public Builder() {
			super();
		}

		public Builder(GetUserInfoReq message) {
			super(message);
			if (message == null) return;
			this.client_type = message.client_type;
			this.openid = message.openid;
		}

		public Builder client_type(Integer client_type) {
			this.client_type = client_type;
			return this;
		}

		public Builder openid(ByteString openid) {
			this.openid = openid;
			return this;
		}

		@Override
		public GetUserInfoReq build() {
			// Throws if client_type or openid is still null, since both are REQUIRED.
			checkRequiredFields();
			return new GetUserInfoReq(this);
		}
	}
}

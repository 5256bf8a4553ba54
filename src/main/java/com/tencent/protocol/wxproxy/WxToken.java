/*
 * Wire message holding a token record for one user: app id, openid, unionid, access and refresh
 * tokens as raw bytes, and three unsigned 32-bit numbers for creation time, update time and
 * expiry. No field is REQUIRED, so the Builder's build() skips the required-field check and any
 * mix of set and null fields is accepted. equals and hashCode cover all eight fields in the same
 * order.
 */
package com.tencent.protocol.wxproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.UINT32;

/**
 * 微信令牌
 */
public final class WxToken extends Message {

	public static final ByteString DEFAULT_APPID = ByteString.EMPTY;
	@ProtoField(tag = 1, type = BYTES)
	public final ByteString appid;
	
	public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;
	@ProtoField(tag = 2, type = BYTES)
	public final ByteString openid;
	
	public static final ByteString DEFAULT_UNIONID = ByteString.EMPTY;
	@ProtoField(tag = 3, type = BYTES)
	public final ByteString unionid;
	
	public static final ByteString DEFAULT_ACCESS_TOKEN = ByteString.EMPTY;
	@ProtoField(tag = 4, type = BYTES)
	public final ByteString access_token;
	
	public static final ByteString DEFAULT_REFRESH_TOKEN = ByteString.EMPTY;
	@ProtoField(tag = 5, type = BYTES)
	public final ByteString refresh_token;
	
	/**
	 * create_time, update_time and expires are UINT32 values held in Java Integers, so wire values
	 * above Integer.MAX_VALUE appear negative. The code applies no unit or arithmetic to them.
	 */
	public static final Integer DEFAULT_CREATE_TIME = 0;
	@ProtoField(tag = 6, type = UINT32)
	public final Integer create_time;
	
	public static final Integer DEFAULT_UPDATE_TIME = 0;
	@ProtoField(tag = 7, type = UINT32)
	public final Integer update_time;
	
	public static final Integer DEFAULT_EXPIRES = 0;
	@ProtoField(tag = 8, type = UINT32)
	public final Integer expires;

	/**
	 * Parameters follow tag order 1 to 8, five ByteString and three Integer, so a positional
	 * mix-up within either group compiles silently.
	 */
	public WxToken(ByteString appid, ByteString openid, ByteString unionid, ByteString access_token, 
			ByteString refresh_token, Integer create_time, Integer update_time, Integer expires) {
		this.appid = appid;
		this.openid = openid;
		this.unionid = unionid;
		this.access_token = access_token;
		this.refresh_token = refresh_token;
		this.create_time = create_time;
		this.update_time = update_time;
		this.expires = expires;
	}

	/**
	 * Copies the builder's fields through the public constructor, then setBuilder keeps any
	 * unknown fields the builder holds.
	 */
	private WxToken(Builder builder) {
		this(builder.appid, builder.openid, builder.unionid, builder.access_token, 
			builder.refresh_token, builder.create_time, builder.update_time, builder.expires);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof WxToken)) return false;
		WxToken o2 = (WxToken) o;
		return equals(appid, o2.appid)
				&& equals(openid, o2.openid)
				&& equals(unionid, o2.unionid) 
				&& equals(access_token, o2.access_token) 
				&& equals(refresh_token, o2.refresh_token)
				&& equals(create_time, o2.create_time)
				&& equals(update_time, o2.update_time)
				&& equals(expires, o2.expires);
	}

	@Override
	public int hashCode() {
		// The hash starts from appid and multiplies by 37 before adding each later field, with
		// nulls counting as 0. For example, with only expires set to 1, the result is 1. The value
		// is cached in the inherited hashCode field and recomputed whenever it is 0.
		int result = hashCode;
		if (result == 0) {
			result = appid != null ? appid.hashCode() : 0;
			result = result * 37 + (openid != null ? openid.hashCode() : 0);
			result = result * 37 + (unionid != null ? unionid.hashCode() : 0);
			result = result * 37 + (access_token != null ? access_token.hashCode() : 0);
			result = result * 37 + (refresh_token != null ? refresh_token.hashCode() : 0);
			result = result * 37 + (create_time != null ? create_time.hashCode() : 0);
			result = result * 37 + (update_time != null ? update_time.hashCode() : 0);
			result = result * 37 + (expires != null ? expires.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<WxToken> {

		public ByteString appid;
		public ByteString openid;
		public ByteString unionid;
		public ByteString access_token;
		public ByteString refresh_token;
		public Integer create_time;
		public Integer update_time;
		public Integer expires;

		public Builder() {
			super();
		}

		/**
		 * A null message yields an empty builder. Otherwise each field is copied, so selected
		 * values such as the tokens can be replaced before building again.
		 */
		public Builder(WxToken message) {
			super(message);
			if (message == null) return;
			this.appid = message.appid;
			this.openid = message.openid;
			this.unionid = message.unionid;
			this.access_token = message.access_token;
			this.refresh_token = message.refresh_token;
			this.create_time = message.create_time;
			this.update_time = message.update_time;
			this.expires = message.expires;
		}

		public Builder appid(ByteString appid) {
			this.appid = appid;
			return this;
		}
		
		public Builder openid(ByteString openid) {
			this.openid = openid;
			return this;
		}
		
		public Builder unionid(ByteString unionid) {
			this.unionid = unionid;
			return this;
		}
		
		public Builder access_token(ByteString access_token) {
			this.access_token = access_token;
			return this;
		}
		
		public Builder refresh_token(ByteString refresh_token) {
			this.refresh_token = refresh_token;
			return this;
		}
		
		public Builder create_time(Integer create_time) {
			this.create_time = create_time;
			return this;
		}
		
		public Builder update_time(Integer update_time) {
			this.update_time = update_time;
			return this;
		}
		
		public Builder expires(Integer expires) {
			this.expires = expires;
			return this;
		}

		@Override
		public WxToken build() {
			// There is no checkRequiredFields call: with no REQUIRED field, a builder with every
			// field null still produces a message.
			return new WxToken(this);
		}
	}
}

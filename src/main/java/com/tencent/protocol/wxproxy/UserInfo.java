/*
 * Wire message describing a user profile: a required openid and eight optional fields, the text
 * fields held as raw ByteString bytes and sex as an unsigned 32-bit number carried in a Java
 * Integer. Values flow from the Builder's setters through build(), which checks that openid is
 * set, into the private constructor and on to the final fields. equals compares all nine fields
 * pairwise with a null-safe comparison, and hashCode folds them in the same order, so both must be
 * updated together when a field is added.
 */
package com.tencent.protocol.wxproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 用户信息
 */
public final class UserInfo extends Message {

	public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;
	
	/**
	 * 用户的唯一标识
	 */
	@ProtoField(tag = 1, type = BYTES, label = REQUIRED)
	public final ByteString openid;
	
	public static final ByteString DEFAULT_UNIONID = ByteString.EMPTY;
	
	@ProtoField(tag = 2, type = BYTES)
	public final ByteString unionid;
	
	public static final ByteString DEFAULT_NICKNAME = ByteString.EMPTY;
	
	/**
	 * 用户昵称
	 */
	@ProtoField(tag = 3, type = BYTES)
	public final ByteString nickname;
	
	/**
	 * Default of 0 for sex. As a UINT32 field, a wire value above Integer.MAX_VALUE would read
	 * back as a negative Integer.
	 */
	public static final Integer DEFAULT_SEX = 0;
	
	/**
	 * 用户的性别
	 */
	@ProtoField(tag = 4, type = UINT32)
	public final Integer sex;
	
	public static final ByteString DEFAULT_LANGUAGE = ByteString.EMPTY;
	
	/**
	 * 语言
	 */
	@ProtoField(tag = 5, type = BYTES)
	public final ByteString language;
	
	public static final ByteString DEFAULT_CITY = ByteString.EMPTY;
	
	/**
	 * 城市
	 */
	@ProtoField(tag = 6, type = BYTES)
	public final ByteString city;
	
	public static final ByteString DEFAULT_PROVINCE = ByteString.EMPTY;
	
	/**
	 * 省份
	 */
	@ProtoField(tag = 7, type = BYTES)
	public final ByteString province;
	
	public static final ByteString DEFAULT_COUNTRY = ByteString.EMPTY;
	
	/**
	 * 国家
	 */
	@ProtoField(tag = 8, type = BYTES)
	public final ByteString country;
	
	public static final ByteString DEFAULT_HEADIMGURL = ByteString.EMPTY;
	
	/**
	 * 用户头像
	 */
	@ProtoField(tag = 9, type = BYTES)
	public final ByteString headimgurl;

	/**
	 * Takes the fields in tag order 1 to 9, and the private builder constructor relies on this
	 * positional order. Swapping two ByteString parameters would compile but store values under
	 * the wrong field.
	 */
	public UserInfo(ByteString openid, ByteString unionid, ByteString nickname, 
			Integer sex, ByteString language, ByteString city, ByteString province,
			ByteString country, ByteString headimgurl) {
		this.openid = openid;
		this.unionid = unionid;
		this.nickname = nickname;
		this.sex = sex;
		this.language = language;
		this.city = city;
		this.province = province;
		this.country = country;
		this.headimgurl = headimgurl;
	}

	/**
	 * setBuilder carries over any unknown fields the builder collected, keeping them with the
	 * built message.
	 */
	private UserInfo(Builder builder) {
		this(builder.openid, builder.unionid, builder.nickname, builder.sex,
				builder.language, builder.city, builder.province, builder.country,
				builder.headimgurl);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof UserInfo)) return false;
		UserInfo o = (UserInfo) obj;
		return equals(openid, o.openid) && equals(unionid, o.unionid)
				&& equals(nickname, o.nickname)
				&& equals(sex, o.sex)
				&& equals(language, o.language) 
				&& equals(city, o.city)
				&& equals(province, o.province)
				&& equals(country, o.country)
				&& equals(headimgurl, o.headimgurl);
	}

	@Override
	public int hashCode() {
		// Each step multiplies by 37 and adds the next field's hash, with null fields counting as
		// 0. For example, an openid hash of 5 with all other fields null gives 5*37^8 after the
		// eight later steps, wrapping on int overflow. The result is cached in the inherited
		// hashCode field, and a total of 0 is recomputed on each call.
		int result = hashCode;
		if (result == 0) {
			result = openid != null ? openid.hashCode() : 0;
			result = result * 37 + (unionid != null ? unionid.hashCode() : 0);
			result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
			result = result * 37 + (sex != null ? sex.hashCode() : 0);
			result = result * 37 + (language != null ? language.hashCode() : 0);
			result = result * 37 + (city != null ? city.hashCode() : 0);
			result = result * 37 + (province != null ? province.hashCode() : 0);
			result = result * 37 + (country != null ? country.hashCode() : 0);
			result = result * 37 + (headimgurl != null ? headimgurl.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UserInfo> {

		public ByteString openid;
		public ByteString unionid;
		public ByteString nickname;
		public Integer sex;
		public ByteString language;
		public ByteString city;
		public ByteString province;
		public ByteString country;
		public ByteString headimgurl;

		public Builder() {
			super();
		}

		/**
		 * Copies every field from an existing message so a caller can change a few and build a new
		 * one. A null message leaves the builder empty.
		 */
		public Builder(UserInfo message) {
			super(message);
			if (message == null)
				return;
			this.openid = message.openid;
			this.unionid = message.unionid;
			this.nickname = message.nickname;
			this.sex = message.sex;
			this.language = message.language;
			this.city = message.city;
			this.province = message.province;
			this.country = message.country;
			this.headimgurl = message.headimgurl;
		}

		public Builder openid(ByteString openid) {
			this.openid = openid;
			return this;
		}

		public Builder unionid(ByteString unionid) {
			this.unionid = unionid;
			return this;
		}

		public Builder nickname(ByteString nickname) {
			this.nickname = nickname;
			return this;
		}

		public Builder sex(Integer sex) {
			this.sex = sex;
			return this;
		}

		public Builder language(ByteString language) {
			this.language = language;
			return this;
		}

		public Builder city(ByteString city) {
			this.city = city;
			return this;
		}

		public Builder province(ByteString province) {
			this.province = province;
			return this;
		}

		public Builder country(ByteString country) {
			this.country = country;
			return this;
		}

		public Builder headimgurl(ByteString headimgurl) {
			this.headimgurl = headimgurl;
			return this;
		}

		@Override
		public UserInfo build() {
			// Throws if openid is still null; every other field may be left unset.
			checkRequiredFields();
			return new UserInfo(this);
		}
	}
}

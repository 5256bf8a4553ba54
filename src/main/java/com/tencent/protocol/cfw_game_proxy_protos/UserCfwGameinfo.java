/*
 * Carries a user's game profile as an immutable Wire protobuf message with seventeen optional
 * fields, tags 1 to 17, mixing UINT32 counters with BYTES fields stored as okio ByteString.
 * Building runs through the nested Builder: setters fill public fields, and build() passes them in
 * tag order to the constructor, which then calls setBuilder. Builder(message) copies a message
 * back for editing. Unset fields remain null, since the DEFAULT_ constants (empty ByteStrings and
 * zeros) are never applied here. equals and hashCode cover all seventeen fields, and the hash is
 * cached after it is first computed.
 */
package com.tencent.protocol.cfw_game_proxy_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class UserCfwGameinfo extends Message {

	/**
	 * Byte fields fall back to ByteString.EMPTY and numeric ones to 0; nothing in this class
	 * substitutes these for null.
	 */
	public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;
	public static final Integer DEFAULT_AREAID = 0;
	public static final Integer DEFAULT_PLATID = 0;
	public static final ByteString DEFAULT_NICK = ByteString.EMPTY;
	public static final Integer DEFAULT_LEVEL = 0;
	public static final ByteString DEFAULT_RANK = ByteString.EMPTY;
	public static final Integer DEFAULT_EXP = 0;
	public static final Integer DEFAULT_CURR_EXP = 0;
	public static final Integer DEFAULT_NEXT_LEVEL = 0;
	public static final ByteString DEFAULT_NEXT_RANK = ByteString.EMPTY;
	public static final Integer DEFAULT_NEXT_EXP = 0;
	public static final ByteString DEFAULT_GAMEHEADIMGURL = ByteString.EMPTY;
	public static final Integer DEFAULT_GP_POINT = 0;
	public static final Integer DEFAULT_CF_POINT = 0;
	public static final ByteString DEFAULT_AREA_NAME = ByteString.EMPTY;
	public static final Integer DEFAULT_LAST_UPDATE_TIME = 0;
	public static final Integer DEFAULT_PROP_COUNT = 0;

	/**
	 * BYTES rather than STRING, so decoding applies no character encoding; callers wanting text
	 * must convert these bytes themselves, for instance with ByteString.utf8() when the content is
	 * UTF-8.
	 */
	@ProtoField(tag = 1, type = Datatype.BYTES)
	public final ByteString openid;

	/**
	 * UINT32 values arrive in a signed Integer, so anything above 2147483647 reads back negative.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT32)
	public final Integer areaid;

	@ProtoField(tag = 3, type = Datatype.UINT32)
	public final Integer platid;

	@ProtoField(tag = 4, type = Datatype.BYTES)
	public final ByteString nick;

	@ProtoField(tag = 5, type = Datatype.UINT32)
	public final Integer level;

	@ProtoField(tag = 6, type = Datatype.BYTES)
	public final ByteString rank;

	@ProtoField(tag = 7, type = Datatype.UINT32)
	public final Integer exp;

	@ProtoField(tag = 8, type = Datatype.UINT32)
	public final Integer curr_exp;

	@ProtoField(tag = 9, type = Datatype.UINT32)
	public final Integer next_level;

	@ProtoField(tag = 10, type = Datatype.BYTES)
	public final ByteString next_rank;

	@ProtoField(tag = 11, type = Datatype.UINT32)
	public final Integer next_exp;

	@ProtoField(tag = 12, type = Datatype.BYTES)
	public final ByteString gameheadimgurl;

	@ProtoField(tag = 13, type = Datatype.UINT32)
	public final Integer gp_point;

	@ProtoField(tag = 14, type = Datatype.UINT32)
	public final Integer cf_point;

	@ProtoField(tag = 15, type = Datatype.BYTES)
	public final ByteString area_name;

	@ProtoField(tag = 16, type = Datatype.UINT32)
	public final Integer last_update_time;

	@ProtoField(tag = 17, type = Datatype.UINT32)
	public final Integer prop_count;

	/**
	 * Stores each argument as given, nulls included; parameters follow tag order and must match
	 * the Builder-based constructor, and because ByteString is immutable, the shared references
	 * cannot change afterwards.
	 */
	public UserCfwGameinfo(ByteString openid, Integer areaid, Integer platid,
			ByteString nick, Integer level, ByteString rank, Integer exp,
			Integer curr_exp, Integer next_level, ByteString next_rank,
			Integer next_exp, ByteString gameheadimgurl, Integer gp_point,
			Integer cf_point, ByteString area_name, Integer last_update_time,
			Integer prop_count) {
		this.openid = openid;
		this.areaid = areaid;
		this.platid = platid;
		this.nick = nick;
		this.level = level;
		this.rank = rank;
		this.exp = exp;
		this.curr_exp = curr_exp;
		this.next_level = next_level;
		this.next_rank = next_rank;
		this.next_exp = next_exp;
		this.gameheadimgurl = gameheadimgurl;
		this.gp_point = gp_point;
		this.cf_point = cf_point;
		this.area_name = area_name;
		this.last_update_time = last_update_time;
		this.prop_count = prop_count;
	}

	/**
	 * Private route taken by build(): forwards the builder's seventeen values in tag order, then
	 * hands the builder to setBuilder for the Wire base-class state.
	 */
	private UserCfwGameinfo(Builder builder) {
		this(builder.openid, builder.areaid, builder.platid, builder.nick,
				builder.level, builder.rank, builder.exp, builder.curr_exp,
				builder.next_level, builder.next_rank, builder.next_exp,
				builder.gameheadimgurl, builder.gp_point, builder.cf_point,
				builder.area_name, builder.last_update_time, builder.prop_count);
		setBuilder(builder);
	}

	/**
	 * Field-by-field comparison through the null-safe helper; ByteString compares by content, so
	 * two separately decoded copies of the same bytes are equal, while null and ByteString.EMPTY
	 * are not.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		// Rejects null and any other message type, SingleBattleInfo included, before the cast.
		if (!(o instanceof UserCfwGameinfo))
			return false;
		UserCfwGameinfo other = (UserCfwGameinfo) o;
		return equals(openid, other.openid) && equals(areaid, other.areaid)
				&& equals(platid, other.platid) && equals(nick, other.nick)
				&& equals(level, other.level) && equals(rank, other.rank)
				&& equals(exp, other.exp) && equals(curr_exp, other.curr_exp)
				&& equals(next_level, other.next_level)
				&& equals(next_rank, other.next_rank)
				&& equals(next_exp, other.next_exp)
				&& equals(gameheadimgurl, other.gameheadimgurl)
				&& equals(gp_point, other.gp_point)
				&& equals(cf_point, other.cf_point)
				&& equals(area_name, other.area_name)
				&& equals(last_update_time, other.last_update_time)
				&& equals(prop_count, other.prop_count);
	}

	/**
	 * Same 37-based scheme as SingleBattleInfo, cached in the inherited hashCode field with 0
	 * meaning not yet computed; ByteString hashes by content, so equal messages hash alike.
	 */
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Worked example: with only last_update_time = 2 and prop_count = 3 set, every earlier
			// step stays 0, then 0*37+2 = 2 and 2*37+3 = 77.
			result = openid != null ? openid.hashCode() : 0;
			result = result * 37 + (areaid != null ? areaid.hashCode() : 0);
			result = result * 37 + (platid != null ? platid.hashCode() : 0);
			result = result * 37 + (nick != null ? nick.hashCode() : 0);
			result = result * 37 + (level != null ? level.hashCode() : 0);
			result = result * 37 + (rank != null ? rank.hashCode() : 0);
			result = result * 37 + (exp != null ? exp.hashCode() : 0);
			result = result * 37 + (curr_exp != null ? curr_exp.hashCode() : 0);
			result = result * 37 + (next_level != null ? next_level.hashCode() : 0);
			result = result * 37 + (next_rank != null ? next_rank.hashCode() : 0);
			result = result * 37 + (next_exp != null ? next_exp.hashCode() : 0);
			result = result * 37 + (gameheadimgurl != null ? gameheadimgurl.hashCode() : 0);
			result = result * 37 + (gp_point != null ? gp_point.hashCode() : 0);
			result = result * 37 + (cf_point != null ? cf_point.hashCode() : 0);
			result = result * 37 + (area_name != null ? area_name.hashCode() : 0);
			result = result * 37 + (last_update_time != null ? last_update_time.hashCode() : 0);
			result = result * 37 + (prop_count != null ? prop_count.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	/**
	 * Public fields mirror the message and can be assigned directly or through the chained
	 * setters, which store their argument unchecked and return this.
	 */
	public static final class Builder extends Message.Builder<UserCfwGameinfo> {

		public ByteString openid;
		public Integer areaid;
		public Integer platid;
		public ByteString nick;
		public Integer level;
		public ByteString rank;
		public Integer exp;
		public Integer curr_exp;
		public Integer next_level;
		public ByteString next_rank;
		public Integer next_exp;
		public ByteString gameheadimgurl;
		public Integer gp_point;
		public Integer cf_point;
		public ByteString area_name;
		public Integer last_update_time;
		public Integer prop_count;

		public Builder() {
		}

		/**
		 * Copies references from an existing message for editing; with null, only the super call
		 * runs and all fields stay null.
		 */
		public Builder(UserCfwGameinfo message) {
			super(message);
			if (message == null)
				return;
			this.openid = message.openid;
			this.areaid = message.areaid;
			this.platid = message.platid;
			this.nick = message.nick;
			this.level = message.level;
			this.rank = message.rank;
			this.exp = message.exp;
			this.curr_exp = message.curr_exp;
			this.next_level = message.next_level;
			this.next_rank = message.next_rank;
			this.next_exp = message.next_exp;
			this.gameheadimgurl = message.gameheadimgurl;
			this.gp_point = message.gp_point;
			this.cf_point = message.cf_point;
			this.area_name = message.area_name;
			this.last_update_time = message.last_update_time;
			this.prop_count = message.prop_count;
		}

		public Builder openid(ByteString value) {
			this.openid = value;
			return this;
		}

		public Builder areaid(Integer value) {
			this.areaid = value;
			return this;
		}

		public Builder platid(Integer value) {
			this.platid = value;
			return this;
		}

		public Builder nick(ByteString value) {
			this.nick = value;
			return this;
		}

		public Builder level(Integer value) {
			this.level = value;
			return this;
		}

		public Builder rank(ByteString value) {
			this.rank = value;
			return this;
		}

		public Builder exp(Integer value) {
			this.exp = value;
			return this;
		}

		public Builder curr_exp(Integer value) {
			this.curr_exp = value;
			return this;
		}

		public Builder next_level(Integer value) {
			this.next_level = value;
			return this;
		}

		public Builder next_rank(ByteString value) {
			this.next_rank = value;
			return this;
		}

		public Builder next_exp(Integer value) {
			this.next_exp = value;
			return this;
		}

		public Builder gameheadimgurl(ByteString value) {
			this.gameheadimgurl = value;
			return this;
		}

		public Builder gp_point(Integer value) {
			this.gp_point = value;
			return this;
		}

		public Builder cf_point(Integer value) {
			this.cf_point = value;
			return this;
		}

		public Builder area_name(ByteString value) {
			this.area_name = value;
			return this;
		}

		public Builder last_update_time(Integer value) {
			this.last_update_time = value;
			return this;
		}

		public Builder prop_count(Integer value) {
			this.prop_count = value;
			return this;
		}

		/**
		 * Builds a fresh message from the current builder values on every call, with no
		 * required-field check, so an empty builder yields a message whose fields are all null.
		 */
		@Override
		public UserCfwGameinfo build() {
			return new UserCfwGameinfo(this);
		}
	}
}

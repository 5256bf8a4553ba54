/*
 * Holds one battle record as an immutable Wire protobuf message with nineteen optional fields,
 * tags 1 to 19. Each field carries a wire-type annotation that Wire's codec uses to read and write
 * it. Callers fill the nested Builder through chained setters and call build(), which copies every
 * builder value into the final fields and hands the builder to setBuilder. A Builder constructed
 * from an existing message copies the values back for editing. Unset fields stay null because the
 * DEFAULT_ constants are never applied here, and equals and hashCode cover all nineteen fields,
 * with the hash cached after it is first computed.
 */
package com.tencent.protocol.cfw_game_proxy_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SingleBattleInfo extends Message {

	/**
	 * Fallback values matching each field's type; nothing in this class reads them, so a caller
	 * wanting a non-null value must pair a null field with its constant itself, e.g. map_name
	 * falls back to the non-empty text "unknow map" rather than an empty string.
	 */
	public static final Long DEFAULT_BATTLE_ID = 0L;
	public static final Integer DEFAULT_TIMESTAMP = 0;
	public static final Integer DEFAULT_MAPID = 0;
	public static final String DEFAULT_MAP_NAME = "unknow map";
	public static final Integer DEFAULT_GAME_MODE = 0;
	public static final String DEFAULT_GAME_MODE_NAME = "";
	public static final Integer DEFAULT_BATTLE_MODE = 0;
	public static final String DEFAULT_BATTLE_MODE_NAME = "";
	public static final Integer DEFAULT_RESULT = 0;
	public static final Integer DEFAULT_KILL_NUM = 0;
	public static final Integer DEFAULT_KILLED_NUM = 0;
	public static final Integer DEFAULT_ASSIST_NUM = 0;
	public static final Integer DEFAULT_ACE = 0;
	public static final Float DEFAULT_K_D = 0.0f;
	public static final Integer DEFAULT_EXPERIENCE = 0;
	public static final Integer DEFAULT_GOLD_COIN = 0;
	public static final Integer DEFAULT_MAX_COMBO_KILL = 0;
	public static final Integer DEFAULT_SCORE = 0;
	public static final Integer DEFAULT_SHOT_COUNT = 0;

	/**
	 * UINT64 on the wire is held in a signed Long, so values from 2^63 upward read back negative.
	 */
	@ProtoField(tag = 1, type = Datatype.UINT64)
	public final Long battle_id;

	/**
	 * UINT32 fields are held in a signed Integer: a wire value of 3000000000 appears in Java as
	 * -1294967296, so compare or sum them via Integer.toUnsignedLong when they can exceed
	 * 2147483647.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT32)
	public final Integer timestamp;

	@ProtoField(tag = 3, type = Datatype.UINT32)
	public final Integer mapid;

	@ProtoField(tag = 4, type = Datatype.STRING)
	public final String map_name;

	@ProtoField(tag = 5, type = Datatype.UINT32)
	public final Integer game_mode;

	@ProtoField(tag = 6, type = Datatype.STRING)
	public final String game_mode_name;

	@ProtoField(tag = 7, type = Datatype.UINT32)
	public final Integer battle_mode;

	@ProtoField(tag = 8, type = Datatype.STRING)
	public final String battle_mode_name;

	@ProtoField(tag = 9, type = Datatype.UINT32)
	public final Integer result;

	@ProtoField(tag = 10, type = Datatype.UINT32)
	public final Integer kill_num;

	@ProtoField(tag = 11, type = Datatype.UINT32)
	public final Integer killed_num;

	@ProtoField(tag = 12, type = Datatype.UINT32)
	public final Integer assist_num;

	@ProtoField(tag = 13, type = Datatype.UINT32)
	public final Integer ace;

	/**
	 * Stored exactly as received; nothing here derives it from kill_num and killed_num.
	 */
	@ProtoField(tag = 14, type = Datatype.FLOAT)
	public final Float k_d;

	@ProtoField(tag = 15, type = Datatype.UINT32)
	public final Integer experience;

	@ProtoField(tag = 16, type = Datatype.UINT32)
	public final Integer gold_coin;

	@ProtoField(tag = 17, type = Datatype.UINT32)
	public final Integer max_combo_kill;

	@ProtoField(tag = 18, type = Datatype.UINT32)
	public final Integer score;

	@ProtoField(tag = 19, type = Datatype.UINT32)
	public final Integer shot_count;

	/**
	 * Stores each argument as given, nulls included, with no checks; parameters follow tag order,
	 * and since many share the type Integer, swapping two of them still compiles, so the
	 * Builder-based constructor below must keep the same order.
	 */
	public SingleBattleInfo(Long battle_id, Integer timestamp, Integer mapid,
			String map_name, Integer game_mode, String game_mode_name,
			Integer battle_mode, String battle_mode_name, Integer result,
			Integer kill_num, Integer killed_num, Integer assist_num,
			Integer ace, Float k_d, Integer experience, Integer gold_coin,
			Integer max_combo_kill, Integer score, Integer shot_count) {
		this.battle_id = battle_id;
		this.timestamp = timestamp;
		this.mapid = mapid;
		this.map_name = map_name;
		this.game_mode = game_mode;
		this.game_mode_name = game_mode_name;
		this.battle_mode = battle_mode;
		this.battle_mode_name = battle_mode_name;
		this.result = result;
		this.kill_num = kill_num;
		this.killed_num = killed_num;
		this.assist_num = assist_num;
		this.ace = ace;
		this.k_d = k_d;
		this.experience = experience;
		this.gold_coin = gold_coin;
		this.max_combo_kill = max_combo_kill;
		this.score = score;
		this.shot_count = shot_count;
	}

	/**
	 * Private route taken by build(): forwards the nineteen builder values in tag order, then
	 * setBuilder lets the Wire base class take over builder-held state such as unknown fields.
	 */
	private SingleBattleInfo(Builder builder) {
		this(builder.battle_id, builder.timestamp, builder.mapid,
				builder.map_name, builder.game_mode, builder.game_mode_name,
				builder.battle_mode, builder.battle_mode_name, builder.result,
				builder.kill_num, builder.killed_num, builder.assist_num,
				builder.ace, builder.k_d, builder.experience, builder.gold_coin,
				builder.max_combo_kill, builder.score, builder.shot_count);
		setBuilder(builder);
	}

	/**
	 * Instances are equal only when all nineteen fields match through Message's null-safe equals
	 * helper, so two nulls match, but a null never matches a set value, even one equal to its
	 * DEFAULT_ constant; k_d uses Float.equals, where NaN equals NaN but 0.0f differs from -0.0f.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		// instanceof also rejects null, so equals(null) returns false.
		if (!(o instanceof SingleBattleInfo))
			return false;
		SingleBattleInfo other = (SingleBattleInfo) o;
		return equals(battle_id, other.battle_id)
				&& equals(timestamp, other.timestamp)
				&& equals(mapid, other.mapid)
				&& equals(map_name, other.map_name)
				&& equals(game_mode, other.game_mode)
				&& equals(game_mode_name, other.game_mode_name)
				&& equals(battle_mode, other.battle_mode)
				&& equals(battle_mode_name, other.battle_mode_name)
				&& equals(result, other.result)
				&& equals(kill_num, other.kill_num)
				&& equals(killed_num, other.killed_num)
				&& equals(assist_num, other.assist_num)
				&& equals(ace, other.ace) && equals(k_d, other.k_d)
				&& equals(experience, other.experience)
				&& equals(gold_coin, other.gold_coin)
				&& equals(max_combo_kill, other.max_combo_kill)
				&& equals(score, other.score)
				&& equals(shot_count, other.shot_count);
	}

	/**
	 * Builds a 37-based polynomial over the fields in tag order, each null adding 0, and caches it
	 * in the inherited hashCode field; 0 doubles as the not-yet-computed mark, so a message whose
	 * hash comes out 0, such as one with every field null, is recomputed on each call.
	 */
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Worked example: with only shot_count set to 5, every earlier step stays 0 and the
			// final result is 5.
			result = battle_id != null ? battle_id.hashCode() : 0;
			result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
			result = result * 37 + (mapid != null ? mapid.hashCode() : 0);
			result = result * 37 + (map_name != null ? map_name.hashCode() : 0);
			result = result * 37 + (game_mode != null ? game_mode.hashCode() : 0);
			result = result * 37 + (game_mode_name != null ? game_mode_name.hashCode() : 0);
			result = result * 37 + (battle_mode != null ? battle_mode.hashCode() : 0);
			result = result * 37 + (battle_mode_name != null ? battle_mode_name.hashCode() : 0);
			// The local result shadows the field of the same name, so the field has to be reached
			// through this.result.
			result = result * 37 + (this.result != null ? this.result.hashCode() : 0);
			result = result * 37 + (kill_num != null ? kill_num.hashCode() : 0);
			result = result * 37 + (killed_num != null ? killed_num.hashCode() : 0);
			result = result * 37 + (assist_num != null ? assist_num.hashCode() : 0);
			result = result * 37 + (ace != null ? ace.hashCode() : 0);
			result = result * 37 + (k_d != null ? k_d.hashCode() : 0);
			result = result * 37 + (experience != null ? experience.hashCode() : 0);
			result = result * 37 + (gold_coin != null ? gold_coin.hashCode() : 0);
			result = result * 37 + (max_combo_kill != null ? max_combo_kill.hashCode() : 0);
			result = result * 37 + (score != null ? score.hashCode() : 0);
			result = result * 37 + (shot_count != null ? shot_count.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	/**
	 * Mutable counterpart whose public fields mirror the message; they can be assigned directly or
	 * through the chained setters, and any field left null stays absent in the built message.
	 */
	public static final class Builder extends Message.Builder<SingleBattleInfo> {

		public Long battle_id;
		public Integer timestamp;
		public Integer mapid;
		public String map_name;
		public Integer game_mode;
		public String game_mode_name;
		public Integer battle_mode;
		public String battle_mode_name;
		public Integer result;
		public Integer kill_num;
		public Integer killed_num;
		public Integer assist_num;
		public Integer ace;
		public Float k_d;
		public Integer experience;
		public Integer gold_coin;
		public Integer max_combo_kill;
		public Integer score;
		public Integer shot_count;

		public Builder() {
		}

		/**
		 * Copies the message's field references for editing; with null, the super call still runs
		 * first and the method returns with every field left null.
		 */
		public Builder(SingleBattleInfo message) {
			super(message);
			if (message == null)
				return;
			this.battle_id = message.battle_id;
			this.timestamp = message.timestamp;
			this.mapid = message.mapid;
			this.map_name = message.map_name;
			this.game_mode = message.game_mode;
			this.game_mode_name = message.game_mode_name;
			this.battle_mode = message.battle_mode;
			this.battle_mode_name = message.battle_mode_name;
			this.result = message.result;
			this.kill_num = message.kill_num;
			this.killed_num = message.killed_num;
			this.assist_num = message.assist_num;
			this.ace = message.ace;
			this.k_d = message.k_d;
			this.experience = message.experience;
			this.gold_coin = message.gold_coin;
			this.max_combo_kill = message.max_combo_kill;
			this.score = message.score;
			this.shot_count = message.shot_count;
		}

		/**
		 * Each setter stores its argument without validation, null included, and returns this so
		 * calls can be chained.
		 */
		public Builder battle_id(Long value) {
			this.battle_id = value;
			return this;
		}

		public Builder timestamp(Integer value) {
			this.timestamp = value;
			return this;
		}

		public Builder mapid(Integer value) {
			this.mapid = value;
			return this;
		}

		public Builder map_name(String value) {
			this.map_name = value;
			return this;
		}

		public Builder game_mode(Integer value) {
			this.game_mode = value;
			return this;
		}

		public Builder game_mode_name(String value) {
			this.game_mode_name = value;
			return this;
		}

		public Builder battle_mode(Integer value) {
			this.battle_mode = value;
			return this;
		}

		public Builder battle_mode_name(String value) {
			this.battle_mode_name = value;
			return this;
		}

		public Builder result(Integer value) {
			this.result = value;
			return this;
		}

		public Builder kill_num(Integer value) {
			this.kill_num = value;
			return this;
		}

		public Builder killed_num(Integer value) {
			this.killed_num = value;
			return this;
		}

		public Builder assist_num(Integer value) {
			this.assist_num = value;
			return this;
		}

		public Builder ace(Integer value) {
			this.ace = value;
			return this;
		}

		public Builder k_d(Float value) {
			this.k_d = value;
			return this;
		}

		public Builder experience(Integer value) {
			this.experience = value;
			return this;
		}

		public Builder gold_coin(Integer value) {
			this.gold_coin = value;
			return this;
		}

		public Builder max_combo_kill(Integer value) {
			this.max_combo_kill = value;
			return this;
		}

		public Builder score(Integer value) {
			this.score = value;
			return this;
		}

		public Builder shot_count(Integer value) {
			this.shot_count = value;
			return this;
		}

		/**
		 * Creates a new message from the builder's current values on each call, with no
		 * required-field check, so an empty builder yields all nulls; later setter calls leave
		 * earlier built messages unchanged because the values were copied into final fields.
		 */
		@Override
		public SingleBattleInfo build() {
			return new SingleBattleInfo(this);
		}
	}
}

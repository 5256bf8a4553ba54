/*
 * Builds a Wire protobuf request for one ban action inside a room. It carries main and sub RoomKey
 * values, the target uin as uint64, reason, operation and client codes as uint32, and two
 * byte-string names. Eight of the nine fields are REQUIRED; room_bind_game_flag is the only
 * optional one, so build() rejects a builder unless every other field is set. The Builder collects
 * values through chained setters, the private constructor takes them field by field, and equals
 * and hashCode walk all nine fields in tag order.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ForbidUserInRoomReq extends Message {

	/**
	 * Java's Long is signed, so a uint64 uin above Long.MAX_VALUE appears negative;
	 * Long.toUnsignedString shows it unsigned.
	 */
	public static final Long DEFAULT_FORBIDED_UIN = 0L;

	/**
	 * The DEFAULT_ values here are never applied by this class, so reading an unset
	 * room_bind_game_flag gives null, not 0.
	 */
	public static final Integer DEFAULT_FORBIDED_REASON = 0;

	public static final Integer DEFAULT_OPERATION_TYPE = 0;

	public static final ByteString DEFAULT_MAIN_ROOM_NAME = ByteString.EMPTY;

	public static final ByteString DEFAULT_OPERATOR_ROOM_NICK = ByteString.EMPTY;

	public static final Integer DEFAULT_ROOM_BIND_GAME_FLAG = 0;

	public static final Integer DEFAULT_CLIENT_TYPE = 0;

	/**
	 * 所属房间ID
	 */
	@ProtoField(tag = 1, label = Label.REQUIRED)
	public final RoomKey room_key;

	/**
	 * 被封禁用户UIN
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long forbided_uin;

	/**
	 * 封禁原因
	 */
	@ProtoField(tag = 3, type = Datatype.UINT32, label = Label.REQUIRED)
	public final Integer forbided_reason;

	/**
	 * 操作类型
	 */
	@ProtoField(tag = 4, type = Datatype.UINT32, label = Label.REQUIRED)
	public final Integer operation_type;

	/**
	 * 子房间ID
	 */
	@ProtoField(tag = 5, label = Label.REQUIRED)
	public final RoomKey sub_room_key;

	/**
	 * 主房间昵称
	 */
	@ProtoField(tag = 6, type = Datatype.BYTES, label = Label.REQUIRED)
	public final ByteString main_room_name;

	/**
	 * 操作者在房间中的昵称
	 */
	@ProtoField(tag = 7, type = Datatype.BYTES, label = Label.REQUIRED)
	public final ByteString operator_room_nick;

	/**
	 * 房间游戏绑定标志
	 */
	@ProtoField(tag = 8, type = Datatype.UINT32)
	public final Integer room_bind_game_flag;

	/**
	 * 客户端类型
	 */
	@ProtoField(tag = 9, type = Datatype.UINT32, label = Label.REQUIRED)
	public final Integer client_type;

	/**
	 * Assigns the nine arguments as given, with no REQUIRED check. Four parameters are Integer and
	 * two are RoomKey, so swapping arguments of the same type still compiles and silently sends
	 * the wrong values.
	 */
	public ForbidUserInRoomReq(RoomKey room_key, Long forbided_uin,
			Integer forbided_reason, Integer operation_type,
			RoomKey sub_room_key, ByteString main_room_name,
			ByteString operator_room_nick, Integer room_bind_game_flag,
			Integer client_type) {
		this.room_key = room_key;
		this.forbided_uin = forbided_uin;
		this.forbided_reason = forbided_reason;
		this.operation_type = operation_type;
		this.sub_room_key = sub_room_key;
		this.main_room_name = main_room_name;
		this.operator_room_nick = operator_room_nick;
		this.room_bind_game_flag = room_bind_game_flag;
		this.client_type = client_type;
	}

	private ForbidUserInRoomReq(Builder builder) {
		this(builder.room_key, builder.forbided_uin, builder.forbided_reason,
				builder.operation_type, builder.sub_room_key,
				builder.main_room_name, builder.operator_room_nick,
				builder.room_bind_game_flag, builder.client_type);
		// Hands the builder's state to the new message once every field has been assigned.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof ForbidUserInRoomReq))
			return false;
		ForbidUserInRoomReq other = (ForbidUserInRoomReq) obj;
		// Compares the fields in tag order, and the chain stops at the first field that differs.
		return equals(room_key, other.room_key)
				&& equals(forbided_uin, other.forbided_uin)
				&& equals(forbided_reason, other.forbided_reason)
				&& equals(operation_type, other.operation_type)
				&& equals(sub_room_key, other.sub_room_key)
				&& equals(main_room_name, other.main_room_name)
				&& equals(operator_room_nick, other.operator_room_nick)
				&& equals(room_bind_game_flag, other.room_bind_game_flag)
				&& equals(client_type, other.client_type);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Each step multiplies the running value by 37 before it adds the next field's hash,
			// with 0 for null. Because of this, moving a value between two fields of the same type
			// changes the hash. The int product may overflow and wrap, which only affects the hash
			// value.
			result = room_key != null ? room_key.hashCode() : 0;
			result = result * 37
					+ (forbided_uin != null ? forbided_uin.hashCode() : 0);
			result = result * 37
					+ (forbided_reason != null ? forbided_reason.hashCode()
							: 0);
			result = result * 37
					+ (operation_type != null ? operation_type.hashCode() : 0);
			result = result * 37
					+ (sub_room_key != null ? sub_room_key.hashCode() : 0);
			result = result * 37
					+ (main_room_name != null ? main_room_name.hashCode() : 0);
			result = result
					* 37
					+ (operator_room_nick != null ? operator_room_nick
							.hashCode() : 0);
			result = result
					* 37
					+ (room_bind_game_flag != null ? room_bind_game_flag
							.hashCode() : 0);
			result = result * 37
					+ (client_type != null ? client_type.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<ForbidUserInRoomReq> {

		public RoomKey room_key;
		public Long forbided_uin;
		public Integer forbided_reason;
		public Integer operation_type;
		public RoomKey sub_room_key;
		public ByteString main_room_name;
		public ByteString operator_room_nick;
		public Integer room_bind_game_flag;
		public Integer client_type;

		public Builder() {
		}

		/**
		 * A null message leaves every field null; otherwise each of the nine values is assigned
		 * straight from the message.
		 */
		public Builder(ForbidUserInRoomReq message) {
			super(message);
			if (message == null)
				return;
			this.room_key = message.room_key;
			this.forbided_uin = message.forbided_uin;
			this.forbided_reason = message.forbided_reason;
			this.operation_type = message.operation_type;
			this.sub_room_key = message.sub_room_key;
			this.main_room_name = message.main_room_name;
			this.operator_room_nick = message.operator_room_nick;
			this.room_bind_game_flag = message.room_bind_game_flag;
			this.client_type = message.client_type;
		}

		public Builder room_key(RoomKey room_key) {
			this.room_key = room_key;
			return this;
		}

		public Builder forbided_uin(Long forbided_uin) {
			this.forbided_uin = forbided_uin;
			return this;
		}

		public Builder forbided_reason(Integer forbided_reason) {
			this.forbided_reason = forbided_reason;
			return this;
		}

		public Builder operation_type(Integer operation_type) {
			this.operation_type = operation_type;
			return this;
		}

		public Builder sub_room_key(RoomKey sub_room_key) {
			this.sub_room_key = sub_room_key;
			return this;
		}

		public Builder main_room_name(ByteString main_room_name) {
			this.main_room_name = main_room_name;
			return this;
		}

		public Builder operator_room_nick(ByteString operator_room_nick) {
			this.operator_room_nick = operator_room_nick;
			return this;
		}

		public Builder room_bind_game_flag(Integer room_bind_game_flag) {
			this.room_bind_game_flag = room_bind_game_flag;
			return this;
		}

		public Builder client_type(Integer client_type) {
			this.client_type = client_type;
			return this;
		}

		@Override
		public ForbidUserInRoomReq build() {
			// Fails when any of the eight REQUIRED fields is null; room_bind_game_flag may stay
			// unset.
			checkRequiredFields();
			return new ForbidUserInRoomReq(this);
		}
	}

}

/*
 * Wire protobuf message with three required fields: uint32 type (tag 1), bytes black_list_key (tag
 * 2) and bytes black_list_item_id (tag 3). DeleteBlackListReq and DelBlackEvent use exactly these
 * fields and tags, so the encoded bytes alone do not say which class they were. The Builder
 * collects values through chained setters, and build() fails unless all three are set.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class CheckBlackListReq extends Message {

	public static final Integer DEFAULT_TYPE = 0;
	public static final ByteString DEFAULT_BLACK_LIST_KEY = ByteString.EMPTY;
	/**
	 * These are fallbacks for readers. The fields themselves stay null when unset.
	 */
	public static final ByteString DEFAULT_BLACK_LIST_ITEM_ID = ByteString.EMPTY;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer type;

	@ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 2)
	public final ByteString black_list_key;

	@ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 3)
	public final ByteString black_list_item_id;

	/**
	 * This constructor does no required-field check, so it can create a message that build() would
	 * refuse.
	 */
	public CheckBlackListReq(Integer type, ByteString black_list_key,
			ByteString black_list_item_id) {
		this.type = type;
		this.black_list_key = black_list_key;
		this.black_list_item_id = black_list_item_id;
	}

	private CheckBlackListReq(Builder builder) {
		this(builder.type, builder.black_list_key, builder.black_list_item_id);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof CheckBlackListReq)) {
			return false;
		}
		CheckBlackListReq other = (CheckBlackListReq) obj;
		// Because of the instanceof test, a DeleteBlackListReq holding the same three values is
		// still not equal to this message.
		return equals(type, other.type)
				&& equals(black_list_key, other.black_list_key)
				&& equals(black_list_item_id, other.black_list_item_id);
	}

	@Override
	public int hashCode() {
		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// With null counting as 0, type 2 and null key and id give 2, then 2*37=74, then
			// 74*37=2738.
			hashCode = type != null ? type.hashCode() : 0;
			hashCode = hashCode
					* 37
					+ ((black_list_key != null) ? black_list_key.hashCode() : 0);
			hashCode = hashCode
					* 37
					+ ((black_list_item_id != null) ? black_list_item_id
							.hashCode() : 0);
			this.hashCode = hashCode;
		}
		return hashCode;
	}

	public static final class Builder extends Message.Builder<CheckBlackListReq> {

		public Integer type;
		public ByteString black_list_key;
		public ByteString black_list_item_id;

		public Builder() {
		}

		public Builder(CheckBlackListReq message) {
			super(message);
			if (message == null) {
				return;
			}
			this.type = message.type;
			this.black_list_key = message.black_list_key;
			this.black_list_item_id = message.black_list_item_id;
		}

		public Builder type(Integer type) {
			this.type = type;
			return this;
		}

		public Builder black_list_key(ByteString black_list_key) {
			this.black_list_key = black_list_key;
			return this;
		}

		public Builder black_list_item_id(ByteString black_list_item_id) {
			this.black_list_item_id = black_list_item_id;
			return this;
		}

		@Override
		public CheckBlackListReq build() {
			// Building fails if any of the three fields is still null.
			checkRequiredFields();
			return new CheckBlackListReq(this);
		}
	}

}

/*
 * Wire protobuf message with three required fields (uint32 type, bytes black_list_key, bytes
 * black_list_item_id), an optional uint32 check_flag and an optional embedded BlackListItem. It is
 * the element type of CheckBlackListBatchRsp.check_list. It pairs the three fields of
 * CheckBlackListReq with the check_flag and black_list_item fields that CheckBlackListRsp returns
 * for a single check. Builder.build() insists on the three required fields, while the public
 * constructor stores whatever it is given.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class CheckBlackListItem extends Message {

	public static final Integer DEFAULT_TYPE = 0;
	public static final ByteString DEFAULT_BLACK_LIST_KEY = ByteString.EMPTY;
	public static final ByteString DEFAULT_BLACK_LIST_ITEM_ID = ByteString.EMPTY;
	/**
	 * These are fallback values for absent fields. The constructor leaves unset fields null
	 * instead of applying them.
	 */
	public static final Integer DEFAULT_CHECK_FLAG = 0;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer type;

	@ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 2)
	public final ByteString black_list_key;

	@ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 3)
	public final ByteString black_list_item_id;

	@ProtoField(type = Datatype.UINT32, tag = 4)
	public final Integer check_flag;

	/**
	 * Only a tag is given: the field holds an embedded BlackListItem message, not a scalar.
	 */
	@ProtoField(tag = 5)
	public final BlackListItem black_list_item;

	public CheckBlackListItem(Integer type, ByteString black_list_key,
			ByteString black_list_item_id, Integer check_flag,
			BlackListItem black_list_item) {
		this.type = type;
		this.black_list_key = black_list_key;
		this.black_list_item_id = black_list_item_id;
		this.check_flag = check_flag;
		this.black_list_item = black_list_item;
	}

	private CheckBlackListItem(Builder builder) {
		this(builder.type, builder.black_list_key, builder.black_list_item_id,
				builder.check_flag, builder.black_list_item);
		// setBuilder is called after every field is assigned, so the base Message sees a fully
		// built object.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof CheckBlackListItem)) {
			return false;
		}
		CheckBlackListItem other = (CheckBlackListItem) obj;
		// All five fields must match. Two nulls count as equal through the inherited
		// Message.equals(Object, Object).
		return equals(type, other.type)
				&& equals(black_list_key, other.black_list_key)
				&& equals(black_list_item_id, other.black_list_item_id)
				&& equals(check_flag, other.check_flag)
				&& equals(black_list_item, other.black_list_item);
	}

	@Override
	public int hashCode() {
		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// Each step multiplies by 37 and adds the next field's hash, with null counting as 0.
			// For example, type 1 with every other field null gives 1, 37, 1369, 50653 and then
			// 1874161.
			hashCode = type != null ? type.hashCode() : 0;
			hashCode = hashCode
					* 37
					+ ((black_list_key != null) ? black_list_key.hashCode() : 0);
			hashCode = hashCode
					* 37
					+ ((black_list_item_id != null) ? black_list_item_id
							.hashCode() : 0);
			hashCode = hashCode * 37
					+ ((check_flag != null) ? check_flag.hashCode() : 0);
			hashCode = hashCode * 37
					+ ((black_list_item != null) ? black_list_item.hashCode()
							: 0);
			this.hashCode = hashCode;
		}
		return hashCode;
	}

	public static final class Builder extends Message.Builder<CheckBlackListItem> {

		public Integer type;
		public ByteString black_list_key;
		public ByteString black_list_item_id;
		public Integer check_flag;
		public BlackListItem black_list_item;

		public Builder() {
		}

		/**
		 * A null message leaves every field unset, like the no-argument constructor.
		 */
		public Builder(CheckBlackListItem message) {
			super(message);
			if (message == null) {
				return;
			}
			this.type = message.type;
			this.black_list_key = message.black_list_key;
			this.black_list_item_id = message.black_list_item_id;
			this.check_flag = message.check_flag;
			// The embedded message is shared by reference with the source, which is harmless only
			// because messages are immutable.
			this.black_list_item = message.black_list_item;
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

		public Builder check_flag(Integer check_flag) {
			this.check_flag = check_flag;
			return this;
		}

		public Builder black_list_item(BlackListItem black_list_item) {
			this.black_list_item = black_list_item;
			return this;
		}

		@Override
		public CheckBlackListItem build() {
			// checkRequiredFields fails the build while type, black_list_key or black_list_item_id
			// is null. check_flag and black_list_item may stay unset.
			checkRequiredFields();
			return new CheckBlackListItem(this);
		}
	}

}

/*
 * Wire protobuf message with three required fields: uint32 type (tag 1), bytes black_list_key (tag
 * 2) and bytes black_list_item_id (tag 3). DeleteBlackListRsp is the message that carries the
 * result for it. The nested Builder gathers the three values and build() refuses to create the
 * message until all are set. The public constructor takes the values as they are, nulls included.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class DeleteBlackListReq extends Message {

	public static final Integer DEFAULT_TYPE = 0;
	public static final ByteString DEFAULT_BLACK_LIST_KEY = ByteString.EMPTY;
	/**
	 * These are fallbacks for absent fields. The fields stay null when unset.
	 */
	public static final ByteString DEFAULT_BLACK_LIST_ITEM_ID = ByteString.EMPTY;

	/**
	 * Tag numbers must stay fixed, because encoded data names fields by tag alone.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer type;

	@ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 2)
	public final ByteString black_list_key;

	@ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 3)
	public final ByteString black_list_item_id;

	public DeleteBlackListReq(Integer type, ByteString black_list_key,
			ByteString black_list_item_id) {
		this.type = type;
		this.black_list_key = black_list_key;
		this.black_list_item_id = black_list_item_id;
	}

	private DeleteBlackListReq(Builder builder) {
		this(builder.type, builder.black_list_key, builder.black_list_item_id);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DeleteBlackListReq)) {
			return false;
		}
		DeleteBlackListReq other = (DeleteBlackListReq) obj;
		// Field-by-field comparison where two nulls count as equal. Instances of other classes
		// with the same fields never match.
		return equals(type, other.type)
				&& equals(black_list_key, other.black_list_key)
				&& equals(black_list_item_id, other.black_list_item_id);
	}

	@Override
	public int hashCode() {
		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// Null counts as 0 in each step. For example, type 4 with null key and id gives 4,
			// then 148, then 5476.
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

	public static final class Builder extends Message.Builder<DeleteBlackListReq> {

		public Integer type;
		public ByteString black_list_key;
		public ByteString black_list_item_id;

		public Builder() {
		}

		/**
		 * A null message leaves all three fields unset.
		 */
		public Builder(DeleteBlackListReq message) {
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
		public DeleteBlackListReq build() {
			// checkRequiredFields stops the build while any of the three fields is still null.
			checkRequiredFields();
			return new DeleteBlackListReq(this);
		}
	}

}

/*
 * Wire protobuf message with a required uint32 result (tag 1), an optional bytes errormsg (tag 2),
 * an optional uint32 check_flag (tag 3) and an optional embedded BlackListItem (tag 4). It carries
 * the same check_flag and black_list_item fields as CheckBlackListItem, but for one check rather
 * than a batch. Build it through the Builder, whose build() requires only result, or through the
 * public constructor, which checks nothing.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class CheckBlackListRsp extends Message {

	public static final Integer DEFAULT_RESULT = 0;
	public static final ByteString DEFAULT_ERRORMSG = ByteString.EMPTY;
	/**
	 * These constants are fallbacks for absent fields. The constructor does not apply them.
	 */
	public static final Integer DEFAULT_CHECK_FLAG = 0;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer result;

	@ProtoField(type = Datatype.BYTES, tag = 2)
	public final ByteString errormsg;

	@ProtoField(type = Datatype.UINT32, tag = 3)
	public final Integer check_flag;

	/**
	 * The type is left out, so the field is encoded as an embedded BlackListItem message.
	 */
	@ProtoField(tag = 4)
	public final BlackListItem black_list_item;

	public CheckBlackListRsp(Integer result, ByteString errormsg,
			Integer check_flag, BlackListItem black_list_item) {
		this.result = result;
		this.errormsg = errormsg;
		this.check_flag = check_flag;
		this.black_list_item = black_list_item;
	}

	private CheckBlackListRsp(Builder builder) {
		this(builder.result, builder.errormsg, builder.check_flag,
				builder.black_list_item);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof CheckBlackListRsp)) {
			return false;
		}
		CheckBlackListRsp other = (CheckBlackListRsp) obj;
		// Null fields compare equal to null through the inherited two-argument equals.
		return equals(result, other.result) && equals(errormsg, other.errormsg)
				&& equals(check_flag, other.check_flag)
				&& equals(black_list_item, other.black_list_item);
	}

	@Override
	public int hashCode() {
		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// The hash is a chain of 37-multiplies with null counting as 0. For example, result 1
			// and everything else null gives 1, 37, 1369, then 50653.
			hashCode = result != null ? result.hashCode() : 0;
			hashCode = hashCode * 37
					+ ((errormsg != null) ? errormsg.hashCode() : 0);
			hashCode = hashCode * 37
					+ ((check_flag != null) ? check_flag.hashCode() : 0);
			hashCode = hashCode * 37
					+ ((black_list_item != null) ? black_list_item.hashCode()
							: 0);
			this.hashCode = hashCode;
		}
		return hashCode;
	}

	public static final class Builder extends Message.Builder<CheckBlackListRsp> {

		public Integer result;
		public ByteString errormsg;
		public Integer check_flag;
		public BlackListItem black_list_item;

		public Builder() {
		}

		/**
		 * The embedded BlackListItem is copied by reference, not deep-copied.
		 */
		public Builder(CheckBlackListRsp message) {
			super(message);
			if (message == null) {
				return;
			}
			this.result = message.result;
			this.errormsg = message.errormsg;
			this.check_flag = message.check_flag;
			this.black_list_item = message.black_list_item;
		}

		public Builder result(Integer result) {
			this.result = result;
			return this;
		}

		public Builder errormsg(ByteString errormsg) {
			this.errormsg = errormsg;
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
		public CheckBlackListRsp build() {
			// Only result is required here. errormsg, check_flag and black_list_item may all be
			// null in the built message.
			checkRequiredFields();
			return new CheckBlackListRsp(this);
		}
	}

}

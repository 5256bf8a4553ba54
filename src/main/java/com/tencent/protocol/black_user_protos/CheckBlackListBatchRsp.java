/*
 * Wire protobuf message with a required uint32 result (tag 1), an optional bytes errormsg (tag 2)
 * and a repeated list of CheckBlackListItem messages (tag 3). Callers build it through the nested
 * Builder, whose build() checks that result is set before it calls the private constructor, or
 * through the public constructor, which skips that check. All fields are final, and hashCode is
 * worked out once and kept in the inherited hashCode field.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class CheckBlackListBatchRsp extends Message {

	public static final Integer DEFAULT_RESULT = 0;
	public static final ByteString DEFAULT_ERRORMSG = ByteString.EMPTY;
	/**
	 * These are fallbacks for readers. The constructor never puts them in, so a field that was not
	 * set stays null.
	 */
	public static final List<CheckBlackListItem> DEFAULT_CHECK_LIST = Collections.emptyList();

	/**
	 * Tag numbers identify fields in the encoded bytes. Renumbering one breaks reading data that
	 * was written with the old number.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer result;

	@ProtoField(type = Datatype.BYTES, tag = 2)
	public final ByteString errormsg;

	@ProtoField(tag = 3, label = Label.REPEATED, messageType = CheckBlackListItem.class)
	public final List<CheckBlackListItem> check_list;

	public CheckBlackListBatchRsp(Integer result, ByteString errormsg,
			List<CheckBlackListItem> check_list) {
		this.result = result;
		this.errormsg = errormsg;
		// Only the list goes through Message.immutableCopyOf; the other two values are stored as
		// passed.
		this.check_list = Message.immutableCopyOf(check_list);
	}

	private CheckBlackListBatchRsp(Builder builder) {
		this(builder.result, builder.errormsg, builder.check_list);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof CheckBlackListBatchRsp)) {
			return false;
		}
		CheckBlackListBatchRsp other = (CheckBlackListBatchRsp) obj;
		return equals(result, other.result) && equals(errormsg, other.errormsg)
				&& equals(check_list, other.check_list);
	}

	@Override
	public int hashCode() {
		int hashCode = this.hashCode;
		// Zero marks the cache as empty, so a message whose real hash is 0 is hashed again on
		// every call.
		if (hashCode == 0) {
			hashCode = result != null ? result.hashCode() : 0;
			hashCode = hashCode * 37 + ((errormsg != null) ? errormsg.hashCode() : 0);
			// A null list adds 1, not 0, and an empty List also hashes to 1, so null and empty
			// check_list hash alike. For example, result 0 with no errormsg gives 0*37+0=0, then
			// 0*37+1=1.
			hashCode = hashCode * 37 + ((check_list != null) ? check_list.hashCode() : 1);
			this.hashCode = hashCode;
		}
		return hashCode;
	}

	public static final class Builder extends Message.Builder<CheckBlackListBatchRsp> {

		public Integer result;
		public ByteString errormsg;
		public List<CheckBlackListItem> check_list;

		public Builder() {
		}

		public Builder(CheckBlackListBatchRsp message) {
			super(message);
			if (message == null) {
				return;
			}
			this.result = message.result;
			this.errormsg = message.errormsg;
			this.check_list = CheckBlackListBatchRsp.copyOf(message.check_list);
		}

		public Builder result(Integer result) {
			this.result = result;
			return this;
		}

		public Builder errormsg(ByteString errormsg) {
			this.errormsg = errormsg;
			return this;
		}

		public Builder check_list(List<CheckBlackListItem> check_list) {
			// checkForNulls rejects a list that holds a null element before the list is stored.
			this.check_list = checkForNulls(check_list);
			return this;
		}

		@Override
		public CheckBlackListBatchRsp build() {
			checkRequiredFields();
			return new CheckBlackListBatchRsp(this);
		}
	}

}

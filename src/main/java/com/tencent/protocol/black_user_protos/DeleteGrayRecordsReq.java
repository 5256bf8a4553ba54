/*
 * Builds a Wire protobuf request that names an operator and lists GrayRecord entries. The message
 * is created either through the public constructor or through the nested Builder. Builder.build()
 * checks the REQUIRED operator_name before it calls the private constructor. equals and hashCode
 * both cover the two fields, and the hash is cached in the inherited hashCode field after its
 * first nonzero result.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class DeleteGrayRecordsReq extends Message {

	/**
	 * The constructors never substitute these DEFAULT_ values, so a field left null stays null in
	 * the built message.
	 */
	public static final ByteString DEFAULT_OPERATOR_NAME = ByteString.EMPTY;

	public static final List<GrayRecord> DEFAULT_DELETED_RECORDS_LIST = Collections
			.emptyList();

	/**
	 * 操作者名字
	 */
	@ProtoField(tag = 1, type = Datatype.BYTES, label = Label.REQUIRED)
	public final ByteString operator_name;

	/**
	 * 删除的记录
	 */
	@ProtoField(tag = 2, label = Label.REPEATED, messageType = GrayRecord.class)
	public final List<GrayRecord> deleted_records_list;

	public DeleteGrayRecordsReq(ByteString operator_name,
			List<GrayRecord> deleted_records_list) {
		this.operator_name = operator_name;
		// Unlike operator_name, which is assigned directly, the list is passed through
		// immutableCopyOf before it is stored.
		this.deleted_records_list = immutableCopyOf(deleted_records_list);
	}

	private DeleteGrayRecordsReq(Builder builder) {
		this(builder.operator_name, builder.deleted_records_list);
		// Runs after the field constructor so that Wire's builder-held state, such as unknown
		// fields, reaches the finished message.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof DeleteGrayRecordsReq))
			return false;
		DeleteGrayRecordsReq other = (DeleteGrayRecordsReq) obj;
		return equals(operator_name, other.operator_name)
				&& equals(deleted_records_list, other.deleted_records_list);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// Zero means the hash has not been computed yet, so a message whose hash really is 0 is
		// hashed again on every call. A null list adds 1, which equals an empty List's own
		// hashCode, so a null list and an empty list hash alike.
		if (result == 0) {
			result = operator_name != null ? operator_name.hashCode() : 0;
			result = result * 37
					+ (deleted_records_list != null ? deleted_records_list
							.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<DeleteGrayRecordsReq> {

		public ByteString operator_name;
		public List<GrayRecord> deleted_records_list;

		public Builder() {
		}

		public Builder(DeleteGrayRecordsReq message) {
			super(message);
			if (message == null)
				return;
			this.operator_name = message.operator_name;
			this.deleted_records_list = copyOf(message.deleted_records_list);
		}

		public Builder operator_name(ByteString operator_name) {
			this.operator_name = operator_name;
			return this;
		}

		public Builder deleted_records_list(List<GrayRecord> deleted_records_list) {
			// checkForNulls rejects a list that holds null elements before the list is kept.
			this.deleted_records_list = checkForNulls(deleted_records_list);
			return this;
		}

		@Override
		public DeleteGrayRecordsReq build() {
			// Throws instead of building when operator_name is still null; the repeated list is
			// not checked here.
			checkRequiredFields();
			return new DeleteGrayRecordsReq(this);
		}
	}

}

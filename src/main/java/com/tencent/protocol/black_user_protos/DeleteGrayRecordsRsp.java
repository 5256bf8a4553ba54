/*
 * Builds a Wire protobuf reply that pairs a REQUIRED uint32 result with a repeated list of
 * GrayRecord entries. It can be made through the nested Builder, whose build() checks that result
 * is set, or through the public constructor, which skips that check. equals and hashCode cover
 * both fields, and the hash is cached after its first nonzero value.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class DeleteGrayRecordsRsp extends Message {

	/**
	 * Java's Integer is signed, so a uint32 result above Integer.MAX_VALUE appears negative;
	 * Integer.toUnsignedLong reads it unsigned.
	 */
	public static final Integer DEFAULT_RESULT = 0;

	public static final List<GrayRecord> DEFAULT_DELETED_RECORDS_LIST = Collections
			.emptyList();

	/**
	 * 错误码
	 */
	@ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
	public final Integer result;

	/**
	 * 删除的记录
	 */
	@ProtoField(tag = 2, label = Label.REPEATED, messageType = GrayRecord.class)
	public final List<GrayRecord> deleted_records_list;

	public DeleteGrayRecordsRsp(Integer result,
			List<GrayRecord> deleted_records_list) {
		this.result = result;
		this.deleted_records_list = immutableCopyOf(deleted_records_list);
	}

	private DeleteGrayRecordsRsp(Builder builder) {
		this(builder.result, builder.deleted_records_list);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof DeleteGrayRecordsRsp))
			return false;
		DeleteGrayRecordsRsp other = (DeleteGrayRecordsRsp) obj;
		return equals(result, other.result)
				&& equals(deleted_records_list, other.deleted_records_list);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// this.result is needed because the local variable result shadows the field. For
			// example, result=0 with an empty list gives 0*37+1 = 37.
			result = this.result != null ? this.result.hashCode() : 0;
			result = result * 37
					+ (deleted_records_list != null ? deleted_records_list
							.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<DeleteGrayRecordsRsp> {

		public Integer result;
		public List<GrayRecord> deleted_records_list;

		public Builder() {
		}

		public Builder(DeleteGrayRecordsRsp message) {
			super(message);
			if (message == null)
				return;
			this.result = message.result;
			// Only the list goes through copyOf; result is an immutable Integer and is assigned
			// directly.
			this.deleted_records_list = copyOf(message.deleted_records_list);
		}

		public Builder result(Integer result) {
			this.result = result;
			return this;
		}

		public Builder deleted_records_list(List<GrayRecord> deleted_records_list) {
			this.deleted_records_list = checkForNulls(deleted_records_list);
			return this;
		}

		@Override
		public DeleteGrayRecordsRsp build() {
			// Throws when result is still null; an unset list does not stop the build.
			checkRequiredFields();
			return new DeleteGrayRecordsRsp(this);
		}
	}

}

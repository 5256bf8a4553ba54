/*
 * Describes one message for a batch push: business type, from_uuid, client type, message type and
 * byte content, plus a repeated list of byte-string uuids. Builder gathers the fields, and build()
 * rejects a missing REQUIRED field before passing the builder to the private constructor. That
 * constructor wraps uuid_list with immutableCopyOf and hands the rest over unchanged. equals and
 * hashCode compare all six fields in declaration order.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class PushBatchUserMessageReq extends Message {

	public static final Integer DEFAULT_BUSINESS_TYPE = 0;
	/**
	 * Here the uuids are ByteString values rather than String as in GetMessageRsp, so their
	 * default is ByteString.EMPTY.
	 */
	public static final ByteString DEFAULT_FROM_UUID = ByteString.EMPTY;
	public static final Integer DEFAULT_CLIENT_TYPE = 0;
	public static final Integer DEFAULT_MSG_TYPE = 0;
	public static final ByteString DEFAULT_MSG_CONTENT = ByteString.EMPTY;
	public static final List<ByteString> DEFAULT_UUID_LIST = Collections.emptyList();

	/**
	 * business_type is typed as Integer rather than an enum, so nothing here restricts it to the
	 * codes in business_types.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer business_type;

	@ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 2)
	public final ByteString from_uuid;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 3)
	public final Integer client_type;

	/**
	 * msg_type is likewise a plain Integer, so nothing here restricts it to the codes in
	 * msg_notify_svr_msg_types.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 4)
	public final Integer msg_type;

	@ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 5)
	public final ByteString msg_content;

	/**
	 * Each uuid is one element of this repeated BYTES field. It is the only field that build()
	 * does not check.
	 */
	@ProtoField(label = Label.REPEATED, type = Datatype.BYTES, tag = 6)
	public final List<ByteString> uuid_list;

	public PushBatchUserMessageReq(Integer business_type, ByteString from_uuid, Integer client_type, Integer msg_type, ByteString msg_content,
			List<ByteString> uuid_list) {
		this.business_type = business_type;
		this.from_uuid = from_uuid;
		this.client_type = client_type;
		this.msg_type = msg_type;
		this.msg_content = msg_content;
		// Only the list passes through immutableCopyOf. The remaining arguments are immutable and
		// are stored as given.
		this.uuid_list = immutableCopyOf(uuid_list);
	}

	private PushBatchUserMessageReq(Builder builder) {
		this(builder.business_type, builder.from_uuid, builder.client_type, builder.msg_type, builder.msg_content, builder.uuid_list);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof PushBatchUserMessageReq)) {
			return false;
		}
		PushBatchUserMessageReq o = (PushBatchUserMessageReq) obj;
		// Each field is compared with the null-tolerant static helper, so two builders left unset
		// on the same fields produce equal messages.
		return equals(business_type, o.business_type) && equals(from_uuid, o.from_uuid) && equals(client_type, o.client_type) &&
		 equals(msg_type, o.msg_type) && equals(msg_content, o.msg_content) && equals(uuid_list, o.uuid_list);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = business_type != null ? business_type.hashCode() : 0;
			result = result * 37 + (from_uuid != null ? from_uuid.hashCode() : 0);
			result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
			result = result * 37 + (msg_type != null ? msg_type.hashCode() : 0);
			result = result * 37 + (msg_content != null ? msg_content.hashCode() : 0);
			// A null list adds 1 instead of 0. An instance with every field null therefore hashes
			// to 1, which keeps it distinct from the "not yet computed" marker 0.
			result = result * 37 + (uuid_list != null ? uuid_list.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<PushBatchUserMessageReq> {

		public Integer business_type;
		public ByteString from_uuid;
		public Integer client_type;
		public Integer msg_type;
		public ByteString msg_content;
		public List<ByteString> uuid_list;

		public Builder() {
		}

		public Builder(PushBatchUserMessageReq message) {
			super(message);
			if (message == null) {
				return;
			}
			business_type = message.business_type;
			from_uuid = message.from_uuid;
			client_type = message.client_type;
			msg_type = message.msg_type;
			msg_content = message.msg_content;
			// uuid_list is the only field passed through copyOf. The ByteString and Integer fields
			// are immutable and are shared directly.
			uuid_list = copyOf(message.uuid_list);
		}

		public Builder business_type(Integer business_type) {
			this.business_type = business_type;
			return this;
		}

		public Builder from_uuid(ByteString from_uuid) {
			this.from_uuid = from_uuid;
			return this;
		}

		public Builder client_type(Integer client_type) {
			this.client_type = client_type;
			return this;
		}

		public Builder msg_type(Integer msg_type) {
			this.msg_type = msg_type;
			return this;
		}

		public Builder msg_content(ByteString msg_content) {
			this.msg_content = msg_content;
			return this;
		}

		public Builder uuid_list(List<ByteString> uuid_list) {
			// checkForNulls screens the list for null elements. Setting the public field directly
			// bypasses that check.
			this.uuid_list = checkForNulls(uuid_list);
			return this;
		}

		@Override
		public PushBatchUserMessageReq build() {
			// Requires the first five fields. An empty or unset uuid_list still builds.
			checkRequiredFields();
			return new PushBatchUserMessageReq(this);
		}
	}

}

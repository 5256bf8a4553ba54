/*
 * Holds a reply carrying a batch of MsgBoxContent entries together with a result code, a uuid, a
 * client type, an is_finish marker and two optional ack fields, as an immutable Wire protobuf
 * message. Instances come either from the public constructor or from Builder. Builder's build()
 * checks the REQUIRED fields and then calls the private constructor, which delegates to the public
 * one. equals and hashCode compare all seven fields, and hashCode caches its sum in the inherited
 * hashCode field.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class GetMessageRsp extends Message {

	/**
	 * The DEFAULT_ constants are never applied by this class. An unset field stays null, so
	 * readers have to fall back on these values themselves when they meet a null.
	 */
	public static final String DEFAULT_UUID = "";
	public static final Integer DEFAULT_RESULT = 0;
	public static final Integer DEFAULT_CLIENT_TYPE = 0;
	public static final List<MsgBoxContent> DEFAULT_RSP_MSG_LIST = Collections.emptyList();
	public static final Integer DEFAULT_IS_FINISH = 0;
	public static final ByteString DEFAULT_ACK_BUFFER = ByteString.EMPTY;
	public static final Integer DEFAULT_ACK_FLAG = 0;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer result;

	@ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 2)
	public final String uuid;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 3)
	public final Integer client_type;

	/**
	 * Tag 4 is a repeated nested message, which is why it has no Datatype. It is also the only
	 * field the constructor wraps with immutableCopyOf.
	 */
	@ProtoField(label = Label.REPEATED, tag = 4, messageType = MsgBoxContent.class)
	public final List<MsgBoxContent> rsp_msg_list;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 5)
	public final Integer is_finish;

	/**
	 * Tags 6 and 7 carry no REQUIRED label, so build() accepts them as null.
	 */
	@ProtoField(type = Datatype.BYTES, tag = 6)
	public final ByteString ack_buffer;

	@ProtoField(type = Datatype.UINT32, tag = 7)
	public final Integer ack_flag;

	public GetMessageRsp(Integer result, String uuid, Integer client_type, List<MsgBoxContent> rsp_msg_list, Integer is_finish, ByteString ack_buffer,
			Integer ack_flag) {
		this.result = result;
		this.uuid = uuid;
		this.client_type = client_type;
		// Only the list is wrapped. Every other argument is an immutable Integer, String or
		// ByteString and is stored as given.
		this.rsp_msg_list = immutableCopyOf(rsp_msg_list);
		this.is_finish = is_finish;
		this.ack_buffer = ack_buffer;
		this.ack_flag = ack_flag;
	}

	private GetMessageRsp(Builder builder) {
		this(builder.result, builder.uuid, builder.client_type, builder.rsp_msg_list, builder.is_finish, builder.ack_buffer, builder.ack_flag);
		// Hands the builder to the Wire base class once all seven fields are assigned.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof GetMessageRsp)) {
			return false;
		}
		GetMessageRsp o = (GetMessageRsp) obj;
		// Message's static equals helper compares each pair of fields and tolerates nulls on both
		// sides, so two unset fields count as equal.
		return equals(result, o.result) && equals(uuid, o.uuid) && equals(client_type, o.client_type) && equals(rsp_msg_list, o.rsp_msg_list)
				&& equals(is_finish, o.is_finish) && equals(ack_buffer, o.ack_buffer) && equals(ack_flag, o.ack_flag);
	}

	@Override
	public int hashCode() {
		// A stored 0 means the hash has not been computed yet. A null list adds 1 instead of 0, so
		// an instance with every field null hashes to 1*37*37*37 = 50653 and is still cached.
		int result = hashCode;
		if (result == 0) {
			result = this.result != null ? this.result.hashCode() : 0;
			result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
			result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
			result = result * 37 + (rsp_msg_list != null ? rsp_msg_list.hashCode() : 1);
			result = result * 37 + (is_finish != null ? is_finish.hashCode() : 0);
			result = result * 37 + (ack_buffer != null ? ack_buffer.hashCode() : 0);
			result = result * 37 + (ack_flag != null ? ack_flag.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	/**
	 * The builder is a mutable staging area. Its public fields can be set directly or through the
	 * chained setters before build() freezes them.
	 */
	public static final class Builder extends com.squareup.wire.Message.Builder<GetMessageRsp> {

		public Integer result;
		public String uuid;
		public Integer client_type;
		public List<MsgBoxContent> rsp_msg_list;
		public Integer is_finish;
		public ByteString ack_buffer;
		public Integer ack_flag;

		public Builder() {
		}

		public Builder(GetMessageRsp message) {
			super(message);
			// A null message leaves every field null, just like the no-arg constructor, once
			// super(message) has run.
			if (message == null) {
				return;
			}
			result = message.result;
			uuid = message.uuid;
			client_type = message.client_type;
			// rsp_msg_list is the only field passed through copyOf. The other fields are immutable
			// values and are assigned directly.
			rsp_msg_list = copyOf(message.rsp_msg_list);
			is_finish = message.is_finish;
			ack_buffer = message.ack_buffer;
			ack_flag = message.ack_flag;
		}

		public Builder result(Integer result) {
			this.result = result;
			return this;
		}

		public Builder uuid(String uuid) {
			this.uuid = uuid;
			return this;
		}

		public Builder client_type(Integer client_type) {
			this.client_type = client_type;
			return this;
		}

		public Builder rsp_msg_list(List<MsgBoxContent> rsp_msg_list) {
			// checkForNulls screens the list for null elements before it is stored. Writing the
			// public field directly skips that check.
			this.rsp_msg_list = checkForNulls(rsp_msg_list);
			return this;
		}

		public Builder is_finish(Integer is_finish) {
			this.is_finish = is_finish;
			return this;
		}

		public Builder ack_buffer(ByteString ack_buffer) {
			this.ack_buffer = ack_buffer;
			return this;
		}

		public Builder ack_flag(Integer ack_flag) {
			this.ack_flag = ack_flag;
			return this;
		}

		@Override
		public GetMessageRsp build() {
			// Fails while result, uuid, client_type or is_finish is still null. rsp_msg_list,
			// ack_buffer and ack_flag are not checked.
			checkRequiredFields();
			return new GetMessageRsp(this);
		}
	}

}

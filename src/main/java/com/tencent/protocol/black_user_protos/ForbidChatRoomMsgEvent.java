/*
 * Builds a Wire protobuf event that carries a string uuid and a byte-string chat_room_id, both
 * REQUIRED. Builder.build() enforces both fields before the private constructor takes the values
 * and hands over the builder's state with setBuilder. The public constructor stores its arguments
 * without any check. equals and hashCode cover both fields.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ForbidChatRoomMsgEvent extends Message {

	public static final String DEFAULT_UUID = "";
	public static final ByteString DEFAULT_CHAT_ROOM_ID = ByteString.EMPTY;

	@ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
	public final String uuid;

	@ProtoField(tag = 2, type = Datatype.BYTES, label = Label.REQUIRED)
	public final ByteString chat_room_id;

	public ForbidChatRoomMsgEvent(String uuid, ByteString chat_room_id) {
		this.uuid = uuid;
		this.chat_room_id = chat_room_id;
	}

	private ForbidChatRoomMsgEvent(Builder builder) {
		this(builder.uuid, builder.chat_room_id);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof ForbidChatRoomMsgEvent))
			return false;
		ForbidChatRoomMsgEvent other = (ForbidChatRoomMsgEvent) obj;
		return equals(uuid, other.uuid)
				&& equals(chat_room_id, other.chat_room_id);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = uuid != null ? uuid.hashCode() : 0;
			// Here a null field adds 0, whereas the list messages add 1 for a null list. For
			// example, both fields null give 0*37+0 = 0, which leaves the cache at 0, so the hash
			// is computed again on each call.
			result = result * 37 + (chat_room_id != null ? chat_room_id.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<ForbidChatRoomMsgEvent> {

		public String uuid;
		public ByteString chat_room_id;

		public Builder() {
		}

		/**
		 * Passing null returns an empty builder; otherwise both values are assigned directly from
		 * the message.
		 */
		public Builder(ForbidChatRoomMsgEvent message) {
			super(message);
			if (message == null)
				return;
			this.uuid = message.uuid;
			this.chat_room_id = message.chat_room_id;
		}

		public Builder uuid(String uuid) {
			this.uuid = uuid;
			return this;
		}

		public Builder chat_room_id(ByteString chat_room_id) {
			this.chat_room_id = chat_room_id;
			return this;
		}

		@Override
		public ForbidChatRoomMsgEvent build() {
			// Throws if either uuid or chat_room_id is still null.
			checkRequiredFields();
			return new ForbidChatRoomMsgEvent(this);
		}
	}

}

/*
 * Wire protobuf message with a required uint32 result (tag 1) and optional bytes errormsg (tag 2)
 * and md5 (tag 3). It is built through the Builder, whose build() demands only result, or through
 * the public constructor, which checks nothing. Fields are final, and the hash is cached after the
 * first call.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class DeleteBlackListRsp extends Message {

	public static final Integer DEFAULT_RESULT = 0;
	public static final ByteString DEFAULT_ERRORMSG = ByteString.EMPTY;
	/**
	 * The constructor never applies these fallbacks, so unset fields stay null.
	 */
	public static final ByteString DEFAULT_MD5 = ByteString.EMPTY;

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
	public final Integer result;

	@ProtoField(type = Datatype.BYTES, tag = 2)
	public final ByteString errormsg;

	@ProtoField(type = Datatype.BYTES, tag = 3)
	public final ByteString md5;

	public DeleteBlackListRsp(Integer result, ByteString errormsg,
			ByteString md5) {
		this.result = result;
		this.errormsg = errormsg;
		this.md5 = md5;
	}

	private DeleteBlackListRsp(Builder builder) {
		this(builder.result, builder.errormsg, builder.md5);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DeleteBlackListRsp)) {
			return false;
		}
		DeleteBlackListRsp other = (DeleteBlackListRsp) obj;
		// Null errormsg or md5 on both sides counts as equal.
		return equals(result, other.result) && equals(errormsg, other.errormsg)
				&& equals(md5, other.md5);
	}

	@Override
	public int hashCode() {
		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// With null as 0, result 5 and no errormsg or md5 gives 5, 185, then 6845.
			hashCode = result != null ? result.hashCode() : 0;
			hashCode = hashCode * 37
					+ ((errormsg != null) ? errormsg.hashCode() : 0);
			hashCode = hashCode * 37 + ((md5 != null) ? md5.hashCode() : 0);
			this.hashCode = hashCode;
		}
		return hashCode;
	}

	public static final class Builder extends Message.Builder<DeleteBlackListRsp> {

		public Integer result;
		public ByteString errormsg;
		public ByteString md5;

		public Builder() {
		}

		/**
		 * A null message leaves the builder empty.
		 */
		public Builder(DeleteBlackListRsp message) {
			super(message);
			if (message == null) {
				return;
			}
			this.result = message.result;
			this.errormsg = message.errormsg;
			this.md5 = message.md5;
		}

		public Builder result(Integer result) {
			this.result = result;
			return this;
		}

		public Builder errormsg(ByteString errormsg) {
			this.errormsg = errormsg;
			return this;
		}

		public Builder md5(ByteString md5) {
			this.md5 = md5;
			return this;
		}

		@Override
		public DeleteBlackListRsp build() {
			// errormsg and md5 may be missing, but a null result makes building fail.
			checkRequiredFields();
			return new DeleteBlackListRsp(this);
		}
	}

}

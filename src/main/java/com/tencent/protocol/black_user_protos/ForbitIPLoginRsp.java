/*
 * Builds a Wire protobuf reply with a REQUIRED uint32 result, optional uint32 ip and roomid, and
 * an optional byte-string errormsg. Three of the four fields are optional, so build() checks only
 * result. The Builder fills fields through chained setters before build() calls the private
 * constructor and setBuilder. equals and hashCode cover all four fields in tag order, and the hash
 * is cached once it is nonzero.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ForbitIPLoginRsp extends Message {

	public static final Integer DEFAULT_RESULT = 0;

	public static final Integer DEFAULT_IP = 0;

	public static final Integer DEFAULT_ROOMID = 0;

	/**
	 * The constructors never apply these DEFAULT_ constants, so an unset ip, roomid or errormsg
	 * reads as null.
	 */
	public static final ByteString DEFAULT_ERRORMSG = ByteString.EMPTY;

	/**
	 * 返回错误码
	 */
	@ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
	public final Integer result;

	/**
	 * 封禁IP
	 */
	@ProtoField(tag = 2, type = Datatype.UINT32)
	public final Integer ip;

	/**
	 * 房间号
	 */
	@ProtoField(tag = 3, type = Datatype.UINT32)
	public final Integer roomid;

	/**
	 * 错误信息
	 */
	@ProtoField(tag = 4, type = Datatype.BYTES)
	public final ByteString errormsg;

	public ForbitIPLoginRsp(Integer result, Integer ip, Integer roomid,
			ByteString errormsg) {
		this.result = result;
		this.ip = ip;
		this.roomid = roomid;
		this.errormsg = errormsg;
	}

	private ForbitIPLoginRsp(Builder builder) {
		this(builder.result, builder.ip, builder.roomid, builder.errormsg);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof ForbitIPLoginRsp))
			return false;
		ForbitIPLoginRsp other = (ForbitIPLoginRsp) obj;
		return equals(result, other.result) && equals(ip, other.ip)
				&& equals(roomid, other.roomid)
				&& equals(errormsg, other.errormsg);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// For example, result=0 with every optional field null gives 0 at each step, so the
			// cache stays 0 and the hash is computed again on every call.
			result = this.result != null ? this.result.hashCode() : 0;
			result = result * 37 + (ip != null ? ip.hashCode() : 0);
			result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
			result = result * 37 + (errormsg != null ? errormsg.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ForbitIPLoginRsp> {

		public Integer result;
		public Integer ip;
		public Integer roomid;
		public ByteString errormsg;

		public Builder() {
		}

		/**
		 * Copies an existing reply into a builder, for example to change result while keeping the
		 * other fields; a null message gives an empty builder.
		 */
		public Builder(ForbitIPLoginRsp message) {
			super(message);
			if (message == null)
				return;
			this.result = message.result;
			this.ip = message.ip;
			this.roomid = message.roomid;
			this.errormsg = message.errormsg;
		}

		public Builder result(Integer result) {
			this.result = result;
			return this;
		}

		public Builder ip(Integer ip) {
			this.ip = ip;
			return this;
		}

		public Builder roomid(Integer roomid) {
			this.roomid = roomid;
			return this;
		}

		public Builder errormsg(ByteString errormsg) {
			this.errormsg = errormsg;
			return this;
		}

		@Override
		public ForbitIPLoginRsp build() {
			// Throws when result is null; the other three fields may be left unset.
			checkRequiredFields();
			return new ForbitIPLoginRsp(this);
		}
	}

}

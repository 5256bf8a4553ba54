/*
 * Builds a Wire protobuf request with three uint32 fields: ip and forbittime are REQUIRED and
 * roomid is optional. Builder.build() rejects the request when ip or forbittime is null. The
 * private constructor then takes the three values and calls setBuilder. equals and hashCode cover
 * all three fields in tag order.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ForbitIPLoginReq extends Message {

	/**
	 * uint32 values are held in a signed Integer, so any value above Integer.MAX_VALUE appears
	 * negative; use Integer.toUnsignedLong when the full range matters.
	 */
	public static final Integer DEFAULT_IP = 0;

	public static final Integer DEFAULT_ROOMID = 0;

	public static final Integer DEFAULT_FORBITTIME = 0;

	/**
	 * 封禁IP
	 */
	@ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
	public final Integer ip;

	/**
	 * 房间号
	 */
	@ProtoField(tag = 2, type = Datatype.UINT32)
	public final Integer roomid;

	/**
	 * 封禁时间
	 */
	@ProtoField(tag = 3, type = Datatype.UINT32, label = Label.REQUIRED)
	public final Integer forbittime;

	public ForbitIPLoginReq(Integer ip, Integer roomid, Integer forbittime) {
		this.ip = ip;
		this.roomid = roomid;
		this.forbittime = forbittime;
	}

	private ForbitIPLoginReq(Builder builder) {
		this(builder.ip, builder.roomid, builder.forbittime);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof ForbitIPLoginReq))
			return false;
		ForbitIPLoginReq other = (ForbitIPLoginReq) obj;
		return equals(ip, other.ip) && equals(roomid, other.roomid)
				&& equals(forbittime, other.forbittime);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// For example, ip=1, roomid unset and forbittime=2 give 1, then 1*37+0 = 37, then
			// 37*37+2 = 1371.
			result = ip != null ? ip.hashCode() : 0;
			result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
			result = result * 37
					+ (forbittime != null ? forbittime.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ForbitIPLoginReq> {

		public Integer ip;
		public Integer roomid;
		public Integer forbittime;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder; otherwise the three values are assigned directly,
		 * ready for one of them to be changed before build().
		 */
		public Builder(ForbitIPLoginReq message) {
			super(message);
			if (message == null)
				return;
			this.ip = message.ip;
			this.roomid = message.roomid;
			this.forbittime = message.forbittime;
		}

		public Builder ip(Integer ip) {
			this.ip = ip;
			return this;
		}

		public Builder roomid(Integer roomid) {
			this.roomid = roomid;
			return this;
		}

		public Builder forbittime(Integer forbittime) {
			this.forbittime = forbittime;
			return this;
		}

		@Override
		public ForbitIPLoginReq build() {
			// Only ip and forbittime are checked, so roomid may be null.
			checkRequiredFields();
			return new ForbitIPLoginReq(this);
		}
	}

}

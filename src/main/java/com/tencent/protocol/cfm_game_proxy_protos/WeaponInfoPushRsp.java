/*
 * Wire protobuf message with one required unsigned 32-bit field, result, at tag 1. It is made
 * either through the public constructor or through Builder, whose build() checks the required
 * field before calling the private constructor.
 */
package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WeaponInfoPushRsp extends Message {

	public static final Integer DEFAULT_RESULT = 0;

	/**
	 * 0 表示推送成功 1 表示推送失败
	 */
	@ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
	public final Integer result;

	public WeaponInfoPushRsp(Integer result) {
		this.result = result;
	}

	private WeaponInfoPushRsp(Builder builder) {
		this(builder.result);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj == this) || (obj instanceof WeaponInfoPushRsp && equals(result, ((WeaponInfoPushRsp) obj).result));
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited hashCode field, where 0 means not yet computed. For
		// example, result 7 hashes to 7 and is stored, while a null or 0 result gives 0 and is
		// recomputed on every call.
		int result = hashCode;
		return result != 0 ? result : (hashCode = this.result != null ? this.result.hashCode() : 0);
	}

	public static final class Builder extends Message.Builder<WeaponInfoPushRsp> {

		public Integer result;

		public Builder() {
		}

		public Builder(WeaponInfoPushRsp message) {
			super(message);
			if (message == null)
				return;
			this.result = message.result;
		}

		/**
		 * 0 表示推送成功 1 表示推送失败
		 */
		public Builder result(Integer value) {
			this.result = value;
			return this;
		}

		@Override
		public WeaponInfoPushRsp build() {
			// Fails while result is still unset, because the field is marked REQUIRED.
			checkRequiredFields();
			return new WeaponInfoPushRsp(this);
		}
	}

}

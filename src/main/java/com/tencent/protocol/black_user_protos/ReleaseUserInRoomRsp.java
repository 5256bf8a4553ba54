/*
 * Immutable protobuf reply with a required uint32 result and optional error bytes. Builder.build()
 * rejects a null result, while the public constructor takes any values. equals compares both
 * fields, and hashCode caches its value after the first nonzero computation.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ReleaseUserInRoomRsp extends Message {

    /**
     * Zero default for result; the constructor stores null as given rather than substituting this.
     */
    public static final Integer DEFAULT_RESULT = 0;
    public static final ByteString DEFAULT_ERR_MSG = ByteString.EMPTY;

    @ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Datatype.BYTES)
    public final ByteString err_msg;

    public ReleaseUserInRoomRsp(Integer result, ByteString err_msg) {
        this.result = result;
        this.err_msg = err_msg;
    }

    private ReleaseUserInRoomRsp(Builder builder) {
        this(builder.result, builder.err_msg);
        // Passes builder-held state such as unknown fields to the reply.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReleaseUserInRoomRsp)) return false;
        ReleaseUserInRoomRsp o = (ReleaseUserInRoomRsp) other;
        return equals(result, o.result)
                && equals(err_msg, o.err_msg);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            // Example: result 2 with err_msg null gives 2*37+0 = 74.
            result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReleaseUserInRoomRsp> {

        public Integer result;
        public ByteString err_msg;

        public Builder() {
        }

        /**
         * A null message yields an empty builder.
         */
        public Builder(ReleaseUserInRoomRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.err_msg = message.err_msg;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder err_msg(ByteString err_msg) {
            this.err_msg = err_msg;
            return this;
        }

        @Override
        public ReleaseUserInRoomRsp build() {
            // Only result is required; err_msg may stay null.
            checkRequiredFields();
            return new ReleaseUserInRoomRsp(this);
        }
    }
}

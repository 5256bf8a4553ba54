/*
 * Immutable protobuf reply to a blacklist report, holding a required uint32 result and optional
 * error bytes. Builder.build() checks that result is set before constructing. Equality compares
 * both fields, and the hash is computed lazily and cached in the inherited hashCode field.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ReportBlackListRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    public static final ByteString DEFAULT_ERR_MSG = ByteString.EMPTY;

    @ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Datatype.BYTES)
    public final ByteString err_msg;

    public ReportBlackListRsp(Integer result, ByteString err_msg) {
        this.result = result;
        this.err_msg = err_msg;
    }

    private ReportBlackListRsp(Builder builder) {
        this(builder.result, builder.err_msg);
        // Hands builder-held state such as unknown fields to the reply.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        // The same instance returns true at once. Any other class fails the instanceof test, even
        // a reply class with identical fields.
        if (other == this) return true;
        if (!(other instanceof ReportBlackListRsp)) return false;
        ReportBlackListRsp o = (ReportBlackListRsp) other;
        return equals(result, o.result)
                && equals(err_msg, o.err_msg);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
            // A computed hash of 0, as when both fields are null, is stored but looks uncomputed,
            // so the work repeats on the next call.
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReportBlackListRsp> {

        public Integer result;
        public ByteString err_msg;

        public Builder() {
        }

        /**
         * A null message leaves both builder fields unset.
         */
        public Builder(ReportBlackListRsp message) {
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
        public ReportBlackListRsp build() {
            // Throws if result is null; err_msg is optional.
            checkRequiredFields();
            return new ReportBlackListRsp(this);
        }
    }
}

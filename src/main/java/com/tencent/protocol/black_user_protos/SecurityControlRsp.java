/*
 * Immutable Wire protobuf message carrying a required unsigned result code, an optional unsigned
 * error type and an optional byte-string error message. Instances come either from the public
 * constructor or from filling a Builder and calling build(), which first rejects a missing result.
 * equals and hashCode look only at these three declared fields, and the hash is cached in the base
 * class's hashCode field after its first nonzero computation.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class SecurityControlRsp extends Message {

    /**
     * Defaults for the three fields; neither constructor applies them, so a field left unset stays
     * null and readers must fall back to these constants themselves.
     */
    public static final Integer DEFAULT_RESULT = Integer.valueOf(0);
    public static final Integer DEFAULT_ERR_TYPE = Integer.valueOf(0);
    public static final ByteString DEFAULT_ERRORMSG = ByteString.EMPTY;

    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.UINT32)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public final Integer err_type;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public final ByteString errormsg;

    /**
     * Builder path: copies the three fields, then setBuilder lets the Wire base class take over
     * the builder's unknown fields.
     */
    private SecurityControlRsp(Builder builder) {
        this(builder.result, builder.err_type, builder.errormsg);
        setBuilder(builder);
    }

    public SecurityControlRsp(Integer result, Integer err_type, ByteString errormsg) {
        this.result = result;
        this.err_type = err_type;
        this.errormsg = errormsg;
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SecurityControlRsp)) return false;
        SecurityControlRsp other = (SecurityControlRsp) o;
        return equals(result, other.result)
                && equals(err_type, other.err_type)
                && equals(errormsg, other.errormsg);
    }

    /**
     * A stored hashCode of zero means not yet computed; for result 1 with both other fields null
     * the value is (1*37+0)*37+0 = 1369, which is then cached.
     */
    @Override public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (err_type != null ? err_type.hashCode() : 0);
            result = result * 37 + (errormsg != null ? errormsg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SecurityControlRsp> {

        public Integer result;
        public Integer err_type;
        public ByteString errormsg;

        public Builder() {
        }

        public Builder(SecurityControlRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.err_type = message.err_type;
            this.errormsg = message.errormsg;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder err_type(Integer err_type) {
            this.err_type = err_type;
            return this;
        }

        public Builder errormsg(ByteString errormsg) {
            this.errormsg = errormsg;
            return this;
        }

        @Override public SecurityControlRsp build() {
            checkRequiredFields();
            return new SecurityControlRsp(this);
        }
    }
}

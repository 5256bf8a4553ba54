/*
 * Holds a reply as an immutable Wire message: a required unsigned result code plus optional
 * errormsg and md5 byte strings. A Builder gathers the values, build checks that result is set,
 * and the private constructor copies them along with the builder's unknown fields. equals compares
 * all three fields null-safely, and hashCode folds them with a factor of 37 and caches the
 * outcome.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GetBlackListMd5Rsp extends Message {

    /**
     * UINT32 is carried in a signed Integer, so wire values above 2147483647 read as negative
     * numbers here.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString errormsg;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public final ByteString md5;

    public static final Integer DEFAULT_RESULT = 0;
    public static final ByteString DEFAULT_ERRORMSG = ByteString.EMPTY;
    public static final ByteString DEFAULT_MD5 = ByteString.EMPTY;

    public GetBlackListMd5Rsp(Integer result, ByteString errormsg, ByteString md5) {
        this.result = result;
        this.errormsg = errormsg;
        this.md5 = md5;
    }

    private GetBlackListMd5Rsp(Builder builder) {
        this(builder.result, builder.errormsg, builder.md5);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetBlackListMd5Rsp)) return false;
        GetBlackListMd5Rsp o = (GetBlackListMd5Rsp) other;
        return equals(result, o.result)
                && equals(errormsg, o.errormsg)
                && equals(md5, o.md5);
    }

    @Override
    public int hashCode() {
        // The local named result hides the field of the same name, which is why the field is read
        // through this.result below.
        int result = hashCode;
        if (result == 0) {
            // Example: result 1, errormsg null and md5 null give 1, then 37, then (37*37)+0 =
            // 1369.
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (errormsg != null ? errormsg.hashCode() : 0);
            result = result * 37 + (md5 != null ? md5.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetBlackListMd5Rsp> {

        public Integer result;
        public ByteString errormsg;
        public ByteString md5;

        public Builder() {
            super();
        }

        public Builder(GetBlackListMd5Rsp message) {
            super(message);
            if (message != null) {
                this.result = message.result;
                this.errormsg = message.errormsg;
                this.md5 = message.md5;
            }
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
        public GetBlackListMd5Rsp build() {
            // checkRequiredFields fails the build while result is still null; errormsg and md5 may
            // stay null.
            checkRequiredFields();
            return new GetBlackListMd5Rsp(this);
        }
    }
}

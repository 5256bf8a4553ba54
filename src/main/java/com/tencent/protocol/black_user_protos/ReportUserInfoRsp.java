/*
 * Represents a response message of a required uint32 result code and optional err_msg bytes, as an
 * immutable Wire message. Callers set both on the Builder, and build() verifies result is present
 * before the private constructor copies the values and passes the builder to setBuilder.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ReportUserInfoRsp extends Message
{
    public static final Integer DEFAULT_RESULT = Integer.valueOf(0);
    public static final ByteString DEFAULT_ERR_MSG = ByteString.EMPTY;
    @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.UINT32)
    public final Integer result;
    @ProtoField(tag=2, type=Message.Datatype.BYTES)
    public final ByteString err_msg;

    public ReportUserInfoRsp(Integer result, ByteString err_msg)
    {
        this.result = result;
        this.err_msg = err_msg;
    }

    private ReportUserInfoRsp(Builder builder)
    {
        this(builder.result, builder.err_msg);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
            return true;
        if (!(other instanceof ReportUserInfoRsp))
            return false;
        ReportUserInfoRsp rsp = (ReportUserInfoRsp)other;
        // Both result and err_msg must match, with null equal only to null.
        return equals(this.result, rsp.result) && equals(this.err_msg, rsp.err_msg);
    }

    @Override
    public int hashCode()
    {
        int hash = this.hashCode;
        if (hash == 0)
        {
            // The cached hash is result's hash times 37 plus err_msg's hash, nulls counting 0. For
            // example, result 2 with err_msg null gives 2*37 = 74. Only a nonzero value stays
            // cached.
            hash = (this.result != null ? this.result.hashCode() : 0) * 37 + (this.err_msg != null ? this.err_msg.hashCode() : 0);
            this.hashCode = hash;
        }
        return hash;
    }

    public static final class Builder extends Message.Builder<ReportUserInfoRsp>
    {
        public ByteString err_msg;
        public Integer result;

        public Builder()
        {
        }

        /**
         * A null response yields a builder with both fields null.
         */
        public Builder(ReportUserInfoRsp rsp)
        {
            super(rsp);
            if (rsp != null)
            {
                this.result = rsp.result;
                this.err_msg = rsp.err_msg;
            }
        }

        @Override
        public ReportUserInfoRsp build()
        {
            // Throws while result is null. err_msg is optional and may stay unset.
            checkRequiredFields();
            return new ReportUserInfoRsp(this);
        }

        public Builder err_msg(ByteString err_msg)
        {
            this.err_msg = err_msg;
            return this;
        }

        public Builder result(Integer result)
        {
            this.result = result;
            return this;
        }
    }
}

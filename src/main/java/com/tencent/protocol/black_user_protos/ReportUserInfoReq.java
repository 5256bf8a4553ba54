/*
 * Carries a user-report request as an immutable Wire protobuf message of nine fields, eight of
 * them required. The fields are an app id, two account-type and user-id pairs, a client type, a
 * reason code, an optional report_id and required report_content bytes. The nested Builder gathers
 * values through chaining setters, and build() checks the required fields before the private
 * constructor copies them and calls setBuilder. equals and hashCode both walk the fields in tag
 * order, so the two stay consistent.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ReportUserInfoReq extends Message
{
    /**
     * Per-field defaults that this class never applies. A field that is never set is null on the
     * message, not one of these values.
     */
    public static final Integer DEFAULT_REPORT_APPID = Integer.valueOf(0);
    public static final Integer DEFAULT_ACCOUNT_TYPE = Integer.valueOf(0);
    public static final ByteString DEFAULT_USER_ID = ByteString.EMPTY;
    public static final Integer DEFAULT_REPORT_ACCOUNT_TYPE = Integer.valueOf(0);
    public static final ByteString DEFAULT_REPORT_USER_ID = ByteString.EMPTY;
    public static final Integer DEFAULT_CLIENT_TYPE = Integer.valueOf(0);
    public static final Integer DEFAULT_REPORT_REASON = Integer.valueOf(0);
    public static final ByteString DEFAULT_REPORT_ID = ByteString.EMPTY;
    public static final ByteString DEFAULT_REPORT_CONTENT = ByteString.EMPTY;
    /**
     * Tags run 1 to 9 in declaration order. report_id at tag 8 is the only optional field, and
     * report_content at tag 9 is required here, unlike in the forbidden-message request.
     */
    @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.UINT32)
    public final Integer report_appid;
    @ProtoField(label=Message.Label.REQUIRED, tag=2, type=Message.Datatype.UINT32)
    public final Integer account_type;
    @ProtoField(label=Message.Label.REQUIRED, tag=3, type=Message.Datatype.BYTES)
    public final ByteString user_id;
    @ProtoField(label=Message.Label.REQUIRED, tag=4, type=Message.Datatype.UINT32)
    public final Integer report_account_type;
    @ProtoField(label=Message.Label.REQUIRED, tag=5, type=Message.Datatype.BYTES)
    public final ByteString report_user_id;
    @ProtoField(label=Message.Label.REQUIRED, tag=6, type=Message.Datatype.UINT32)
    public final Integer client_type;
    @ProtoField(label=Message.Label.REQUIRED, tag=7, type=Message.Datatype.UINT32)
    public final Integer report_reason;
    @ProtoField(tag=8, type=Message.Datatype.BYTES)
    public final ByteString report_id;
    @ProtoField(label=Message.Label.REQUIRED, tag=9, type=Message.Datatype.BYTES)
    public final ByteString report_content;

    /**
     * Takes the nine values in tag order and stores them unchecked. Passing them in the wrong
     * order silently swaps fields of the same type, such as user_id and report_user_id.
     */
    public ReportUserInfoReq(Integer report_appid, Integer account_type, ByteString user_id, Integer report_account_type, ByteString report_user_id, Integer client_type, Integer report_reason, ByteString report_id, ByteString report_content)
    {
        this.report_appid = report_appid;
        this.account_type = account_type;
        this.user_id = user_id;
        this.report_account_type = report_account_type;
        this.report_user_id = report_user_id;
        this.client_type = client_type;
        this.report_reason = report_reason;
        this.report_id = report_id;
        this.report_content = report_content;
    }

    private ReportUserInfoReq(Builder builder)
    {
        this(builder.report_appid, builder.account_type, builder.user_id, builder.report_account_type, builder.report_user_id, builder.client_type, builder.report_reason, builder.report_id, builder.report_content);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
            return true;
        if (!(other instanceof ReportUserInfoReq))
            return false;
        ReportUserInfoReq req = (ReportUserInfoReq)other;
        // Returns true only when all nine fields match pairwise, with null matching only null, so
        // an unset report_id differs from one set to an empty ByteString.
        return equals(this.report_appid, req.report_appid) && equals(this.account_type, req.account_type) && equals(this.user_id, req.user_id) && equals(this.report_account_type, req.report_account_type) && equals(this.report_user_id, req.report_user_id) && equals(this.client_type, req.client_type) && equals(this.report_reason, req.report_reason) && equals(this.report_id, req.report_id) && equals(this.report_content, req.report_content);
    }

    @Override
    public int hashCode()
    {
        // Folds the nine fields in tag order as result*37 plus each hash, with nulls counting 0.
        // The product wraps around the int range: report_appid 1 with everything else null yields
        // 37^8, which overflows to -803794207. A result of 0 is not cached and is recomputed on
        // every call.
        int result = this.hashCode;
        if (result == 0)
        {
            result = this.report_appid != null ? this.report_appid.hashCode() : 0;
            result = result * 37 + (this.account_type != null ? this.account_type.hashCode() : 0);
            result = result * 37 + (this.user_id != null ? this.user_id.hashCode() : 0);
            result = result * 37 + (this.report_account_type != null ? this.report_account_type.hashCode() : 0);
            result = result * 37 + (this.report_user_id != null ? this.report_user_id.hashCode() : 0);
            result = result * 37 + (this.client_type != null ? this.client_type.hashCode() : 0);
            result = result * 37 + (this.report_reason != null ? this.report_reason.hashCode() : 0);
            result = result * 37 + (this.report_id != null ? this.report_id.hashCode() : 0);
            result = result * 37 + (this.report_content != null ? this.report_content.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReportUserInfoReq>
    {
        public Integer account_type;
        public Integer client_type;
        public ByteString report_content;
        public ByteString report_id;
        public Integer report_account_type;
        public Integer report_appid;
        public ByteString report_user_id;
        public Integer report_reason;
        public ByteString user_id;

        public Builder()
        {
        }

        /**
         * Copies all nine fields from an existing message so single fields can be changed before
         * building again. A null message leaves every field null.
         */
        public Builder(ReportUserInfoReq req)
        {
            super(req);
            if (req != null)
            {
                this.report_appid = req.report_appid;
                this.account_type = req.account_type;
                this.user_id = req.user_id;
                this.report_account_type = req.report_account_type;
                this.report_user_id = req.report_user_id;
                this.client_type = req.client_type;
                this.report_reason = req.report_reason;
                this.report_id = req.report_id;
                this.report_content = req.report_content;
            }
        }

        /**
         * Setters store any value, null included, and return this for chaining. Whether required
         * fields are present is checked only in build().
         */
        public Builder account_type(Integer account_type)
        {
            this.account_type = account_type;
            return this;
        }

        @Override
        public ReportUserInfoReq build()
        {
            // Throws if any field other than report_id is null. An empty ByteString.EMPTY
            // report_content is not null, so it passes.
            checkRequiredFields();
            return new ReportUserInfoReq(this);
        }

        public Builder client_type(Integer client_type)
        {
            this.client_type = client_type;
            return this;
        }

        public Builder report_account_type(Integer report_account_type)
        {
            this.report_account_type = report_account_type;
            return this;
        }

        public Builder report_appid(Integer report_appid)
        {
            this.report_appid = report_appid;
            return this;
        }

        public Builder report_content(ByteString report_content)
        {
            this.report_content = report_content;
            return this;
        }

        public Builder report_id(ByteString report_id)
        {
            this.report_id = report_id;
            return this;
        }

        public Builder report_reason(Integer report_reason)
        {
            this.report_reason = report_reason;
            return this;
        }

        public Builder report_user_id(ByteString report_user_id)
        {
            this.report_user_id = report_user_id;
            return this;
        }

        public Builder user_id(ByteString user_id)
        {
            this.user_id = user_id;
            return this;
        }
    }
}

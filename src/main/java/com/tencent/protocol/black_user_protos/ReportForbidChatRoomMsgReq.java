/*
 * Builds and compares a request that reports forbidden chat-room messages, as an immutable Wire
 * protobuf message with five fields, four of them required. Callers fill the nested Builder
 * through its chaining setters and call build(). build() checks the required fields, then passes
 * the builder to the private constructor, which copies each field and hands the builder to
 * setBuilder. equals and hashCode read the same five fields, so equal messages always hash alike.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ReportForbidChatRoomMsgReq extends Message
{
    /**
     * Declared defaults for each field. Nothing in this class applies them, so a field that is
     * never set stays null on the message.
     */
    public static final Integer DEFAULT_REPORT_APPID = Integer.valueOf(0);
    public static final Integer DEFAULT_REPORT_ACCOUNT_TYPE = Integer.valueOf(0);
    public static final ByteString DEFAULT_REPORT_USER_ID = ByteString.EMPTY;
    public static final Integer DEFAULT_FORBID_CHAT_MSG_REPORT_NUM = Integer.valueOf(0);
    public static final ByteString DEFAULT_REPORT_CONTENT = ByteString.EMPTY;
    /**
     * Tags 1 to 4 are REQUIRED, and build() refuses to run while any of them is null. Only
     * report_content at tag 5 is optional.
     */
    @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.UINT32)
    public final Integer report_appid;
    @ProtoField(label=Message.Label.REQUIRED, tag=2, type=Message.Datatype.UINT32)
    public final Integer report_account_type;
    @ProtoField(label=Message.Label.REQUIRED, tag=3, type=Message.Datatype.BYTES)
    public final ByteString report_user_id;
    @ProtoField(label=Message.Label.REQUIRED, tag=4, type=Message.Datatype.UINT32)
    public final Integer forbid_chat_msg_report_num;
    @ProtoField(tag=5, type=Message.Datatype.BYTES)
    public final ByteString report_content;

    /**
     * Stores the arguments exactly as given, with no required-field check and no defaults, so a
     * message made here directly can hold nulls that build() would reject.
     */
    public ReportForbidChatRoomMsgReq(Integer report_appid, Integer report_account_type, ByteString report_user_id, Integer forbid_chat_msg_report_num, ByteString report_content)
    {
        this.report_appid = report_appid;
        this.report_account_type = report_account_type;
        this.report_user_id = report_user_id;
        this.forbid_chat_msg_report_num = forbid_chat_msg_report_num;
        this.report_content = report_content;
    }

    private ReportForbidChatRoomMsgReq(Builder builder)
    {
        this(builder.report_appid, builder.report_account_type, builder.report_user_id, builder.forbid_chat_msg_report_num, builder.report_content);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
            return true;
        if (!(other instanceof ReportForbidChatRoomMsgReq))
            return false;
        ReportForbidChatRoomMsgReq req = (ReportForbidChatRoomMsgReq)other;
        // All five fields must match under the base class's equals helper, so a missing
        // report_content on one side equals only a missing one on the other.
        return equals(this.report_appid, req.report_appid) && equals(this.report_account_type, req.report_account_type) && equals(this.report_user_id, req.report_user_id) && equals(this.forbid_chat_msg_report_num, req.forbid_chat_msg_report_num) && equals(this.report_content, req.report_content);
    }

    @Override
    public int hashCode()
    {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed.
        // Each field is folded in as result*37 plus its hash, a null counting 0. For example,
        // report_appid 1 with the rest null gives 1*37^4 = 1874161. A total of 0 is never cached,
        // so it is recomputed on every call.
        int result = this.hashCode;
        if (result == 0)
        {
            result = this.report_appid != null ? this.report_appid.hashCode() : 0;
            result = result * 37 + (this.report_account_type != null ? this.report_account_type.hashCode() : 0);
            result = result * 37 + (this.report_user_id != null ? this.report_user_id.hashCode() : 0);
            result = result * 37 + (this.forbid_chat_msg_report_num != null ? this.forbid_chat_msg_report_num.hashCode() : 0);
            result = result * 37 + (this.report_content != null ? this.report_content.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReportForbidChatRoomMsgReq>
    {
        public Integer report_appid;
        public Integer report_account_type;
        public ByteString report_user_id;
        public Integer forbid_chat_msg_report_num;
        public ByteString report_content;

        public Builder()
        {
        }

        /**
         * Copies every field from an existing message so it can be altered and rebuilt. A null
         * message leaves all fields null, as the empty constructor does.
         */
        public Builder(ReportForbidChatRoomMsgReq req)
        {
            super(req);
            if (req != null)
            {
                this.report_appid = req.report_appid;
                this.report_account_type = req.report_account_type;
                this.report_user_id = req.report_user_id;
                this.forbid_chat_msg_report_num = req.forbid_chat_msg_report_num;
                this.report_content = req.report_content;
            }
        }

        @Override
        public ReportForbidChatRoomMsgReq build()
        {
            // Throws while any required field is still null, so all four uint32 and bytes fields
            // must be set before a message can be built.
            checkRequiredFields();
            return new ReportForbidChatRoomMsgReq(this);
        }

        /**
         * Each setter stores its value, null included, without checking it, and returns this so
         * calls can be chained.
         */
        public Builder forbid_chat_msg_report_num(Integer forbid_chat_msg_report_num)
        {
            this.forbid_chat_msg_report_num = forbid_chat_msg_report_num;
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

        public Builder report_user_id(ByteString report_user_id)
        {
            this.report_user_id = report_user_id;
            return this;
        }
    }
}

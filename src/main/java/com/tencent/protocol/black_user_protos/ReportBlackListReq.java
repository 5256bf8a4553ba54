/*
 * Immutable protobuf request that reports one user for blacklisting. It carries the app the report
 * comes from, the account type, the user's id as raw bytes, a count for the blacklist setting and
 * optional report content bytes. The first four fields are required, and Builder.build() refuses
 * to build while any of them is null, whereas the public constructor stores whatever it gets.
 * equals walks all five fields, and hashCode folds them in the same order and caches the result.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ReportBlackListReq extends Message {

    public static final Integer DEFAULT_REPORT_APPID = 0;
    public static final Integer DEFAULT_REPORT_ACCOUNT_TYPE = 0;
    public static final ByteString DEFAULT_REPORT_USER_ID = ByteString.EMPTY;
    public static final Integer DEFAULT_SET_BLACK_LIST_NUM = 0;
    public static final ByteString DEFAULT_REPORT_CONTENT = ByteString.EMPTY;

    /**
     * Stored as a plain uint32, not as the REPORT_APPID enum, so values outside that enum are not
     * rejected here.
     */
    @ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer report_appid;

    /**
     * Likewise a raw uint32 rather than REPORT_ACCOUNT_TYPE.
     */
    @ProtoField(tag = 2, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer report_account_type;

    @ProtoField(tag = 3, type = Datatype.BYTES, label = Label.REQUIRED)
    public final ByteString report_user_id;

    /**
     * Zero is accepted, because build() counts only null as missing.
     */
    @ProtoField(tag = 4, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer set_black_list_num;

    /**
     * The only optional field; leaving it null still lets build() succeed.
     */
    @ProtoField(tag = 5, type = Datatype.BYTES)
    public final ByteString report_content;

    public ReportBlackListReq(Integer report_appid, Integer report_account_type, ByteString report_user_id, Integer set_black_list_num, ByteString report_content) {
        this.report_appid = report_appid;
        this.report_account_type = report_account_type;
        this.report_user_id = report_user_id;
        this.set_black_list_num = set_black_list_num;
        this.report_content = report_content;
    }

    private ReportBlackListReq(Builder builder) {
        this(builder.report_appid, builder.report_account_type, builder.report_user_id, builder.set_black_list_num, builder.report_content);
        // setBuilder passes builder-held state such as unknown fields to the new message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReportBlackListReq)) return false;
        ReportBlackListReq o = (ReportBlackListReq) other;
        return equals(report_appid, o.report_appid)
                && equals(report_account_type, o.report_account_type)
                && equals(report_user_id, o.report_user_id)
                && equals(set_black_list_num, o.set_black_list_num)
                && equals(report_content, o.report_content);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Fields are folded in declaration order with multiplier 37. For example, appid 1,
            // account type 0 and the other three null give (((1*37+0)*37+0)*37+0)*37+0 = 1874161.
            result = report_appid != null ? report_appid.hashCode() : 0;
            result = result * 37 + (report_account_type != null ? report_account_type.hashCode() : 0);
            result = result * 37 + (report_user_id != null ? report_user_id.hashCode() : 0);
            result = result * 37 + (set_black_list_num != null ? set_black_list_num.hashCode() : 0);
            result = result * 37 + (report_content != null ? report_content.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReportBlackListReq> {

        public Integer report_appid;
        public Integer report_account_type;
        public ByteString report_user_id;
        public Integer set_black_list_num;
        public ByteString report_content;

        public Builder() {
        }

        /**
         * Copies each field reference from the source message; the ByteStrings are immutable, so
         * sharing them cannot alter the source.
         */
        public Builder(ReportBlackListReq message) {
            super(message);
            if (message == null) return;
            this.report_appid = message.report_appid;
            this.report_account_type = message.report_account_type;
            this.report_user_id = message.report_user_id;
            this.set_black_list_num = message.set_black_list_num;
            this.report_content = message.report_content;
        }

        public Builder report_appid(Integer report_appid) {
            this.report_appid = report_appid;
            return this;
        }

        public Builder report_account_type(Integer report_account_type) {
            this.report_account_type = report_account_type;
            return this;
        }

        public Builder report_user_id(ByteString report_user_id) {
            this.report_user_id = report_user_id;
            return this;
        }

        public Builder set_black_list_num(Integer set_black_list_num) {
            this.set_black_list_num = set_black_list_num;
            return this;
        }

        public Builder report_content(ByteString report_content) {
            this.report_content = report_content;
            return this;
        }

        @Override
        public ReportBlackListReq build() {
            // Throws if report_appid, report_account_type, report_user_id or set_black_list_num is
            // null.
            checkRequiredFields();
            return new ReportBlackListReq(this);
        }
    }
}

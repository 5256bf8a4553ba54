/*
 * Defines a Wire request message with twelve optional fields, one of them a repeated list of
 * Security_Control enum values, along with a Builder to assemble it. No field is REQUIRED, so
 * build constructs the message without any check. The control list is the only field with special
 * handling. The Builder's setter passes it through checkForNulls, the constructor stores it
 * through immutableCopyOf, and the copy constructor takes it through copyOf. Every other field is
 * assigned as given.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class SecurityControlReq extends Message {
    public static final ByteString DEFAULT_ACCOUNT_NAME = ByteString.EMPTY;
    public static final Integer DEFAULT_CLIENT_IP = Integer.valueOf(0);
    public static final Integer DEFAULT_AREAID = Integer.valueOf(0);
    public static final ByteString DEFAULT_TOPICID = ByteString.EMPTY;
    public static final Integer DEFAULT_CLIENTTYPE = Integer.valueOf(0);
    public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
    /**
     * The repeated field's default is an empty list. Like the other DEFAULT_ constants, it is
     * never applied by the constructor.
     */
    public static final List<Security_Control> DEFAULT_CONTROL = Collections.emptyList();
    public static final Integer DEFAULT_FORBITTIME = Integer.valueOf(0);
    public static final Integer DEFAULT_APPID = Integer.valueOf(0);
    public static final ByteString DEFAULT_MACHINE_CODE = ByteString.EMPTY;
    public static final ByteString DEFAULT_WX_OPENID = ByteString.EMPTY;
    public static final Long DEFAULT_UIN = Long.valueOf(0);

    @ProtoField(tag = 1, type = Datatype.BYTES)
    public final ByteString account_name;

    /**
     * client_ip is a UINT32 held in a signed Integer, so a value above 2147483647 reads back as
     * negative. The same holds for areaid, clienttype, forbittime and appid.
     */
    @ProtoField(tag = 2, type = Datatype.UINT32)
    public final Integer client_ip;

    @ProtoField(tag = 3, type = Datatype.UINT32)
    public final Integer areaid;

    @ProtoField(tag = 4, type = Datatype.BYTES)
    public final ByteString topicid;

    @ProtoField(tag = 5, type = Datatype.UINT32)
    public final Integer clienttype;

    @ProtoField(tag = 6, type = Datatype.BYTES)
    public final ByteString content;

    /**
     * For this REPEATED enum field, enumType tells Wire which ProtoEnum to decode each element
     * into.
     */
    @ProtoField(label = Label.REPEATED, tag = 7, type = Datatype.ENUM, enumType = Security_Control.class)
    public final List<Security_Control> control;

    @ProtoField(tag = 8, type = Datatype.UINT32)
    public final Integer forbittime;

    @ProtoField(tag = 9, type = Datatype.UINT32)
    public final Integer appid;

    @ProtoField(tag = 10, type = Datatype.BYTES)
    public final ByteString machine_code;

    @ProtoField(tag = 11, type = Datatype.BYTES)
    public final ByteString wx_openid;

    /**
     * uin is a UINT64 held in a Long, so a value above Long.MAX_VALUE reads back as negative.
     */
    @ProtoField(tag = 12, type = Datatype.UINT64)
    public final Long uin;

    public SecurityControlReq(ByteString account_name, Integer client_ip, Integer areaid, ByteString topicid, Integer clienttype, ByteString content, List<Security_Control> control, Integer forbittime, Integer appid, ByteString machine_code, ByteString wx_openid, Long uin) {
        this.account_name = account_name;
        this.client_ip = client_ip;
        this.areaid = areaid;
        this.topicid = topicid;
        this.clienttype = clienttype;
        this.content = content;
        // Only control goes through immutableCopyOf instead of being assigned directly. equals and
        // hashCode then work on the list stored here.
        this.control = immutableCopyOf(control);
        this.forbittime = forbittime;
        this.appid = appid;
        this.machine_code = machine_code;
        this.wx_openid = wx_openid;
        this.uin = uin;
    }

    /**
     * Passes all twelve fields in constructor order. Several Integer and ByteString parameters sit
     * next to each other, so reordering arguments would silently swap values without a compile
     * error.
     */
    private SecurityControlReq(Builder builder) {
        this(builder.account_name, builder.client_ip, builder.areaid, builder.topicid, builder.clienttype, builder.content, builder.control, builder.forbittime, builder.appid, builder.machine_code, builder.wx_openid, builder.uin);
        setBuilder(builder);
    }

    /**
     * Compares all twelve fields, in the same order that hashCode folds them.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SecurityControlReq)) {
            return false;
        }
        SecurityControlReq other = (SecurityControlReq) o;
        if (equals(this.account_name, other.account_name) && equals(this.client_ip, other.client_ip) && equals(this.areaid, other.areaid) && equals(this.topicid, other.topicid) && equals(this.clienttype, other.clienttype) && equals(this.content, other.content) && equals(this.control, other.control) && equals(this.forbittime, other.forbittime) && equals(this.appid, other.appid) && equals(this.machine_code, other.machine_code) && equals(this.wx_openid, other.wx_openid) && equals(this.uin, other.uin)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Folds the fields as result*37 plus each field's hash. For example, with every field null
        // except uin = 7L, everything stays 0 up to control, which makes it 1. Four
        // multiplications by 37 then give 1874161, and adding 7 after the final one gives
        // 69343964.
        result = this.account_name != null ? this.account_name.hashCode() : 0;
        result = result * 37 + (this.client_ip != null ? this.client_ip.hashCode() : 0);
        result = result * 37 + (this.areaid != null ? this.areaid.hashCode() : 0);
        result = result * 37 + (this.topicid != null ? this.topicid.hashCode() : 0);
        result = result * 37 + (this.clienttype != null ? this.clienttype.hashCode() : 0);
        result = result * 37 + (this.content != null ? this.content.hashCode() : 0);
        // a missing repeated field hashes as 1
        result = result * 37 + (this.control != null ? this.control.hashCode() : 1);
        result = result * 37 + (this.forbittime != null ? this.forbittime.hashCode() : 0);
        result = result * 37 + (this.appid != null ? this.appid.hashCode() : 0);
        result = result * 37 + (this.machine_code != null ? this.machine_code.hashCode() : 0);
        result = result * 37 + (this.wx_openid != null ? this.wx_openid.hashCode() : 0);
        result = result * 37 + (this.uin != null ? this.uin.hashCode() : 0);
        this.hashCode = result;
        return result;
    }

    /**
     * A mutable, unsynchronized collector whose public fields can be assigned directly or through
     * the chained setters.
     */
    public static final class Builder extends Message.Builder<SecurityControlReq> {
        public ByteString account_name;
        public Integer client_ip;
        public Integer areaid;
        public ByteString topicid;
        public Integer clienttype;
        public ByteString content;
        public List<Security_Control> control;
        public Integer forbittime;
        public Integer appid;
        public ByteString machine_code;
        public ByteString wx_openid;
        public Long uin;

        public Builder() {
        }

        /**
         * A null message yields an empty builder. Otherwise each field is taken from the message.
         */
        public Builder(SecurityControlReq message) {
            super(message);
            if (message != null) {
                this.account_name = message.account_name;
                this.client_ip = message.client_ip;
                this.areaid = message.areaid;
                this.topicid = message.topicid;
                this.clienttype = message.clienttype;
                this.content = message.content;
                // control is taken through copyOf rather than assigned, which matches the
                // constructor's separate handling of this one field.
                this.control = SecurityControlReq.copyOf(message.control);
                this.forbittime = message.forbittime;
                this.appid = message.appid;
                this.machine_code = message.machine_code;
                this.wx_openid = message.wx_openid;
                this.uin = message.uin;
            }
        }

        public Builder account_name(ByteString account_name) {
            this.account_name = account_name;
            return this;
        }

        public Builder client_ip(Integer client_ip) {
            this.client_ip = client_ip;
            return this;
        }

        public Builder areaid(Integer areaid) {
            this.areaid = areaid;
            return this;
        }

        public Builder topicid(ByteString topicid) {
            this.topicid = topicid;
            return this;
        }

        public Builder clienttype(Integer clienttype) {
            this.clienttype = clienttype;
            return this;
        }

        public Builder content(ByteString content) {
            this.content = content;
            return this;
        }

        public Builder control(List<Security_Control> control) {
            // checkForNulls validates the list at the point it is set, before build is ever
            // called.
            this.control = checkForNulls(control);
            return this;
        }

        public Builder forbittime(Integer forbittime) {
            this.forbittime = forbittime;
            return this;
        }

        public Builder appid(Integer appid) {
            this.appid = appid;
            return this;
        }

        public Builder machine_code(ByteString machine_code) {
            this.machine_code = machine_code;
            return this;
        }

        public Builder wx_openid(ByteString wx_openid) {
            this.wx_openid = wx_openid;
            return this;
        }

        public Builder uin(Long uin) {
            this.uin = uin;
            return this;
        }

        /**
         * There is no checkRequiredFields call because no field here is REQUIRED, so any mix of
         * set and null fields builds successfully.
         */
        public SecurityControlReq build() {
            return new SecurityControlReq(this);
        }
    }
}

/*
 * Wire protocol-buffer message for a sound upload request, with nine optional fields under tags 1
 * to 9. Callers fill the nested Builder through chained setters and call build(). build() passes
 * every builder field to the public constructor and then hands the builder to the base class
 * through setBuilder. Instances are immutable. equals and hashCode work over the nine declared
 * fields in tag order, and the hash is cached in the inherited hashCode field.
 */
package com.tencent.protocol.uploadsvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class SoundUploadReq extends Message {

    /**
     * Nothing in this class substitutes these defaults, so a field the builder leaves unset stays
     * null in the built message.
     */
    public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
    public static final ByteString DEFAULT_ACCESS_TOKEN = ByteString.EMPTY;
    public static final Long DEFAULT_UIN = 0L;
    public static final ByteString DEFAULT_SIGN = ByteString.EMPTY;
    public static final ByteString DEFAULT_SHA1 = ByteString.EMPTY;
    public static final Long DEFAULT_FILESIZE = 0L;
    public static final ByteString DEFAULT_EXT = ByteString.EMPTY;
    public static final Integer DEFAULT_BIZID = 0;
    public static final Integer DEFAULT_ACCOUNT_TYPE = 0;

    /**
     * Peers match fields by tag number and wire type, not by Java name, so changing either breaks
     * compatibility with the same schema.
     */
    @ProtoField(tag = 1, type = Message.Datatype.BYTES)
    public final ByteString uuid;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString access_token;

    /**
     * The unsigned 64-bit value is held in a signed Long, so values at or above 2^63 read as
     * negative in Java.
     */
    @ProtoField(tag = 3, type = Message.Datatype.UINT64)
    public final Long uin;

    @ProtoField(tag = 4, type = Message.Datatype.BYTES)
    public final ByteString sign;

    @ProtoField(tag = 5, type = Message.Datatype.BYTES)
    public final ByteString sha1;

    @ProtoField(tag = 6, type = Message.Datatype.UINT64)
    public final Long filesize;

    @ProtoField(tag = 7, type = Message.Datatype.BYTES)
    public final ByteString ext;

    /**
     * The unsigned 32-bit value is held in a signed Integer, so values at or above 2^31 read as
     * negative.
     */
    @ProtoField(tag = 8, type = Message.Datatype.UINT32)
    public final Integer bizid;

    /**
     * Stores each argument as given, null included, with no checks, since none of the nine fields
     * is REQUIRED.
     */
    public SoundUploadReq(ByteString uuid, ByteString access_token, Long uin, ByteString sign, ByteString sha1, Long filesize, ByteString ext, Integer bizid, Integer account_type) {
        this.uuid = uuid;
        this.access_token = access_token;
        this.uin = uin;
        this.sign = sign;
        this.sha1 = sha1;
        this.filesize = filesize;
        this.ext = ext;
        this.bizid = bizid;
        this.account_type = account_type;
    }

    /**
     * Called only from Builder.build(). setBuilder must run after the delegated constructor has
     * assigned the final fields.
     */
    private SoundUploadReq(Builder builder) {
        this(builder.uuid, builder.access_token, builder.uin, builder.sign, builder.sha1, builder.filesize, builder.ext, builder.bizid, builder.account_type);
        setBuilder(builder);
    }

    /**
     * Declared after the constructors but still encoded as tag 9: only the tag fixes its place on
     * the wire, not its position in the source.
     */
    @ProtoField(tag = 9, type = Message.Datatype.UINT32)
    public final Integer account_type;

    /**
     * Mutable counterpart of the message. Each setter returns this so calls chain, and each
     * build() makes a new message from the current values.
     */
    public static final class Builder extends Message.Builder<SoundUploadReq> {

        public ByteString uuid;

        public ByteString access_token;

        public Long uin;

        public ByteString sign;

        public ByteString sha1;

        public Long filesize;

        public ByteString ext;

        public Integer bizid;

        public Integer account_type;

        public Builder() {
        }

        /**
         * Copies every field of an existing message so it can be altered and rebuilt. A null
         * message leaves an empty builder once the base constructor has run.
         */
        public Builder(SoundUploadReq message) {
            super(message);
            if (message == null) {
                return;
            }
            this.uuid = message.uuid;
            this.access_token = message.access_token;
            this.uin = message.uin;
            this.sign = message.sign;
            this.sha1 = message.sha1;
            this.filesize = message.filesize;
            this.ext = message.ext;
            this.bizid = message.bizid;
            this.account_type = message.account_type;
        }

        public Builder uuid(ByteString value) {
            this.uuid = value;
            return this;
        }

        public Builder access_token(ByteString value) {
            this.access_token = value;
            return this;
        }

        public Builder uin(Long value) {
            this.uin = value;
            return this;
        }

        public Builder sign(ByteString value) {
            this.sign = value;
            return this;
        }

        public Builder sha1(ByteString value) {
            this.sha1 = value;
            return this;
        }

        public Builder filesize(Long value) {
            this.filesize = value;
            return this;
        }

        public Builder ext(ByteString value) {
            this.ext = value;
            return this;
        }

        public Builder bizid(Integer value) {
            this.bizid = value;
            return this;
        }

        public Builder account_type(Integer value) {
            this.account_type = value;
            return this;
        }

        /**
         * There is no checkRequiredFields call because no field is REQUIRED, so an untouched
         * builder builds a message whose fields are all null.
         */
        public SoundUploadReq build() {
            return new SoundUploadReq(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof SoundUploadReq)) {
            return false;
        }
        SoundUploadReq r = (SoundUploadReq) obj;
        // Fields are compared in tag order and evaluation stops at the first mismatch; only the
        // nine declared fields take part.
        return equals(uuid, r.uuid) && equals(access_token, r.access_token) && equals(uin, r.uin) && equals(sign, r.sign) && equals(sha1, r.sha1) && equals(filesize, r.filesize) && equals(ext, r.ext) && equals(bizid, r.bizid) && equals(account_type, r.account_type);
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a message whose hash really is 0 recomputes it on every
        // call and gets the same value.
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies by 37 and adds the next field's hash, with null counting as 0.
            // For example, with only account_type = 2 set, every step yields 0 until the last,
            // which gives 0*37 + 2 = 2.
            result = (uuid != null ? uuid.hashCode() : 0);
            result = result * 37 + (access_token != null ? access_token.hashCode() : 0);
            result = result * 37 + (uin != null ? uin.hashCode() : 0);
            result = result * 37 + (sign != null ? sign.hashCode() : 0);
            result = result * 37 + (sha1 != null ? sha1.hashCode() : 0);
            result = result * 37 + (filesize != null ? filesize.hashCode() : 0);
            result = result * 37 + (ext != null ? ext.hashCode() : 0);
            result = result * 37 + (bizid != null ? bizid.hashCode() : 0);
            result = result * 37 + (account_type != null ? account_type.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}

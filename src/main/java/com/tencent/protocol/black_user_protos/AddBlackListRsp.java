/*
 * Immutable Wire protobuf reply holding a required numeric result plus an optional error message
 * and an optional md5 value, both as raw bytes. build() checks only result, so the other two may
 * stay null; equals and hashCode still treat all three fields alike.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AddBlackListRsp extends Message {
    public static final ByteString DEFAULT_ERRORMSG = ByteString.EMPTY;
    public static final ByteString DEFAULT_MD5 = ByteString.EMPTY;
    public static final Integer DEFAULT_RESULT = Integer.valueOf(0);
    /**
     * Optional: either byte field may be null in a built message and must be null-checked before
     * use.
     */
    @ProtoField(tag = 2, type = Datatype.BYTES)
    public final ByteString errormsg;
    @ProtoField(tag = 3, type = Datatype.BYTES)
    public final ByteString md5;
    /**
     * The only required field; UINT32 kept in a signed Integer, so values past 2147483647 appear
     * negative.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Datatype.UINT32)
    public final Integer result;

    public static final class Builder extends com.squareup.wire.Message.Builder<AddBlackListRsp> {
        public ByteString errormsg;
        public ByteString md5;
        public Integer result;

        public Builder() {
        }

        /**
         * Copies the three references from an existing reply; a null argument leaves them all
         * unset.
         */
        public Builder(AddBlackListRsp message) {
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

        public AddBlackListRsp build() {
            // Fails only when result is null; errormsg and md5 are not checked.
            checkRequiredFields();
            return new AddBlackListRsp(this);
        }
    }

    public AddBlackListRsp(Integer result, ByteString errormsg, ByteString md5) {
        this.result = result;
        this.errormsg = errormsg;
        this.md5 = md5;
    }

    private AddBlackListRsp(Builder builder) {
        this(builder.result, builder.errormsg, builder.md5);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AddBlackListRsp)) {
            return false;
        }
        AddBlackListRsp o = (AddBlackListRsp) obj;
        return !equals(this.result, o.result) || !equals(this.errormsg, o.errormsg) || !equals(this.md5, o.md5) ? false : true;
    }

    public int hashCode() {
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // With result 0 and both byte fields null the hash is 0, the same as the empty-cache
        // marker, so such a reply recomputes its hash on every call.
        int hashCode = this.result != null ? this.result.hashCode() : 0;
        int i2 = hashCode * 37;
        hashCode = this.errormsg != null ? this.errormsg.hashCode() : 0;
        i2 += hashCode;
        i2 *= 37;
        hashCode = this.md5 != null ? this.md5.hashCode() : 0;
        hashCode = i2 + hashCode;
        this.hashCode = hashCode;
        return hashCode;
    }
}

/*
 * Wire protocol-buffer message for the reply to a sound upload: a REQUIRED result code plus
 * optional errmsg and url bytes. The nested Builder collects the fields. Its build() first checks
 * that result is set, then constructs the immutable message and passes the builder to the base
 * class. equals and hashCode cover the three fields, and the hash is cached after its first
 * computation.
 */
package com.tencent.protocol.uploadsvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class SoundUploadRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    public static final ByteString DEFAULT_ERRMSG = ByteString.EMPTY;
    public static final ByteString DEFAULT_URL = ByteString.EMPTY;

    /**
     * Because result is REQUIRED, Builder.build() refuses to build while it is null; the public
     * constructor skips that check and stores whatever it gets.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT32)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString errmsg;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public final ByteString url;

    public SoundUploadRsp(Integer result, ByteString errmsg, ByteString url) {
        this.result = result;
        this.errmsg = errmsg;
        this.url = url;
    }

    private SoundUploadRsp(Builder builder) {
        this(builder.result, builder.errmsg, builder.url);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<SoundUploadRsp> {

        public Integer result;

        public ByteString errmsg;

        public ByteString url;

        public Builder() {
        }

        /**
         * A null message leaves every field null, which build() would then reject for the missing
         * result.
         */
        public Builder(SoundUploadRsp message) {
            super(message);
            if (message == null) {
                return;
            }
            this.result = message.result;
            this.errmsg = message.errmsg;
            this.url = message.url;
        }

        public Builder result(Integer value) {
            this.result = value;
            return this;
        }

        public Builder errmsg(ByteString value) {
            this.errmsg = value;
            return this;
        }

        public Builder url(ByteString value) {
            this.url = value;
            return this;
        }

        public SoundUploadRsp build() {
            // Rejects a builder whose result is null before any message is made; errmsg and url
            // may stay null.
            checkRequiredFields();
            return new SoundUploadRsp(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SoundUploadRsp)) {
            return false;
        }
        SoundUploadRsp r = (SoundUploadRsp) obj;
        return equals(result, r.result) && equals(errmsg, r.errmsg) && equals(url, r.url);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // this.result is needed because the local accumulator named result shadows the field.
            // For example, with result = 0 and both byte fields null, every step gives 0, so the
            // hash is recomputed on each call.
            result = (this.result != null ? this.result.hashCode() : 0);
            result = result * 37 + (errmsg != null ? errmsg.hashCode() : 0);
            result = result * 37 + (url != null ? url.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}

/*
 * Immutable protobuf reply with a required numeric result, a repeated list of 64-bit user numbers
 * that failed, and optional error bytes. A message comes either from the public constructor, which
 * stores the values as given, or from Builder.build(). Builder.build() first rejects a missing
 * result and then passes the builder's values to that same constructor. Equality compares all
 * three fields, and the hash is computed once and then cached.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class GlobalReleaseUserRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    /**
     * Empty-list default for the repeated field; the constructor doesn't substitute it for an
     * absent list.
     */
    public static final List<Long> DEFAULT_FAILED_USER_LIST = Collections.emptyList();
    public static final ByteString DEFAULT_ERR_MSG = ByteString.EMPTY;

    @ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REPEATED)
    public final List<Long> failed_user_list;

    @ProtoField(tag = 3, type = Datatype.BYTES)
    public final ByteString err_msg;

    public GlobalReleaseUserRsp(Integer result, List<Long> failed_user_list, ByteString err_msg) {
        this.result = result;
        // Goes through immutableCopyOf, so later edits to the caller's list don't reach this
        // message.
        this.failed_user_list = immutableCopyOf(failed_user_list);
        this.err_msg = err_msg;
    }

    private GlobalReleaseUserRsp(Builder builder) {
        this(builder.result, builder.failed_user_list, builder.err_msg);
        // setBuilder hands state held by the builder, such as unknown fields, to the new message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GlobalReleaseUserRsp)) return false;
        GlobalReleaseUserRsp o = (GlobalReleaseUserRsp) other;
        return equals(result, o.result)
                && equals(failed_user_list, o.failed_user_list)
                && equals(err_msg, o.err_msg);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the value, with 0 meaning not yet computed, so a
        // hash that really is 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            // A null list adds 1 instead of 0. For example, result 5 with the list and err_msg
            // null gives (5*37+1)*37 = 6882.
            result = result * 37 + (failed_user_list != null ? failed_user_list.hashCode() : 1);
            result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GlobalReleaseUserRsp> {

        public Integer result;
        public List<Long> failed_user_list;
        public ByteString err_msg;

        public Builder() {
        }

        public Builder(GlobalReleaseUserRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            // Copies the list so that edits made through the builder don't touch the source
            // message.
            this.failed_user_list = copyOf(message.failed_user_list);
            this.err_msg = message.err_msg;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder failed_user_list(List<Long> failed_user_list) {
            // checkForNulls rejects a list that holds null elements, so a built message carries no
            // null ids.
            this.failed_user_list = checkForNulls(failed_user_list);
            return this;
        }

        public Builder err_msg(ByteString err_msg) {
            this.err_msg = err_msg;
            return this;
        }

        @Override
        public GlobalReleaseUserRsp build() {
            // Throws if result is unset; failed_user_list and err_msg may be left null.
            checkRequiredFields();
            return new GlobalReleaseUserRsp(this);
        }
    }
}

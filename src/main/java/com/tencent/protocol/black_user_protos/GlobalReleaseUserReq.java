/*
 * Represents a request as an immutable Wire message with a required operator_name byte string and
 * a repeated list of unsigned 64-bit values in release_user_list. Values pass from the Builder,
 * whose list setter rejects null elements, through build, which fails while operator_name is null,
 * into the private constructor that stores an immutable copy of the list. equals compares both
 * fields, and hashCode caches a two-step fold of them.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class GlobalReleaseUserReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString operator_name;

    /**
     * UINT64 is held in a signed Long, so values past Long.MAX_VALUE read as negative; the list
     * may be left unset, since only operator_name is required.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REPEATED)
    public final List<Long> release_user_list;

    public static final ByteString DEFAULT_OPERATOR_NAME = ByteString.EMPTY;
    public static final List<Long> DEFAULT_RELEASE_USER_LIST = Collections.emptyList();

    public GlobalReleaseUserReq(ByteString operator_name, List<Long> release_user_list) {
        this.operator_name = operator_name;
        this.release_user_list = immutableCopyOf(release_user_list);
    }

    private GlobalReleaseUserReq(Builder builder) {
        this(builder.operator_name, builder.release_user_list);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GlobalReleaseUserReq)) return false;
        GlobalReleaseUserReq o = (GlobalReleaseUserReq) other;
        return equals(operator_name, o.operator_name)
                && equals(release_user_list, o.release_user_list);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // A null operator_name counts as 0 and a null list as 1; e.g. operator_name null with an
        // empty list (hash 1) gives 0*37+1 = 1.
        if (result == 0) {
            result = operator_name != null ? operator_name.hashCode() : 0;
            result = result * 37 + (release_user_list != null ? release_user_list.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GlobalReleaseUserReq> {

        public ByteString operator_name;
        public List<Long> release_user_list;

        public Builder() {
            super();
        }

        public Builder(GlobalReleaseUserReq message) {
            super(message);
            if (message != null) {
                this.operator_name = message.operator_name;
                this.release_user_list = copyOf(message.release_user_list);
            }
        }

        public Builder operator_name(ByteString operator_name) {
            this.operator_name = operator_name;
            return this;
        }

        public Builder release_user_list(List<Long> release_user_list) {
            this.release_user_list = checkForNulls(release_user_list);
            return this;
        }

        @Override
        public GlobalReleaseUserReq build() {
            // Only operator_name is checked here; an empty or unset release_user_list still
            // builds.
            checkRequiredFields();
            return new GlobalReleaseUserReq(this);
        }
    }
}

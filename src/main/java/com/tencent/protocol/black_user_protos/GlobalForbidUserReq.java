/*
 * Represents a request as an immutable Wire message: a required operator_name byte string, a
 * repeated list of forbid_user_info messages and an optional unsigned client_type. A Builder
 * collects the values, its list setter refuses null elements, and build fails while operator_name
 * is null, then hands the values to the private constructor. The constructor stores an immutable
 * copy of the list; equals and hashCode compare all three fields, and hashCode caches its result.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class GlobalForbidUserReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString operator_name;

    /**
     * The REPEATED label means no required-field check applies, so build succeeds with this list
     * unset.
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED, messageType = forbid_user_info.class)
    public final List<forbid_user_info> forbid_user_list;

    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer client_type;

    public static final ByteString DEFAULT_OPERATOR_NAME = ByteString.EMPTY;
    public static final List<forbid_user_info> DEFAULT_FORBID_USER_LIST = Collections.emptyList();
    public static final Integer DEFAULT_CLIENT_TYPE = 0;

    public GlobalForbidUserReq(ByteString operator_name, List<forbid_user_info> forbid_user_list, Integer client_type) {
        this.operator_name = operator_name;
        this.forbid_user_list = immutableCopyOf(forbid_user_list);
        this.client_type = client_type;
    }

    private GlobalForbidUserReq(Builder builder) {
        this(builder.operator_name, builder.forbid_user_list, builder.client_type);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GlobalForbidUserReq)) return false;
        GlobalForbidUserReq o = (GlobalForbidUserReq) other;
        return equals(operator_name, o.operator_name)
                && equals(forbid_user_list, o.forbid_user_list)
                && equals(client_type, o.client_type);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = operator_name != null ? operator_name.hashCode() : 0;
            // A null list counts as 1; e.g. operator_name null, an empty list (hash 1) and
            // client_type 2 give 0, then 1, then 1*37+2 = 39.
            result = result * 37 + (forbid_user_list != null ? forbid_user_list.hashCode() : 1);
            result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GlobalForbidUserReq> {

        public ByteString operator_name;
        public List<forbid_user_info> forbid_user_list;
        public Integer client_type;

        public Builder() {
            super();
        }

        public Builder(GlobalForbidUserReq message) {
            super(message);
            if (message != null) {
                this.operator_name = message.operator_name;
                // The builder gets its own mutable copy, so edits before build never alter the
                // source message's list.
                this.forbid_user_list = copyOf(message.forbid_user_list);
                this.client_type = message.client_type;
            }
        }

        public Builder operator_name(ByteString operator_name) {
            this.operator_name = operator_name;
            return this;
        }

        public Builder forbid_user_list(List<forbid_user_info> forbid_user_list) {
            // Setting a list that holds a null element fails here, before build is reached.
            this.forbid_user_list = checkForNulls(forbid_user_list);
            return this;
        }

        public Builder client_type(Integer client_type) {
            this.client_type = client_type;
            return this;
        }

        @Override
        public GlobalForbidUserReq build() {
            checkRequiredFields();
            return new GlobalForbidUserReq(this);
        }
    }
}

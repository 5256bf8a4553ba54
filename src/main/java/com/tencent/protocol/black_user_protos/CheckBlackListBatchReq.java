/*
 * Immutable Wire protobuf request holding one repeated field, a list of CheckBlackListItem
 * entries. The builder's setter rejects lists with null elements, the public constructor stores
 * its list through immutableCopyOf, and equals and hashCode depend on that list alone.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class CheckBlackListBatchReq extends Message {
    public static final List<CheckBlackListItem> DEFAULT_CHECK_LIST = Collections.emptyList();
    @ProtoField(label = Message.Label.REPEATED, tag = 1, messageType = CheckBlackListItem.class)
    public final List<CheckBlackListItem> check_list;

    public static final class Builder extends com.squareup.wire.Message.Builder<CheckBlackListBatchReq> {
        public List<CheckBlackListItem> check_list;

        public Builder() {
        }

        public Builder(CheckBlackListBatchReq message) {
            super(message);
            if (message != null) {
                this.check_list = CheckBlackListBatchReq.copyOf(message.check_list);
            }
        }

        public Builder check_list(List<CheckBlackListItem> check_list) {
            // checkForNulls rejects a list that contains a null element, so a built request
            // carries no null entries.
            this.check_list = checkForNulls(check_list);
            return this;
        }

        public CheckBlackListBatchReq build() {
            return new CheckBlackListBatchReq(this);
        }
    }

    public CheckBlackListBatchReq(List<CheckBlackListItem> check_list) {
        // The stored list goes through immutableCopyOf, so callers cannot modify the list this
        // message holds.
        this.check_list = immutableCopyOf(check_list);
    }

    private CheckBlackListBatchReq(Builder builder) {
        this(builder.check_list);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof CheckBlackListBatchReq) {
            // Compares the two lists with the null-safe Message.equals helper; element order
            // matters because List.equals is positional.
            return equals(this.check_list, ((CheckBlackListBatchReq) obj).check_list);
        }
        return false;
    }

    public int hashCode() {
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // Uses 1 when the list is null, the same value an empty List hashes to, and writes the
        // result straight into the inherited cache field.
        hashCode = this.check_list != null ? this.check_list.hashCode() : 1;
        this.hashCode = hashCode;
        return hashCode;
    }
}

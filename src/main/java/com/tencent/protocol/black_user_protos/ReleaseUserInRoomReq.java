/*
 * Immutable protobuf request that names a room by a nested RoomKey message, a 64-bit user number
 * and a numeric operation type, all three required. Builder.build() checks that none of them is
 * null before handing the values to the public constructor, which itself checks nothing. Equality
 * and the cached hash cover the three fields in declaration order.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReleaseUserInRoomReq extends Message {

    public static final Long DEFAULT_RELEASE_UIN = 0L;
    public static final Integer DEFAULT_OPERATION_TYPE = 0;

    /**
     * No datatype is given because this is a nested message field, whose class comes from its Java
     * type.
     */
    @ProtoField(tag = 1, label = Label.REQUIRED)
    public final RoomKey room_key;

    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long release_uin;

    /**
     * Carried as a plain uint32 rather than an enum, so any integer is accepted here without being
     * checked against a fixed set.
     */
    @ProtoField(tag = 3, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer operation_type;

    public ReleaseUserInRoomReq(RoomKey room_key, Long release_uin, Integer operation_type) {
        this.room_key = room_key;
        this.release_uin = release_uin;
        this.operation_type = operation_type;
    }

    private ReleaseUserInRoomReq(Builder builder) {
        this(builder.room_key, builder.release_uin, builder.operation_type);
        // Copies builder-held state such as unknown fields onto the new request.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReleaseUserInRoomReq)) return false;
        ReleaseUserInRoomReq o = (ReleaseUserInRoomReq) other;
        return equals(room_key, o.room_key)
                && equals(release_uin, o.release_uin)
                && equals(operation_type, o.operation_type);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // room_key contributes through RoomKey's own hashCode, so requests with equal keys and
            // equal other fields hash alike.
            result = room_key != null ? room_key.hashCode() : 0;
            result = result * 37 + (release_uin != null ? release_uin.hashCode() : 0);
            result = result * 37 + (operation_type != null ? operation_type.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReleaseUserInRoomReq> {

        public RoomKey room_key;
        public Long release_uin;
        public Integer operation_type;

        public Builder() {
        }

        /**
         * Copies the field references, so room_key is shared with the source message; a null
         * message gives an empty builder.
         */
        public Builder(ReleaseUserInRoomReq message) {
            super(message);
            if (message == null) return;
            this.room_key = message.room_key;
            this.release_uin = message.release_uin;
            this.operation_type = message.operation_type;
        }

        public Builder room_key(RoomKey room_key) {
            this.room_key = room_key;
            return this;
        }

        public Builder release_uin(Long release_uin) {
            this.release_uin = release_uin;
            return this;
        }

        public Builder operation_type(Integer operation_type) {
            this.operation_type = operation_type;
            return this;
        }

        @Override
        public ReleaseUserInRoomReq build() {
            // Throws when any of the three fields is unset.
            checkRequiredFields();
            return new ReleaseUserInRoomReq(this);
        }
    }
}

/*
 * Defines a Wire message that identifies a room by two REQUIRED unsigned integers, room_id and
 * room_type. ReportUserReq embeds it for both root_room and self_room. Instances are immutable and
 * are created directly or through a Builder whose build rejects a missing field.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RoomKey extends Message {
    public static final Integer DEFAULT_ROOM_ID = Integer.valueOf(0);
    public static final Integer DEFAULT_ROOM_TYPE = Integer.valueOf(0);

    /**
     * Both fields are REQUIRED, so Builder.build fails unless each is non-null. The public
     * constructor does no such check, and UINT32 values above 2147483647 read back as negative
     * numbers.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT32)
    public final Integer room_id;

    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT32)
    public final Integer room_type;

    public RoomKey(Integer room_id, Integer room_type) {
        this.room_id = room_id;
        this.room_type = room_type;
    }

    private RoomKey(Builder builder) {
        this(builder.room_id, builder.room_type);
        setBuilder(builder);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RoomKey)) {
            return false;
        }
        RoomKey other = (RoomKey) o;
        if (equals(this.room_id, other.room_id) && equals(this.room_type, other.room_type)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // A cached 0 means the hash has not been computed yet. Past this check the local result is
        // 0, and it stays 0 if room_type is null.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int hashCode;
        if (this.room_id != null) {
            hashCode = this.room_id.hashCode();
        } else {
            hashCode = 0;
        }
        // Worked example: room_id 5 and room_type 2 give 5*37 = 185, plus 2 = 187, which is then
        // cached.
        hashCode *= 37;
        if (this.room_type != null) {
            result = this.room_type.hashCode();
        }
        result = hashCode + result;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends Message.Builder<RoomKey> {
        public Integer room_id;
        public Integer room_type;

        public Builder() {
        }

        public Builder(RoomKey message) {
            super(message);
            if (message != null) {
                this.room_id = message.room_id;
                this.room_type = message.room_type;
            }
        }

        public Builder room_id(Integer room_id) {
            this.room_id = room_id;
            return this;
        }

        public Builder room_type(Integer room_type) {
            this.room_type = room_type;
            return this;
        }

        public RoomKey build() {
            checkRequiredFields();
            return new RoomKey(this);
        }
    }
}

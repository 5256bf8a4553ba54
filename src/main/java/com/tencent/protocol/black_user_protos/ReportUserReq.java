/*
 * Defines an immutable Wire protobuf message that reports a user, along with a Builder that
 * collects its fields. Callers can fill the Builder through its chained setters and call build,
 * which rejects a message that lacks any of the three REQUIRED fields. They can also call the
 * public constructor, which does no such check. Nested RoomKey messages carry room locations, and
 * a Report_entrance enum value carries the entry point. Fields never change after construction, so
 * hashCode is computed once and then cached in the inherited hashCode field.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ReportUserReq extends Message {
    /**
     * The DEFAULT_ constants are only declared here. Neither constructor applies them, so a field
     * left unset stays null in the message instead of taking its default.
     */
    public static final Report_entrance DEFAULT_REPORT_ENTRANCE = Report_entrance.Report_entrance_game_community;
    public static final Integer DEFAULT_REPORTED_REASON_ID = Integer.valueOf(0);
    public static final ByteString DEFAULT_REPORT_MSG = ByteString.EMPTY;
    public static final ByteString DEFAULT_REPORTED_UUID = ByteString.EMPTY;
    public static final ByteString DEFAULT_REPORTED_OPENID = ByteString.EMPTY;
    public static final Integer DEFAULT_REPORTED_QQ = Integer.valueOf(0);
    public static final ByteString DEFAULT_REPORTED_APPID = ByteString.EMPTY;
    public static final ByteString DEFAULT_REPORT_REMARK = ByteString.EMPTY;
    public static final ByteString DEFAULT_REPORT_UUID = ByteString.EMPTY;
    public static final Long DEFAULT_REPORT_QQ = Long.valueOf(0L);
    public static final Integer DEFAULT_CLIENT_TYPE = Integer.valueOf(0);

    /**
     * Tags 1 to 3 are REQUIRED, so Builder.build fails through checkRequiredFields unless
     * report_entrance, reported_reason_id and report_msg are all non-null.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.ENUM)
    public final Report_entrance report_entrance;

    /**
     * This UINT32 value is held in a signed Integer, so a wire value above 2147483647 reads back
     * as a negative number in Java. The same holds for reported_qq and client_type.
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT32)
    public final Integer reported_reason_id;

    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.BYTES)
    public final ByteString report_msg;

    @ProtoField(tag = 4, type = Datatype.BYTES)
    public final ByteString reported_uuid;

    @ProtoField(tag = 5, type = Datatype.BYTES)
    public final ByteString reported_openid;

    @ProtoField(tag = 6, type = Datatype.UINT32)
    public final Integer reported_qq;

    /**
     * root_room uses tag 7 and self_room uses tag 9, and no field here uses tag 8. Tags identify
     * fields on the wire, so renumbering any of them breaks compatibility with peers that encode
     * or decode this message.
     */
    @ProtoField(tag = 7)
    public final RoomKey root_room;

    @ProtoField(tag = 9)
    public final RoomKey self_room;

    @ProtoField(tag = 10, type = Datatype.BYTES)
    public final ByteString reported_appid;

    @ProtoField(tag = 11, type = Datatype.BYTES)
    public final ByteString report_remark;

    @ProtoField(tag = 12, type = Datatype.BYTES)
    public final ByteString report_uuid;

    /**
     * report_qq is a UINT64 held in a Long, while reported_qq at tag 6 is a UINT32 held in an
     * Integer, so values cannot be moved between them without range checks.
     */
    @ProtoField(tag = 13, type = Datatype.UINT64)
    public final Long report_qq;

    @ProtoField(tag = 14, type = Datatype.UINT32)
    public final Integer client_type;

    /**
     * This constructor stores the arguments as given and checks no required fields, so it can
     * create a message that Builder.build would reject.
     */
    public ReportUserReq(Report_entrance report_entrance, Integer reported_reason_id, ByteString report_msg, ByteString reported_uuid, ByteString reported_openid, Integer reported_qq, RoomKey root_room, RoomKey self_room, ByteString reported_appid, ByteString report_remark, ByteString report_uuid, Long report_qq, Integer client_type) {
        this.report_entrance = report_entrance;
        this.reported_reason_id = reported_reason_id;
        this.report_msg = report_msg;
        this.reported_uuid = reported_uuid;
        this.reported_openid = reported_openid;
        this.reported_qq = reported_qq;
        this.root_room = root_room;
        this.self_room = self_room;
        this.reported_appid = reported_appid;
        this.report_remark = report_remark;
        this.report_uuid = report_uuid;
        this.report_qq = report_qq;
        this.client_type = client_type;
    }

    /**
     * The builder path copies every builder field through the public constructor and then passes
     * the builder to Message.setBuilder in the base class.
     */
    private ReportUserReq(Builder builder) {
        this(builder.report_entrance, builder.reported_reason_id, builder.report_msg, builder.reported_uuid, builder.reported_openid, builder.reported_qq, builder.root_room, builder.self_room, builder.reported_appid, builder.report_remark, builder.report_uuid, builder.report_qq, builder.client_type);
        setBuilder(builder);
    }

    /**
     * Compares all thirteen fields with Message's two-argument equals. A field added to the class
     * must be added here and to hashCode in the same way, or equal messages could hash
     * differently.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReportUserReq)) {
            return false;
        }
        ReportUserReq other = (ReportUserReq) o;
        if (equals(this.report_entrance, other.report_entrance) && equals(this.reported_reason_id, other.reported_reason_id) && equals(this.report_msg, other.report_msg) && equals(this.reported_uuid, other.reported_uuid) && equals(this.reported_openid, other.reported_openid) && equals(this.reported_qq, other.reported_qq) && equals(this.root_room, other.root_room) && equals(this.self_room, other.self_room) && equals(this.reported_appid, other.reported_appid) && equals(this.report_remark, other.report_remark) && equals(this.report_uuid, other.report_uuid) && equals(this.report_qq, other.report_qq) && equals(this.client_type, other.client_type)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // A cached value of 0 means the hash has not been computed yet. A hash that itself works
        // out to 0 is simply recomputed, with the same result, on each call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Folds the fields in declaration order as result*37 plus the field's hash, with null
        // counting as 0. For example, with only reported_reason_id = 4 set, the result is 4 after
        // the next line, and each of the eleven later null fields then multiplies it by 37,
        // wrapping on int overflow.
        result = this.report_entrance != null ? this.report_entrance.hashCode() : 0;
        result = result * 37 + (this.reported_reason_id != null ? this.reported_reason_id.hashCode() : 0);
        result = result * 37 + (this.report_msg != null ? this.report_msg.hashCode() : 0);
        result = result * 37 + (this.reported_uuid != null ? this.reported_uuid.hashCode() : 0);
        result = result * 37 + (this.reported_openid != null ? this.reported_openid.hashCode() : 0);
        result = result * 37 + (this.reported_qq != null ? this.reported_qq.hashCode() : 0);
        result = result * 37 + (this.root_room != null ? this.root_room.hashCode() : 0);
        result = result * 37 + (this.self_room != null ? this.self_room.hashCode() : 0);
        result = result * 37 + (this.reported_appid != null ? this.reported_appid.hashCode() : 0);
        result = result * 37 + (this.report_remark != null ? this.report_remark.hashCode() : 0);
        result = result * 37 + (this.report_uuid != null ? this.report_uuid.hashCode() : 0);
        result = result * 37 + (this.report_qq != null ? this.report_qq.hashCode() : 0);
        result = result * 37 + (this.client_type != null ? this.client_type.hashCode() : 0);
        this.hashCode = result;
        return result;
    }

    /**
     * A mutable, unsynchronized collector of field values. Its public fields can be assigned
     * directly or through the setters below, each of which returns this so that calls can be
     * chained.
     */
    public static final class Builder extends Message.Builder<ReportUserReq> {
        public Report_entrance report_entrance;
        public Integer reported_reason_id;
        public ByteString report_msg;
        public ByteString reported_uuid;
        public ByteString reported_openid;
        public Integer reported_qq;
        public RoomKey root_room;
        public RoomKey self_room;
        public ByteString reported_appid;
        public ByteString report_remark;
        public ByteString report_uuid;
        public Long report_qq;
        public Integer client_type;

        public Builder() {
        }

        /**
         * A null message yields an empty builder. Otherwise every field is assigned by reference,
         * which works because ByteString values and the final-field RoomKey messages cannot be
         * changed afterwards.
         */
        public Builder(ReportUserReq message) {
            super(message);
            if (message != null) {
                this.report_entrance = message.report_entrance;
                this.reported_reason_id = message.reported_reason_id;
                this.report_msg = message.report_msg;
                this.reported_uuid = message.reported_uuid;
                this.reported_openid = message.reported_openid;
                this.reported_qq = message.reported_qq;
                this.root_room = message.root_room;
                this.self_room = message.self_room;
                this.reported_appid = message.reported_appid;
                this.report_remark = message.report_remark;
                this.report_uuid = message.report_uuid;
                this.report_qq = message.report_qq;
                this.client_type = message.client_type;
            }
        }

        public Builder report_entrance(Report_entrance report_entrance) {
            this.report_entrance = report_entrance;
            return this;
        }

        public Builder reported_reason_id(Integer reported_reason_id) {
            this.reported_reason_id = reported_reason_id;
            return this;
        }

        public Builder report_msg(ByteString report_msg) {
            this.report_msg = report_msg;
            return this;
        }

        public Builder reported_uuid(ByteString reported_uuid) {
            this.reported_uuid = reported_uuid;
            return this;
        }

        public Builder reported_openid(ByteString reported_openid) {
            this.reported_openid = reported_openid;
            return this;
        }

        public Builder reported_qq(Integer reported_qq) {
            this.reported_qq = reported_qq;
            return this;
        }

        public Builder root_room(RoomKey root_room) {
            this.root_room = root_room;
            return this;
        }

        public Builder self_room(RoomKey self_room) {
            this.self_room = self_room;
            return this;
        }

        public Builder reported_appid(ByteString reported_appid) {
            this.reported_appid = reported_appid;
            return this;
        }

        public Builder report_remark(ByteString report_remark) {
            this.report_remark = report_remark;
            return this;
        }

        public Builder report_uuid(ByteString report_uuid) {
            this.report_uuid = report_uuid;
            return this;
        }

        public Builder report_qq(Long report_qq) {
            this.report_qq = report_qq;
            return this;
        }

        public Builder client_type(Integer client_type) {
            this.client_type = client_type;
            return this;
        }

        /**
         * checkRequiredFields runs before construction, so a builder missing any of tags 1 to 3
         * fails here and no message is created.
         */
        public ReportUserReq build() {
            checkRequiredFields();
            return new ReportUserReq(this);
        }
    }
}

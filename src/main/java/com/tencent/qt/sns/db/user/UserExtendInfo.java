/*
 * Carries a user's grade levels, collector title and edit count, openId and platform id, and
 * converts them to and from the CommentGameDataExt protobuf message. build(byte[]) parses bytes
 * into that message and hands it to build(CommentGameDataExt), while toPBMsg and toPBMsgBuf go the
 * other way, so both paths carry the same six fields.
 */
package com.tencent.qt.sns.db.user;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.comment_game_data_ext_protos.CommentGameDataExt;

import java.io.Serializable;

public class UserExtendInfo implements Serializable {
    private static final long serialVersionUID = -7705880982279072762L;

    public int gradeLevel;          //玩家等级信息 主等级id
    public int gradeSubLevel;           //玩家等级信息 子等级id
    public int collectorTitleId; //百科玩家信息   头衔id
    public int collectorEditTimes;          //百科玩家信息  编辑次数
    public String openId;
    public int platId;

    public static UserExtendInfo build(byte[] data) {
        try {
            return build(WireHelper.wire().parseFrom(data, CommentGameDataExt.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UserExtendInfo build(CommentGameDataExt ext) {
        if (ext == null)
            return null;
        UserExtendInfo exd = new UserExtendInfo();
        // NumberUtils.getIntValue turns each numeric message field into an int; openId is a string
        // and is copied as is.
        exd.gradeLevel = NumberUtils.getIntValue(ext.grade_level);
        exd.gradeSubLevel = NumberUtils.getIntValue(ext.grade_sub_level);
        exd.collectorTitleId = NumberUtils.getIntValue(ext.collector_title_id);
        exd.collectorEditTimes = NumberUtils.getIntValue(ext.collector_edit_times);
        exd.openId = ext.openId;
        exd.platId = NumberUtils.getIntValue(ext.platid);
        return exd;
    }
    public CommentGameDataExt toPBMsg()
    {
        CommentGameDataExt.Builder builder = new CommentGameDataExt.Builder();
        builder.grade_level(gradeLevel)
                .grade_sub_level(gradeSubLevel)
                .collector_title_id(collectorTitleId)
                .collector_edit_times(collectorEditTimes)
                .openId(openId)
                .platid(platId);
        return builder.build();
    }
    public byte[] toPBMsgBuf()
    {
        // Serializes the built message in the format build(byte[]) parses back.
        return toPBMsg().toByteArray();
    }
}

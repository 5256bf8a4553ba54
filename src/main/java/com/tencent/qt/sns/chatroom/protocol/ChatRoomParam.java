/*
 * Holds the common arguments for entering, joining and quitting a chat room, and is the base of
 * the push-flag parameters. Its debug string shows the two byte-string ids as UTF-8 text.
 */
package com.tencent.qt.sns.chatroom.protocol;

import com.tencent.common.util.ByteStringUtils;

import okio.ByteString;

/**
 * 聊天室操作参数
 */
public class ChatRoomParam {
    public ByteString bizId;
    public Integer bizType;
    public String userId;
    public String openid;
    public Integer clientType;
    public ByteString chatRoomId;

    /**
     * Argument order differs from field order and ends with openid and then uuid, both Strings, so
     * swapped arguments still compile; uuid is stored as userId.
     */
    public ChatRoomParam(ByteString bizId, Integer bizType, ByteString chatRoomId, Integer clientType,
                         String openid, String uuid) {
        this.bizId = bizId;
        this.bizType = bizType;
        this.chatRoomId = chatRoomId;
        this.clientType = clientType;
        this.openid = openid;
        this.userId = uuid;
    }

    @Override
    public String toString() {
        return "ChatRoomParam{" +
                "biz_id=" + ByteStringUtils.utf8OrEmpty(bizId) +
                ", biz_type=" + bizType +
                ", user_id='" + userId + '\'' +
                ", openid='" + openid + '\'' +
                ", client_type=" + clientType +
                ", chat_room_id=" + ByteStringUtils.utf8OrEmpty(chatRoomId) +
                '}';
    }

}

/*
 * Mutable record for one chat message, filled both by the send path and the broadcast path.
 * Because origin defaults to 0, an unset origin equals ORIGIN_BROADCAST.
 */
package com.tencent.qt.sns.chatroom;

import java.util.Date;

public class GroupChatMsg {

    public static final int ORIGIN_SELF = 1;
    public static final int ORIGIN_BROADCAST = 0;

    public String senderId;
    public String senderName;
    public Date sendTime;
    public String content;
    public String teamId;
    public String senderIcon;
    /**
     * Holds the serialized send request for locally built outgoing messages.
     */
    public byte[] encodedPayload;

    //判断来源：自己还是其他人
    public int origin;

    public int msgType;
    public int localMsgId;
}

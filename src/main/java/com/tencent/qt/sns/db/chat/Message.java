package com.tencent.qt.sns.db.chat;

import java.io.Serializable;
import java.util.Date;

/**
 * One stored chat message row of the per-user "Message" table. id is the provider's row id, set
 * when the message is saved.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final TableHelper<Message> TABLE_HELPER = new MessageTableHelper();

    public int id;
    public String sessionId;
    public String senderUuid;
    public String senderOpenid;
    public int msgType;
    public String nickName;
    public int sequence;
    public String text;
    public int senderUuidType;
    public int senderAreaId;
    public String senderAreaName;
    public String senderGameName;
    public Date time;
    public int status;
    /**
     * The other party of the conversation, kept with the message while it is handled; not stored.
     */
    public String peerUin;
}

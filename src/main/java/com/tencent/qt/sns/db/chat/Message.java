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
    public String openId;
    public int type;
    public String nick;
    public int seq;
    public String content;
    public int senderType;
    public int areaId;
    public String areaName;
    public String roleName;
    public Date time;
    public int status;
    /**
     * Not stored: upload progress of an image being sent, 0 to 100.
     */
    public int progress;
    /**
     * Not stored: 1 for a message that came from the server, 0 for one made on this device.
     */
    public int remoteFlag;
    /**
     * Not stored: flags of the sender's game info, non-zero when the message carried one.
     */
    public int gameInfoFlag;
    public String level;
    public String title;
    /**
     * The other party of the conversation, kept with the message while it is handled; not stored.
     */
    public String peerUin;
}

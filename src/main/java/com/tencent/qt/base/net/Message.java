/*
 * Serializable packet: command, subcmd and clientType identify it, result and sequenceNumber (0
 * unless set) go with it, and three byte arrays carry its data. createMessage fills every field
 * and stores the given arrays themselves, not copies.
 */
package com.tencent.qt.base.net;

import com.tencent.common.model.NonProguard;

import java.io.Serializable;

public class Message implements NonProguard, Serializable {

    public int command;
    public int subcmd;
    public int clientType;
    public int result;

    public int sequenceNumber = 0;

    public byte[] payload;
    public byte[] reserved;
    public byte[] extra;


    static public Message createMessage(int command, int subcmd, int clientType, int sequenceNumber, byte[] payload, byte[] reserved, byte[] extra, int result) {
        Message msg = new Message();
        msg.command = command;
        msg.subcmd = subcmd;
        msg.clientType = clientType;
        msg.sequenceNumber = sequenceNumber;
        msg.payload = payload;
        msg.reserved = reserved;
        msg.extra = extra;
        msg.result = result;
        return msg;
    }
}

/*
 * Groups chat nested types; only MessageData holds fields: a type code and content.
 */
package com.tencent.qt.sns.activity.chat;

public interface ChatConstants
{

    public static interface Session_Type
    {
    }

    public static interface Session_Create_Type
    {
    }

    static class MessageData
    {
        public int type;
        public String content;
    }
}

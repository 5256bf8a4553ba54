/*
 * Carries a group chat session id with its new and old names.
 */
package com.tencent.qt.sns.activity.chat;

/**
 * 群聊标题修改事件
 *
 */
public class ModifyChatNameEvent {
    public String sessionId;
    public String newName;
    public String oldName;
}

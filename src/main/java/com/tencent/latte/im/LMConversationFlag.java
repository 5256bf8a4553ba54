package com.tencent.latte.im;

/**
 * 消息会话的标记集合
 */
public class LMConversationFlag extends LMBaseFlag {
}

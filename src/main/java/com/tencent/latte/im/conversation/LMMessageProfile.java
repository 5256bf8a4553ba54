/*
 * Base with one abstract method taking a Param value and an LMChatMessageListener.
 */
package com.tencent.latte.im.conversation;

import com.tencent.latte.im.LatteChatManager;

public abstract class LMMessageProfile<Param> {

    public abstract void handleMessage(Param param, LatteChatManager.LMChatMessageListener listener);
}

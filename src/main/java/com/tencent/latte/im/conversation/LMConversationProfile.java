/*
 * Conversation source base: subclasses must implement fetchConversations, which hands back a list
 * through LMValueCallBack. loadConversations and notifyConversations have empty bodies and do
 * nothing unless overridden.
 */
package com.tencent.latte.im.conversation;

import com.tencent.latte.im.LMValueCallBack;
import com.tencent.latte.im.LatteChatManager;

import java.util.List;

public abstract class LMConversationProfile<T extends LMConversation>  {

    public abstract void fetchConversations(String jsonInfo, LMValueCallBack<List<T>> callback);

    public void loadConversations(List<String> ids, String jsonInfo, LMValueCallBack<T> callback) {
        // leave to be implemented
    }

    public void notifyConversations(List<LMConversation> conversationList, LatteChatManager.LMChatMessageListener listener) {
        // leave to be implemented
    }

}

/*
 * Callback base with one abstract method that receives a loaded list of conversations.
 */
package com.tencent.latte.im.conversation;

import java.util.List;

public abstract class LMConversationListener<T extends LMConversation> {

    public abstract void onConversationsLoaded(List<T> resultList);
}

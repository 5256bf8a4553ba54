/*
 * Holds conversations in memory by id and tracks unread numbers in a second map that only contains
 * conversations with a positive unread count. updateConversation rejects invalid conversations and
 * keeps both maps in step, and removal and clearing touch both maps. getConversations returns a
 * fresh sorted copy on each call, using MyComparator. Both maps are ConcurrentHashMaps.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.tencent.latte.im.conversation.LMConversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LMConversationCache {
    private ConcurrentHashMap<String, Integer> unreadCounts = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, LMConversation> conversationMap = new ConcurrentHashMap<>();

    MyComparator comparator = new MyComparator();

    public void updateConversation(LMConversation conversation) {
        try {
            // A rejected conversation leaves any earlier entry with the same id untouched.
            if (conversation != null && isValidConversation(conversation)) {
                conversationMap.put(conversation.id, conversation);
                // A zero or negative count removes the id, so the unread map only ever holds
                // positive counts.
                if (conversation.unReadNum > 0) {
                    unreadCounts.put(conversation.id, conversation.unReadNum);
                } else {
                    unreadCounts.remove(conversation.id);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isValidConversation(LMConversation conversation) {
        //会话id为空，或者会话类型为-1，或者服务器最新消息的消息id<=0，都是无效的会话
        return conversation != null
                && !TextUtils.isEmpty(conversation.id)
                && conversation.type != -1
                && conversation.last_msg_id > 0;
    }

    /**
     * Null elements are skipped by the check inside updateConversation.
     */
    public void updateConversations(List<LMConversation> conversations) {
        for (LMConversation conversation : conversations) {
            updateConversation(conversation);
        }
    }

    public void clearConversations() {
        conversationMap.clear();
        unreadCounts.clear();
    }

    public List<LMConversation> getConversations() {
        // The values are copied into a new list, so sorting it does not touch the map and the
        // caller owns the result.
        List<LMConversation> list = new ArrayList<>(conversationMap.values());
        Collections.sort(list, comparator);
        return list;
    }

    public LMConversation getConversation(String conversationId) {
        // A null or empty id returns null without a lookup.
        return !TextUtils.isEmpty(conversationId) ? conversationMap.get(conversationId) : null;
    }

    public void removeConversation(String id) {
        if (!TextUtils.isEmpty(id)) {
            conversationMap.remove(id);
            unreadCounts.remove(id);
        }
    }

    public int getUnreadConversationCount() {
        // This counts conversations with unread messages, not the messages themselves.
        return unreadCounts.size();
    }

    public int getTotalUnreadCount() {
        int total = 0;
        // For example, counts of 3 and 2 give a total of 5.
        for (Map.Entry<String, Integer> entry : unreadCounts.entrySet()) {
            if (entry.getValue() != null) {
                total += entry.getValue();
            }
        }
        return total;
    }

    // flag 64 first, then flag 1, then newest time first
    private static class MyComparator implements Serializable, Comparator<LMConversation> {
        /**
         * Returns a negative value when lhs should come first. For example, if lhs has flag 64 and
         * rhs does not, the result is -1. With equal flags, an lhs.time of 200 against an rhs.time
         * of 100 gives -1, and equal times give 0.
         */
        @Override
        public int compare(LMConversation lhs, LMConversation rhs) {
            int cmp = 0;

            boolean lhsTop = lhs.isFlagEnabled(64);
            boolean rhsTop = rhs.isFlagEnabled(64);
            if (lhsTop == rhsTop) {
                boolean lhsImportance = lhs.isFlagEnabled(1);
                boolean rhsImportance = rhs.isFlagEnabled(1);
                if (lhsImportance == rhsImportance) {
                    if (rhs.time > lhs.time) {
                        cmp = 1;
                    } else if (rhs.time < lhs.time) {
                        cmp = -1;
                    }
                } else {
                    if (rhsImportance)
                        cmp = 1;
                    else
                        cmp = -1;
                }
            } else {
                if (rhsTop)
                    cmp = 1;
                else
                    cmp = -1;
            }
            return cmp;
        }
    }
}

/*
 * Keeps loaded messages in a TreeMap keyed by message id, so values come back in ascending id
 * order and a repeated id replaces the earlier entry. Each stored value is produced by the chat
 * manager's MessageBuilder, and invalid messages are skipped. Every accessor that touches the map
 * is synchronized on the cache.
 */
package com.tencent.latte.im.conversation;

import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.MessageBuilder;
import com.tencent.latte.im.message.LMMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class MessageCache {

    TreeMap<Integer, LMMessage> messages;

    public MessageBuilder messageBuilder;

    class MessageIdComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer t0, Integer t1) {
            return compareIds(t0, t1);
        }

        public int compareIds(Integer t0, Integer t1) {
            // Subtracts as long so the result cannot overflow: in int, Integer.MIN_VALUE minus 1
            // would wrap to a positive value, but as a long it is -2147483649 and maps to -1.
            long result = t0.longValue() - t1.longValue();
            return (result > 0) ? 1 : ((result == 0) ? 0 : -1);
        }
    }

    MessageCache() {
        messages = new TreeMap<Integer, LMMessage>(new MessageIdComparator());
        messageBuilder = LatteChatManager.getInstance().getMessageBuilder();
    }

    /**
     * Stores the builder's result after copying the input into it with parse; any exception is
     * printed and the message is dropped.
     */
    public synchronized void addMessage(LMMessage message) {
        try {
            if (message == null || !isValidMessage(message)) return;
            int key = message.id;
            LMMessage builtMessage = messageBuilder.buildMessage(message);
            builtMessage.parse(message);
            messages.put(key, builtMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rejects creatTime 0 or -1, id 0, or type -1; for example, id 5 with creatTime 0 is refused.
     */
    public boolean isValidMessage(LMMessage message) {
        if (message == null) {
            return false;
        }
        if (message.creatTime == 0 || message.creatTime == -1) {
            return false;
        }
        if (message.id == 0 || message.type == -1) {
            return false;
        }

        return true;
    }

    public synchronized void addMessages(List<LMMessage> messageList) {
        for (LMMessage message : messageList) {
            addMessage(message);
        }
    }

    public synchronized void clear() {
        messages.clear();
    }

    public synchronized List<LMMessage> getMessages() {
        List<LMMessage> messageList = new ArrayList<LMMessage>();
        messageList.addAll(messages.values());
        return messageList;
    }

    public synchronized LMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.lastEntry().getValue();
    }

    public synchronized LMMessage getFirstMessage() {
        return messages.isEmpty() ? null : messages.firstEntry().getValue();
    }

    public synchronized LMMessage getMessage(int id) {
        LMMessage message = messages.get(id);
        return message;
    }

    public synchronized boolean isEmpty() {
        return messages.isEmpty();
    }

    public synchronized void removeMessage(int messageId) {
        if (null != messages.get(messageId)) {
            messages.remove(messageId);
        }
    }

}

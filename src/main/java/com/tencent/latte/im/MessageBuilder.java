/*
 * Turns a generic LMMessage into an instance of a registered subclass, chosen by its
 * childClassName. The Factory collects name-to-MessageMetaData registrations in insertion order,
 * with a repeated name replacing the earlier entry. build copies them into a new MessageBuilder,
 * so registrations made after build do not change that builder.
 */
package com.tencent.latte.im;

import android.text.TextUtils;

import com.tencent.latte.im.message.LMMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/***
 * depends on which meta data to build messages
 */
public class MessageBuilder{
    protected final Map<String, MessageMetaData> metaDataMap = new LinkedHashMap<>();

    /**
     * Protected, so callers normally obtain one through Factory.build; a null or empty map leaves
     * the builder with no registrations, and buildMessage then returns null for every message.
     */
    protected MessageBuilder(final Map<String, MessageMetaData> map) {
        if (map != null && !map.isEmpty()){
            metaDataMap.putAll(map);
        }
    }

    /**
     * Returns null rather than throwing for an empty or unregistered childClassName, a null entry,
     * a null msg, or when instantiation or parse throws; a subclass without an accessible
     * no-argument constructor, for example, makes newInstance fail and yields null.
     */
    public LMMessage buildMessage(final LMMessage msg) {
        LMMessage result = null;
        try {
            String childClassName = msg.childClassName;
            if (TextUtils.isEmpty(childClassName)){
                return null;
            }
            if (!metaDataMap.containsKey(childClassName)) {
                return null;
            }
            MessageMetaData metaData = metaDataMap.get(childClassName);
            if (metaData == null) return null;
            // The new instance fills itself from msg through parse, so the result is a separate
            // object from msg.
            result = metaData.getMessageClass().newInstance();
            result.parse(msg);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static class Factory {

        /**
         * class name to MessageMetaData
         */
        protected final Map<String, MessageMetaData> metaDataMap = new LinkedHashMap<>();

        public Factory registerMetaData(final String className, final MessageMetaData data) {
            metaDataMap.put(className, data);
            return this;
        }

        /**
         * Shorthand that wraps the class in a MessageMetaData under the same name.
         */
        public Factory register(final String className, final Class<? extends LMMessage> messageClass) {
            return registerMetaData(className, new MessageMetaData(className, messageClass));
        }

        public MessageBuilder build() {
            return new MessageBuilder(metaDataMap);
        }

    }
}

package com.tencent.latte.im;

import com.tencent.latte.im.message.LMMessage;

/***
 * the meta data holder for a message, the class name and the class itself
 */
public class MessageMetaData {

    private final String name;

    private final Class<? extends LMMessage> messageClass;


    /**
     * Pairs a class name with the LMMessage subclass that MessageBuilder instantiates for it. That
     * class needs a no-arg constructor.
     */
    public MessageMetaData(final String name,
                           final Class<? extends LMMessage> messageClass
                          ) {
        this.name = name;
        this.messageClass = messageClass;
    }


    /***
     * get the message class
     */
    public Class<? extends LMMessage> getMessageClass() {
        return messageClass;
    }

}

/*
 * Reuses SNSGetSessionMessageProtocol unchanged and only switches to the latest-chat-message
 * sub-command.
 */
package com.tencent.sns.im.model.proto;

import com.tencent.qt.base.protocol.chat.chatsvr_subcmd_types;

/**
 * Description: 最新聊天消息获取
 */

public class SNSGetLatestSessionMessageProtocol extends SNSGetSessionMessageProtocol {

    @Override
    public int getSubCommand() {
        return chatsvr_subcmd_types.SUBMCD_QUERY_LATEST_CHAT_MESSAGE.getValue();
    }

}

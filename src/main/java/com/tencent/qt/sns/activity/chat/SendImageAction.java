/*
 * Sends chat content to one peer. The constructor builds the chat id from the current session id
 * and the peer id. It then registers itself as the chat listener, opens an input session and pulls
 * messages. uploadCallback finishes an image message: after an upload it swaps the local file path
 * for the uploaded URL, saves the message and sends it. After a failed upload it marks the message
 * as failed.
 */
package com.tencent.qt.sns.activity.chat;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.db.chat.Message;
import com.tencent.qt.sns.db.chat.MessageDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.pic.CAbsImageUploader;
import com.tencent.qt.sns.pic.CCustomUserHeadUploader;
import com.tencent.qtcf.step.CFContext;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class SendImageAction implements  ChatManager.OnChatListener{
    private String peerId;
    private String senderName;
    private String selfId;
    private String extra;
    private String chatId;
    private Message message;
    /**
     * Always 1 here, so register always pulls messages. Only a value of 2 would skip the pull.
     */
    private int sessionType = 1;
    private ChatManager chatManager;
    private ChatInputController inputController;
	public SendImageAction(String peerId, String chatName, String extra) {
		this.selfId = AuthorizeSession.getInstance().getSessionId();
		this.peerId = peerId;
        this.chatId = ChatManager.buildSessionId(selfId, peerId);
		this.extra = extra;
		this.senderName = chatName;
        chatManager = ChatManager.getInstance();
        inputController = new ChatInputController(CFContext.getContext());
        register();
	}

    private void register(){
        // The chat listener must be registered before the session is opened and messages are
        // pulled, so the changes those cause reach this listener.
        chatManager.setChatListener(this, chatId, sessionType);
        inputController.openSession(chatId, peerId, extra, sessionType);
        if(sessionType != 2){
            chatManager.pullMessages(chatId, ChatUtil.toSessionTypeValue(sessionType));
        }
    }

	
	public void sendText(String content) {
        chatManager.sendTextMessage(content, chatId, senderName, null);
	}

    private CAbsImageUploader.Callback uploadCallback = new CAbsImageUploader.Callback() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onCompleted(int err, Object data) {
            TLog.i(ChatActivity.class.getSimpleName(), "onCompleted start err = " + err);
            // The success path reads message.content without a null check, so message must be set
            // before the upload completes.
            if(err == 0 && data != null) {
                CCustomUserHeadUploader.UploaderResult result = (CCustomUserHeadUploader.UploaderResult) data;
                String host = AppConfig.properties.getProperty("chat_url_host");
                String url = null;
                try {
                    // The result bytes are decoded as UTF-8 and appended to a default base. A
                    // non-empty chat_url_host in AppConfig replaces that base.
                    url = "http://pic.example/" + new String(result.urlBytes, "utf8");
                    if (!TextUtils.isEmpty(host))
                        url = "http://" + host + '/' + new String(result.urlBytes, "utf8");

                } catch (UnsupportedEncodingException e) {
                }

                if(url != null) {
                    final File cacheFile = new File(message.content.replace("file://", ""));
                    if (cacheFile.delete())
                        TLog.d(getClass().getName(), "cacheFile delete success");
                    message.content = url;
                    // Status 1 marks the message as uploaded before it is saved and sent.
                    message.status = 1;
                    MessageDao messageDao = new MessageDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    messageDao.updateMessage(message);
                    inputController.sendMessageWithRoleInfo(message);

                    try {
                        // Blocks the calling thread for 200 ms before message is cleared.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    message = null;
                }

            } else {
                if(message != null) {
                    // Status 2 marks a failed send, which ChatView sorts together with status-0
                    // messages ahead of the others.
                    message.status = 2;
                    MessageDao messageDao = new MessageDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    messageDao.updateMessage(message);
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                message = null;
            }
        }
    };

    @Override
    public void onMessagesChanged() {

    }
}

/*
 * Wraps a ChatInputView and forwards its events to an optional OnChatInputListener: sent text goes
 * to onMessageSend, and image picking goes to onInputAction. Events are dropped while no listener
 * is set. Keyboard-shown events and release both hide the input plugins and the keyboard.
 */
package com.tencent.sns.im.chat;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.qt.sns.activity.base.BaseController;
import com.tencent.qt.sns.activity.chat.ChatInputView;
import com.tencent.qt.sns.activity.chat.ChatView;

public class IMChatInputController extends BaseController implements ChatInputView.OnSendListener, ChatView.OnKeyBoardListener {

    ChatInputView inputView;
    private OnChatInputListener listener;

    public IMChatInputController(Context context) {
        super(context);
        // The view is created here and registered for send events before it is attached to any
        // layout.
        inputView = new ChatInputView(context);
        inputView.setOnSendListener(this);
    }

    public void setListener(OnChatInputListener listener) {
        this.listener = listener;
    }

    public void attachToLayout(LinearLayout layout) {
        // Fills the given layout in both directions.
        layout.addView(inputView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onSendText(String text) {
        if (listener != null) {
            listener.onMessageSend(text);
        }
    }

    @Override
    public void onPickImage() {
        if(listener != null){
            listener.onInputAction();
        }
    }

    /**
     * Collapses both the plugin panel and the soft keyboard. release reuses it to leave the input
     * closed.
     */
    @Override
    public void onKeyboardShown() {
        inputView.hidePlugins();
        inputView.hideKeyboard();
    }

    @Override
    public void release(){
        super.release();
        onKeyboardShown();
    }

    public interface OnChatInputListener {
        public void onMessageSend(String text);

        public void onInputAction();
    }
}

/*
 * Drives a comment input activity: it wires the input box, send button and keyboard, keeps a
 * draft, validates text before handing it to subclasses, and shows the outcome. init must run
 * first; it reads views from the activity and parameters from the intent's URI. Subclasses then
 * take over through submitComment, while onPostResult and close feed results and shutdown back in.
 * The draft lives in draftText, updated on every edit, and in one ConfigManager entry, which is
 * written when the keyboard hides or a post succeeds.
 */
package com.tencent.wegame.comment.input;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.utils.CommentViewUtil;
import com.tencent.wegame.common.config.ConfigManager;
import com.tencent.wegame.common.thread.TaskConsumer;
import com.tencent.wegame.common.ui.keyboard.KeyboardObserverView;

public abstract class BaseCommentInputHelper {
    protected TextView sendButton;

    protected Activity activity;
    protected Handler handler;
    /**
     * Time of the last accepted send in ms, used to drop taps that come less than a second apart.
     */
    private long lastSendTime = 0;

    protected boolean closed = false;

    private String draftText = "";

    protected boolean isReply = false;
    protected String toCommentNick = null;
    /**
     * Fixed key, so every input screen shares a single stored draft.
     */
    private final String draftKey = "CacheDraftKey";
    private EditText inputEditText;

    public BaseCommentInputHelper() {
        handler = new Handler();
    }

    /**
     * Does its work only on the first call, while activity is still null; later calls are ignored.
     * Expects the layout to provide comment_content_layout, btn_send and et_input_content.
     */
    public void init(final Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
            if (activity.findViewById(R.id.comment_content_layout) instanceof KeyboardObserverView) {
                ((KeyboardObserverView) activity.findViewById(R.id.comment_content_layout)).setKeyboardObserver(
                        new KeyboardObserverView.Observer() {
                            @Override
                            public void onKeyboardShow(int keyboardHeight) {

                            }

                            // Hiding the keyboard is treated as leaving: the draft is persisted
                            // and the activity finishes, both posted to the UI thread.
                            @Override
                            public void onKeyboardHide() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveCurrentDraft();
                                        activity.finish();
                                    }
                                });
                            }
                        });
            }
            activity.findViewById(R.id.comment_content_layout).setOnTouchListener(touchListener);

            sendButton = (TextView) activity.findViewById(R.id.btn_send);

            inputEditText = (EditText) activity.findViewById(R.id.et_input_content);
            // Starts disabled; the watcher below enables the button once the box holds any
            // character, without calling onInputEnabled.
            setSendEnabled(false);

            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String content = inputEditText.getText().toString();
                    if (content.length() > 0) {
                        sendButton.setEnabled(true);
                    } else {
                        sendButton.setEnabled(false);
                    }
                    // Records the untrimmed text on every change, so the asynchronous draft load
                    // can tell whether the user has already typed.
                    draftText = content;
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = inputEditText.getText().toString().trim();
                    int length = content.length();
                    if (length == 0) {
                        showToast("请输入发表内容");
                    } else if (EnChValidate.measureLength(content) < 10) {
                        showToast("请再多发点儿内容吧");
                    } else if (length >= 1000) {
                        showToast("你发表的内容太长啦!");
                    } else {
                        // ignore repeated taps within one second
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - lastSendTime) > 1000) {
                            // The button is disabled before submitting and comes back only through
                            // setSendEnabled(true), for example from onPostResult.
                            setSendEnabled(false);
                            submitComment(content);
                            lastSendTime = System.currentTimeMillis();
                        }
                    }
                }
            });

            // Loads the stored draft off the UI thread, then applies it only if the helper is not
            // closed and nothing has been typed meanwhile, so a late load never overwrites user
            // input.
            TaskConsumer.getInstance().postLogic(new Runnable() {
                @Override
                public void run() {
                    final String loadedDraft = loadDraft();
                    if (!isClosed()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(loadedDraft) && TextUtils.isEmpty(draftText)) {
                                    setInputText(loadedDraft);
                                }
                            }
                        });
                    }
                }
            });


            Intent intent = activity.getIntent();
            Uri uri = intent.getData();
            // Without a URI the screen closes at once and onInputReady is never called. A
            // non-empty to_comment_id marks the screen as a reply and selects the reply hint with
            // the nick.
            if (uri == null) {
                activity.finish();
            } else {
                isReply = !TextUtils.isEmpty(getToCommentId());
                toCommentNick = uri.getQueryParameter("to_comment_nick");
                setHint(isReply ? String.format("回复%s:", toCommentNick) : "我也来说两句");

                onInputReady();
            }
        }
    }

    protected String getToCommentId() {
        return activity.getIntent().getData().getQueryParameter("to_comment_id");
    }

    /**
     * Enabling also notifies the subclass through onInputEnabled; disabling does not.
     */
    protected void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        if (enabled) {
            onInputEnabled();
        }
    }

    protected void storeDraft(String content) {
        ConfigManager.getInstance().putStringConfig(draftKey, content);
    }

    protected String loadDraft() {
        return ConfigManager.getInstance().getStringConfig(draftKey);
    }

    protected void setHint(String hint) {
        inputEditText.setHint(hint);
    }

    /**
     * Setting text fires the watcher, which updates draftText and the send button; the cursor is
     * then placed after the last character.
     */
    protected void setInputText(String text) {
        inputEditText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            inputEditText.setSelection(text.length());
        }
    }

    protected void clearDraft() {
        draftText = "";
        storeDraft(draftText);
    }

    protected void saveCurrentDraft() {
        storeDraft(draftText == null ? "" : draftText);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard();
            return true;
        }
    };

    public void hideKeyboard() {
        CommentViewUtil.hideSoftInput(activity, inputEditText.getWindowToken());
    }

    protected void showSending() {
        showMessage("发送中...");
    }

    /**
     * Ignored when result is null or the helper is closed. Re-enabling sending already calls
     * onInputEnabled once before the final call, and a success also clears the stored draft.
     */
    public void onPostResult(Result result) {
        if (result != null && !isClosed()) {
            setSendEnabled(true);
            if (result.success) {
                clearDraft();
                showMessage(isReply ? "回复成功" : "发表成功");
            } else {
                String message = TextUtils.isEmpty(result.message) ? "发表失败" : result.message;
                showMessage(message);
            }
            onInputEnabled();
        }
    }

    /**
     * Marks the helper closed first, so pending draft loads and results no longer touch the UI,
     * then hides the keyboard and lets the subclass clean up.
     */
    public void close() {
        closed = true;
        hideKeyboard();
        onClose();
    }

    protected boolean isClosed() {
        return closed;
    }


    protected abstract void submitComment(String content);

    protected abstract void onInputReady();

    protected abstract void onInputEnabled();

    protected abstract void showToast(String message);

    protected abstract void showMessage(String message);

    protected abstract void onClose();
}

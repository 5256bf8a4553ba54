/*
 * Builds the chat screen: it inflates the chat layout into itself, fills the annotated list,
 * input, tips and invite fields, and attaches a ChatAdapter to the list. Callers push data in
 * through setMessages, which copies and sorts the messages, gives them to the adapter, then jumps
 * to a message picked with setSelectSeq or scrolls to the end. The listener setters store their
 * callbacks, and the chat action and profile listeners are also passed on to the adapter. A
 * pull-to-refresh asks OnNeedMoreDataListener for more data. selectSeq is read by both the resize
 * handler and setMessages.
 */
package com.tencent.qt.sns.activity.chat;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.db.chat.Message;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

//聊天主界面
public class ChatView extends FrameLayout{
    private Context context;
    private ChatAdapter adapter;
    @InjectView(viewId=R.id.lv_chat)
    private QTListView listView;
    @InjectView(viewId=R.id.ll_input_container)
    private LinearLayout inputContainer;
    @InjectView(viewId=R.id.tipsLayout)
    private LinearLayout tipsContainer;
    @InjectView(viewId=R.id.btn_invite)
    private Button inviteButton;
    private Map<String, String> nickNames = new HashMap<String, String>();
    private OnUserProfileListener userProfileListener;
    private OnNeedMoreDataListener needMoreDataListener;
    /**
     * Package-private, notified on every touch-down on the message list.
     */
    OnKeyBoardListener keyBoardListener;

    /**
     * -1 means no target message; a positive value is used once by the next setMessages. The
     * resize handler auto-scrolls only while this is -1.
     */
    private int selectSeq = -1;
    private OnChatActionListener chatActionListener;

    public interface OnNeedMoreDataListener{
        public void onNeedMoreData();
    }
    public ChatView(Context context) {
        super(context);
        this.context = context ;
        // Inflating first puts the annotated ids into this view's hierarchy before injectViews
        // fills the fields.
        View.inflate(context, R.layout.activity_chat, this);
        InjectUtil.injectViews(this, this);
        adapter = new ChatAdapter(this.context);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        // 列表尺寸变化且未指定跳转消息时滚动到底部
        listView.setOnResizeListener(new QTListView.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // The count must be above one, so a single message never triggers this scroll. The
                // position passed equals the message count, which is the end of the list.
                if (adapter != null && adapter.getCount() > 1 && selectSeq == -1) {
                    listView.setSelection(adapter.getCount());
                }
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( event.getAction() == MotionEvent.ACTION_DOWN && keyBoardListener != null) {
                    keyBoardListener.onKeyboardShown();
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles clicks.
                return false;
            }
        });

        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new QTListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                if( needMoreDataListener != null ){
                    // The indicator is stopped right after the request and does not wait for the
                    // listener to deliver messages.
                    needMoreDataListener.onNeedMoreData();
                }
                listView.stopRefresh();
            }

            @Override
            public void onLoadMore() {

            }

        });

        listView.setAdapter(adapter);
        inviteButton.setOnClickListener( new Button.OnClickListener(){

            @Override
            public void onClick(View view) {
                if( chatActionListener != null ){
                    chatActionListener.onInvite();
                }
                // Logs an analytics event on every invite click, whether or not a listener is set.
                MtaHelper.traceEvent("添加游戏好友次数", (Properties) null);
            }
        });
    }

    /**
     * 设置会话类型
     */
    public void setSessionType(int sessionType) {
        if (adapter != null) {
            adapter.setSessionType(sessionType);
        }
    }

    /**
     * 是否在聊天气泡上显示聊天人的昵称
     */
    public void setShowNickName(boolean showName) {
        if (adapter != null) {
            adapter.setShowName(showName);
        }
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }
    public void scrollToBottom(){
        // Uses the list view's own count. The smooth scroll targets its last position.
        int last = (listView.getCount()-1);
        listView.smoothScrollToPosition(last);
    }

    public void putNickName(String uuid, String nickName) {
        // The same uuid and name pair is also passed to the adapter's cacheHeadUrl.
        nickNames.put(uuid, nickName);
        if (adapter != null) {
            adapter.cacheHeadUrl(uuid, nickName);
        }
    }

    public void updateUser(String uuid, User user) {
        if (adapter != null) {
            adapter.cacheUser(uuid, user);
        }
    }

    public LinearLayout getChatInputContainer(){
        return inputContainer;
    }

    public void refresh() {
    	// adapter is never null here, because the constructor always creates it.
    	adapter.notifyDataSetChanged();
    }
    public void setOnChatActionListener(OnChatActionListener l) {
        chatActionListener = l;
        if (adapter != null) {
            adapter.setChatActionListener(chatActionListener);
        }
    }

    public void setOnUserProfileListener(
            OnUserProfileListener userProfileListener) {
        this.userProfileListener = userProfileListener;
        if (adapter != null) {
            adapter.setUserProfileListener(this.userProfileListener);
        }
    }
    public void setOnNeedMoreListener(OnNeedMoreDataListener l){
        // Only stored here. Unlike the other listeners, it is not passed to the adapter.
        this.needMoreDataListener = l;
    }

    public void setNeedTips(boolean need){
        if(tipsContainer != null){
            if(need)
                tipsContainer.setVisibility(VISIBLE);
            else
                tipsContainer.setVisibility(GONE);
        }
    }

    public void setSelectSeq(int selectSeq) {
        this.selectSeq = selectSeq;
    }

    /**
     * 设置消息 setMessages
     */
    public void setMessages(final List<Message> list) {
        // Both values are taken before the adapter gets the new list, so that a view already at
        // the old bottom can be detected.
        final int lastItem = listView.getLastVisiblePosition();
        final int orgCount = adapter.getCount();
        // Sorting a copy leaves the caller's list in its original order.
        List<Message> sortList = new ArrayList<Message>();
        sortList.addAll(list);
        Collections.sort(sortList,
                new Comparator<Object>() {

                    @Override
                    public int compare(Object leftVal, Object rightVal) {
                        return compareMessages((Message) leftVal, (Message) rightVal);
                    }

                    // 状态为 0 或 2 的消息排在其它状态的消息之前
                    public int compareMessages(Message msg1, Message msg2) {
                        // When both statuses are 0 or 2, a null time sorts first and two null
                        // times are equal. Two status-0 messages with equal times are ordered by
                        // seq, and every other pair is ordered by time. Example: two status-0
                        // messages at the same time with seq 7 and 5 put seq 5 first.
                        if ((msg1.status == 2 || msg1.status == 0)
                                && (msg2.status == 2 || msg2.status == 0)) {
                            if (msg1.time != null || msg2.time != null) {
                                if (msg1.time == null) {
                                    return -1;
                                } else if (msg2.time == null) {
                                    return 1;
                                } else {
                                    if (msg1.status == 0
                                            && msg2.status == 0) {
                                        if (msg1.time.compareTo(msg2.time) == 0) {
                                            if (msg1.seq > msg2.seq) {
                                                return 1;
                                            } else if (msg1.seq < msg2.seq) {
                                                return -1;
                                            } else {
                                                return 0;
                                            }
                                        } else {
                                            return msg1.time.compareTo(msg2.time);
                                        }
                                    } else {
                                        return msg1.time.compareTo(msg2.time);
                                    }
                                }
                            }
                        } else if (msg1.status == 0
                                || msg1.status == 2) {
                            return -1;
                        } else if (msg2.status == 0
                                || msg2.status == 2) {
                            return 1;
                        } else {
                            return msg1.time.compareTo(msg2.time);
                        }
                        return 0;
                    }
                });

        // An empty list turns pull-to-refresh off.
        if( sortList.size()==0 ){
            listView.setPullRefreshEnable(false);
        }else{
            listView.setPullRefreshEnable(true);
        }

        adapter.setMessages(sortList);

        if (selectSeq > 0) {
            int index = 0;
            // If no message has the seq, index ends at sortList.size(), one past the last message.
            for (; index < sortList.size(); ++index) {
                if (sortList.get(index).seq == selectSeq) {
                    break;
                }
            }
            // Header rows shift positions. Example: with one header and the match at index 4, pos
            // is 5.
            final int pos = listView.getHeaderViewsCount() + index;
            TLog.d("dev_chat", "jump to msg pos: " + pos);
            listView.requestFocusFromTouch();
            listView.setSelected(true);
            // Posting delays the selection until the list has handled the new data.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(pos);
                }
            });
            // Resetting lets later updates and resizes auto-scroll again.
            selectSeq = -1;
        } else {
            if (adapter.getCount() > 0) {
                Message newMsg = sortList.get(adapter.getCount() - 1);
                // Scrolls to the end when the last visible position had reached the old item
                // count, or when this session's user sent the newest message. It does not scroll
                // when the user was reading older messages.
                if (lastItem >= orgCount
                        || (newMsg.senderUuid != null && newMsg.senderUuid
                            .equals(AuthorizeSession.getInstance().getSessionId()))) {
                    listView.setSelection(adapter.getCount());
                }
            }
        }
    }
    /**
     * 聊天动作监听器
     */
    public interface OnChatActionListener {

        /**
         * 邀请
         */
        public void onInvite();

        /**
         * 当消息点击时
         */
        public void onMessageClick(Message message);

        public void onMessageLongClick(Message message);

        /**
         * 当用户点击时
         */
        public void onUserClick(String UserId);
    }

    /**
     * 用户相关信息监听器
     */
    public interface OnUserProfileListener {
        /**
         * 获得用户详细信息
         */
        public User getUser(String UserId, int type);

        public String getHeadUrl(String UserId, int type);

    }

    public interface OnKeyBoardListener{
        public void onKeyboardShown();
    }

    public void setOnKeyBoardListener(OnKeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }
}

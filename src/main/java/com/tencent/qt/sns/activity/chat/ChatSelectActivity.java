/*
 * Lets the user pick a chat target, either a recent conversation or a friend found by a name
 * search, and then either returns the choice to the caller or opens a chat that shares a text.
 * Intent extras read in initContentView decide whether conversations with session_type 4 are
 * hidden and which message, if any, is shared. initData builds both adapters and shows the
 * conversation adapter, onResume reloads and sorts the conversations, and the search watcher swaps
 * the list between the two adapters. The single click listener reads activeAdapter to tell which
 * kind of row was tapped, while two DataCenter listeners redraw rows when user or conversation
 * data arrives.
 */
package com.tencent.qt.sns.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.ConversationViewHolder;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.db.user.UserDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.SystemFaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatSelectActivity extends TitleBarActivity {

    @InjectView(viewId = R.id.lv_conversation)
    private QTListView listView;

    @InjectView(viewId = R.id.ed_search_contact)
    private EditText contactSearchEdit;

    /**
     * Adapter currently shown. The click listener branches on its type, so it must match the list
     * view's adapter, which setActiveAdapter keeps true by setting both together.
     */
    private ListAdapter activeAdapter;

    private UserAdapter userAdapter;
    private MessageAdapter messageAdapter;

    /**
     * Text to share. When it is null or empty, a tap returns the choice through setResult instead
     * of opening a chat.
     */
    private String message;
    /**
     * Every stored user, loaded on the first search and reused by later searches for as long as
     * the activity lives.
     */
    private List<User> users = null;

    private boolean hidePublicAccount = false;

    @Override
    protected void initContentView() {
        super.initContentView();

        // Both extras are read before initData runs, so loadConversations and the click listener
        // can rely on them.
        hidePublicAccount = getIntent().getBooleanExtra("KEY_HIDE_PUBLIC_ACCOUNT", false);
        message = getIntent().getStringExtra("msg");
    }

    @Override
    protected void initData() {
        super.initData();

        // Views must be injected here, before listView and contactSearchEdit are touched below.
        InjectUtil.injectViews(this, this);

        userAdapter = new UserAdapter();
        messageAdapter = new MessageAdapter();

        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        // The conversation list is shown first; it is filled in onResume, not here.
        setActiveAdapter(messageAdapter);

        contactSearchEdit.addTextChangedListener(searchWatcher);
    }

    private void setActiveAdapter(android.widget.ListAdapter adapter) {
        this.activeAdapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("选择");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so conversations created while another screen was on top
        // appear when the user comes back.
        List<Conversation> visibleConversations = ChatManager.getInstance().getVisibleConversations();
        loadConversations(visibleConversations);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_chat_conversation;
    }

    private void loadConversations(List<Conversation> conversations) {
        // Works on a new list, so filtering and sorting never reorder the list passed in.
        List<Conversation> list = new ArrayList<Conversation>();

        if (hidePublicAccount) {
            for (Conversation con : conversations) {
                if (con.session_type != 4) {
                    list.add(con);
                }
            }
        } else {
            list.addAll(conversations);
        }

        // Newest first, and conversations with no time go last; for example times 10:00, null,
        // 12:00 sort to 12:00, 10:00, null.
        Collections.sort(list, new Comparator<Conversation>() {

            @Override
            public int compare(Conversation conversation, Conversation conversation2) {

                if (conversation.time == null && conversation2.time == null) {
                    return 0;
                } else if (conversation.time == null)
                    return 1;
                else if (conversation2.time == null) {
                    return -1;
                }
                return conversation.time.compareTo(conversation2.time) * -1;
            }
        });

        messageAdapter.setData(list);
    }

    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed, so a query of only spaces counts as empty and brings back the conversation
            // list.
            String srcKeyWord = s.toString().trim();

            if (StringUtil.isNotEmpty(srcKeyWord)) {
                filterUsers(srcKeyWord);
                // The adapter is swapped only when the other one is showing, so typing more
                // letters only refreshes userAdapter's data.
                if (userAdapter != activeAdapter) {
                    setActiveAdapter(userAdapter);
                }
            } else {
                if (messageAdapter != activeAdapter) {
                    setActiveAdapter(messageAdapter);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Keeps users whose name contains the keyword, ignoring case, who pass
     * SNSFriendList.checkIsFriend; users with a null name are skipped. For example "ab" matches
     * the name "Table".
     */
    private void filterUsers(String srcKeyWord) {

        List<User> items = new ArrayList<User>();

        // The database is read once; after that, users added later are not seen until the activity
        // is recreated.
        if (users == null) {
            UserDao userDao = new UserDao(this, AuthorizeSession.getInstance().getUin());
            users = userDao.getAllUsers();
        }

        for (User user : users) {
            if (user.name != null && SNSFriendList.checkIsFriend(user.uuid) && user.name.toLowerCase().contains(srcKeyWord.toLowerCase())) {
                items.add(user);
            }
        }
        userAdapter.setData(items);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses activeAdapter rather than the parent's adapter, so the branch below matches the
            // item types on screen.
            android.widget.ListAdapter adapter = activeAdapter;
            Intent intent = new Intent();

            String sessionId = null;

            if (adapter instanceof MessageAdapter) {
                MessageAdapter messageAdapter = (MessageAdapter) adapter;
                // List positions are one ahead of adapter items, so a tap at position 1 reads item
                // 0.
                Conversation item = messageAdapter.getItem(position - 1);
                sessionId = item.session_id;
                intent.putExtra("session_id", sessionId);
            } else if (adapter instanceof UserAdapter) {
                UserAdapter userAdapter = (UserAdapter) adapter;
                intent.putExtra("user_id", userAdapter.getItem(position - 1).uuid);
            }

            // When sharing, a conversation row opens its session with the message. A user row
            // opens a chat only if that user is in local DataCenter data, and sessionId is still
            // null on that path. Without a message, the chosen session_id or user_id goes back as
            // the result.
            if (!TextUtils.isEmpty(message)) {
                if (StringUtil.isNotEmpty(sessionId)) {
                    ChatActivity.startSessionWithShare(ChatSelectActivity.this, sessionId, message);
                }

                String uin = intent.getStringExtra("user_id");
                if (StringUtil.isNotEmpty(uin)) {
                    User user = DataCenter.getInstance().getUser(uin, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                    if (user != null) {
                        ChatActivity.startWithShare(ChatSelectActivity.this, uin, sessionId, true, message);
                    }
                }
            } else {
                setResult(Activity.RESULT_OK, intent);
            }


            // The screen closes on every tap, even when no chat was opened and no result was set.
            finish();
        }
    };



    /**
     * Passed to getUser in MessageAdapter.bindView. Any state change redraws the whole list so
     * head images show once user data arrives.
     */
    private DataCenter.DataListener listRefreshListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            android.widget.ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof com.tencent.qt.sns.ui.common.util.ListAdapter) {
                ((com.tencent.qt.sns.ui.common.util.ListAdapter)adapter).notifyDataSetChanged();
            }
        }

        @Override
        public void onError(int errorNo) {

        }
    };

    /**
     * Passed to getConversation for group rows that have no destination uuids. It merges the
     * fetched conversation into the row with the same session_id and then redraws.
     */
    DataCenter.DataListener conversationDataListener = new DataCenter.DataListener() {

        @Override
        public void onError(int errorNo) {

        }

        @Override public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            Conversation conversation;
            if (data instanceof Conversation) {
                conversation = (Conversation) data;
            } else {
                return;
            }

            if (conversation == null) return;
            // Only successful loads are merged; other states leave the rows as they are.
            if (state != BaseCacheData.DataState.DataStateSUCCESS) return;
            android.widget.ListAdapter adapter = listView.getAdapter();

            // Linear scan that stops at the first row with a matching session_id.
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof Conversation && conversation.session_id.equals(((Conversation) item).session_id)) {
                    Conversation diteItem = (Conversation) item;
                    // The local unread count is saved and restored around copyFrom, so the merge
                    // does not change the badge.
                    int unReadNum = diteItem.unReadNum;
                    diteItem.copyFrom(conversation);
                    diteItem.unReadNum = unReadNum;
                    break;
                }
            }

            if (adapter instanceof com.tencent.qt.sns.ui.common.util.ListAdapter) {
                ((com.tencent.qt.sns.ui.common.util.ListAdapter) adapter).notifyDataSetChanged();
            }
        }
    };

    /**
     * Draws conversation rows: name, time, unread badge, last message with faces rendered, and a
     * group or single head image depending on session_type.
     */
    public class MessageAdapter extends com.tencent.qt.sns.ui.common.util.ListAdapter<ConversationViewHolder, Conversation> {
        @Override
        public void bindView(ConversationViewHolder holder, Conversation item, int position) {
            holder.nicknameText.setText(item.getSessionName());
            if (item.time != null) {
                holder.datetimeText.setText(ChatUtil.formatChatTime(item.time));
            }

            // A count of zero hides the badge but keeps its space. Above 99 it is capped, so 150
            // shows "99+" and 7 shows "7".
            if (item.unReadNum == 0) {
                holder.unreadText.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadText.setVisibility(View.VISIBLE);
                if (item.unReadNum > 99) {
                    holder.unreadText.setText("99+");
                } else {
                    holder.unreadText.setText("" + item.unReadNum);
                }
            }

            renderContent(item.last_text, holder.contentText);

            if (item.session_type == 2) {
                holder.groupHeadImage.setVisibility(View.VISIBLE);
                holder.headImage.setVisibility(View.GONE);

                String dstUuid = item.getDstUuid();
                // A group row without destination uuids asks DataCenter for the conversation. If
                // the returned copy already has them, they are applied now and the name is
                // redrawn; otherwise conversationDataListener merges them in later.
                if (dstUuid == null || dstUuid.equals("")) {
                    Conversation update = DataCenter.getInstance().getConversation(item.session_id, conversationDataListener);
                    if (update.getDstUuid() != null && !update.getDstUuid().equals("")) {
                        item.setDstUuid(update.getDstUuid());
                        holder.nicknameText.setText(item.getSessionName());
                    }
                }

                holder.groupHeadImage.setUUids(item.getDstUuid(), "");

                holder.groupHeadImage.setClickable(false);
            } else {
                holder.groupHeadImage.setVisibility(View.GONE);
                holder.headImage.setVisibility(View.VISIBLE);

                holder.headImage.setClickable(false);

                // The hybrid lookup may return data at once and also report later through
                // listRefreshListener, which redraws the list.
                User user = DataCenter.getInstance().getUser(item.getDstUuid(), listRefreshListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
                if (user != null) {
                    ImageLoader.getInstance().displayImage(user.getHeadUrl(0), holder.headImage);
                }
            }
        }

        /**
         * 根据表情index生成带有表情的Spannable
         */
        private void renderContent(String message, TextView textView) {
            // Cleared first because the text is built only by append, and a reused row would
            // otherwise keep its old text.
            textView.setText("");
            if(message == null){
                return;
            }

            // Face codes look like "/:12:", with group 1 holding the digits. For "hi/:3:yo" the
            // view gets "hi", an image over "/:3:", then "yo".
            Pattern p = Pattern.compile("/:(\\d+?):");
            Matcher m = p.matcher(message);

            int end = 0;
            while (m.find()) {
                String emotionIndex = m.group(1);

                int start = m.start();
                if(start > end) {
                    textView.append(message.subSequence(end, start));
                }

                int emotionId;
                try {
                    // Digits too large for an int give 0 here, which falls back to smiley_0 below.
                    emotionId = SystemFaces.getFaceResId(Integer.parseInt(emotionIndex));
                } catch (NumberFormatException e) {
                    emotionId = 0;
                }
                if(emotionId <= 0) {
                    emotionId = R.drawable.smiley_0;
                }

                CharSequence cqs = m.group(0);
                SpannableString ss = new SpannableString(cqs);

                Context appContext = ChatSelectActivity.this;
                Drawable d = appContext.getResources().getDrawable(emotionId);
                if (d != null) {
                    // An 18dp square whose bounds start 4dp down, which moves the face lower than
                    // the baseline alone would.
                    int w = DeviceManager.dpToPx(appContext, 18);
                    int h = w;
                    int topY = DeviceManager.dpToPx(appContext, 4);
                    d.setBounds(0, topY, w, topY + h);
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    // The span covers the code's characters, so the text still holds "/:n:" while
                    // the image is what is drawn.
                    ss.setSpan(span, 0, cqs.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                textView.append(ss);
                end = m.end();
            }
            // Appends any text after the last face code, or the whole message when there is none.
            if (end < message.length()) {
                textView.append(message.subSequence(end, message.length()));
            }
        }
    }

    /**
     * Draws a search result as name plus avatar only; the catalog, account, action and left-widget
     * views are hidden.
     */
    public static class UserAdapter extends com.tencent.qt.sns.ui.common.util.ListAdapter<ViewHolder, User> {

        @Override
        public void bindView(ViewHolder holder, User item, int position) {
            holder.catalogText.setVisibility(View.GONE);
            holder.nickName.setText(item.name);
            holder.accountText.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(item.getHeadUrl(0), holder.avatar);

            holder.actionContainer.setVisibility(View.GONE);
            holder.leftWidget.setVisibility(View.GONE);
        }
    }

    @ContentView(layoutId = R.layout.listitem_contact_item)
    public static class ViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.content)
        ImageView avatar;

        @InjectView(viewId = R.id.contactitem_nick)
        TextView nickName;

        @InjectView(viewId = R.id.contactitem_account)
        TextView accountText;

        @InjectView(viewId = R.id.contactitem_catalog)
        TextView catalogText;

        @InjectView(viewId = R.id.contactitem_left_widget)
        RelativeLayout leftWidget;

        @InjectView(viewId = R.id.contactitem_action_container)
        RelativeLayout actionContainer;
    }
}

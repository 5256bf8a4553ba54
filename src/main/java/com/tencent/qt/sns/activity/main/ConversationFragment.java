/*
 * Shows the chat conversation list taken from ChatManager, sorted with pinned conversations first
 * and then newest first. It refreshes on resume, on conversation events, on ChatManager callbacks
 * and after a delete, and each refresh goes through displayConversations. That method sorts the
 * list, hands it to the adapter, and asks UsersLoadHelper for any user data the rows need. The
 * adapter's bindView draws a name, a time, an unread badge, message text with inline face images,
 * and an avatar chosen by session_type. Avatars can be a single image, a grid built from member
 * uuids backed by an in-memory bitmap map, or a public room head image. Changes in user or
 * conversation data come back through listeners that redraw the list.
 */
package com.tencent.qt.sns.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.chat.ChatNotification;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;
import com.tencent.qt.sns.base.push.MessageNewEvent;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.PubRoomInfo;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleViewUtils;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.views.AsyncGridImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConversationFragment extends CFFragment implements ChatManager.OnConversationListener, TabIndex {

    private ListView listView;
    private ChatManager chatManager;
    private MessageAdapter messageAdapter;

    /**
     * The delete dialog has one option, and its click handler does not check which item was
     * picked.
     */
    public static final String[] deleteItems = {"删除聊天"};

    /**
     * imageCache maps a key to a bitmap and imageUrls maps the same key to its URL. Both are
     * filled and cleared together by imageCacheHelper and live only as long as this fragment.
     */
    private HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
    private HashMap<String, String> imageUrls = new HashMap<String, String>();
    AsyncGridImageView.ImageCacheHelper imageCacheHelper = new AsyncGridImageView.ImageCacheHelper() {
        @Override
        public android.graphics.Bitmap getBitmap(String key) {
            return imageCache.get(key);
        }

        @Override
        public void putBitmap(String key, String imageUrl, android.graphics.Bitmap bitmap) {
            imageCache.put(key, bitmap);
            imageUrls.put(key, imageUrl);
        }

        @Override
        public void removeBitmap(String key) {
            imageCache.remove(key);
            imageUrls.remove(key);
        }

        // Looks up imageUrls using the given string as the map key.
        @Override
        public String getKey(String imageUrl) {
            return imageUrls.get(imageUrl);
        }
    };

    /**
     * Tab position stored for the TabIndex interface; it is not used anywhere else here.
     */
    int tabIndex = 0;
    @Override
    public int getIndex() {
        return tabIndex;
    }

    @Override
    public void setIndex(int index) {
        tabIndex = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Undoes the registrations made in onContentViewCreated. Clearing the ChatManager listener
     * keeps the shared singleton from calling back into a fragment whose view is gone.
     */
    @Override
    public void onDestroyView() {
        NotificationCenter.getInstance().unsubscribe(Conversation.class, conversationSubscriber);
        chatManager.setConversationListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_layout;
    }

    /**
     * ChatManager, UsersLoadHelper and the conversation subscriber are all set up once the view
     * exists, and onDestroyView removes the subscriber and the ChatManager listener.
     */
    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        listView = (ListView) contentView.findViewById(R.id.lv_message);
        chatManager = ChatManager.getInstance();
        chatManager.setConversationListener(this);
        usersLoadHelper = new UsersLoadHelper(getActivity());
        usersLoadHelper.setListener(userLoadListener);
        NotificationCenter.getInstance().subscribe(Conversation.class, conversationSubscriber);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    UsersLoadHelper usersLoadHelper;

    /**
     * The adapter is redrawn whether or not the load succeeded, so rows pick up any user data that
     * did reach the local cache.
     */
    UsersLoadHelper.OnUserLoadListener userLoadListener = new UsersLoadHelper.OnUserLoadListener() {
        @Override
        public void onLoaded(boolean success) {
            if (messageAdapter != null)
                messageAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Any Conversation event republishes the unread summary and rebuilds the whole list.
     */
    private Subscriber<Conversation> conversationSubscriber = new Subscriber<Conversation>() {
        @Override
        public void onEvent(Conversation event) {
            reloadConversations();
        }
    };

    /**
     * Redraws every row on any state change of a public room's info, so a head image fetched later
     * can appear.
     */
    private DataCenter.DataListener pubRoomListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            messageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int step) {
        }
    };

    /**
     * Receives conversations fetched again from inside bindView and merges them into the matching
     * adapter row.
     */
    DataCenter.DataListener conversationDataListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            Conversation newData = (Conversation) data;
            // Only a successful, non-null result is merged.
            if (newData == null || state != BaseCacheData.DataState.DataStateSUCCESS) // Conversation不需要刷新
                return;
            for (int i = 0; i < ConversationFragment.this.messageAdapter.getCount(); i++) {
                Conversation conversation = messageAdapter.getItem(i);
                if (newData.session_id.equals(conversation.session_id)) {
                    // unReadNum is saved before copyFrom and restored after it, so the row's
                    // unread count survives the merge. Only the first row with the same session_id
                    // is updated.
                    int tmp = conversation.unReadNum;
                    conversation.copyFrom(newData);
                    conversation.unReadNum = tmp;
                    break;
                }
            }

            // The merged data may carry new member uuids, so user loading runs again before the
            // redraw.
            loadMissingUsers();
            messageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int step) {
        }
    };

    /**
     * The reload is posted to the main looper to run 300 ms after resume, not inline.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starts a duration event that onPause ends under the same name.
        MtaHelper.traceEventStart("每天会话列表首页的停留时间", false, null);
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadConversations();
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        MtaHelper.traceEventEnd("每天会话列表首页的停留时间", false, null);
    }

    /**
     * Builds the list in this order: a 50-unit divider footer, the click handlers, the search bar
     * header, and then the adapter. The header is added before setAdapter, which older Android
     * versions require.
     */
    @Override
    protected void setupContent() {
        super.setupContent();
        setEmptyHint(getResources().getString(R.string.message_hint_empty));
        messageAdapter = new MessageAdapter();
        listView.addFooterView(MobileBattleViewUtils.createDivider(getContext(), 50, R.color.common_color_6));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the search bar header. Its row is ignored, and every other
                // position is moved back by the header count to get the adapter index.
                if (i < listView.getHeaderViewsCount())
                    return;
                final Conversation item = messageAdapter.getItem(i - listView.getHeaderViewsCount());
                if (item != null) {
                    ChatActivity.startFromSession(getActivity(), item);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Unlike a normal click, a long click does not skip the header position.
                final Conversation conversation = messageAdapter.getItem(i - listView.getHeaderViewsCount());
                if (conversation != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(deleteItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cached group bitmap for the session is dropped, and the
                            // conversation is removed from ChatManager. Then the list is rebuilt
                            // and the unread totals are published again, so the badges stay in
                            // step with the deletion.
                            imageCacheHelper.removeBitmap(conversation.session_id);
                            chatManager.removeConversation(conversation);
                            displayConversations(chatManager.getVisibleConversations());
                            notifyUnreadChanged();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                return true;
            }
        });
        MsgSearchBarView searchBarView = new MsgSearchBarView(getActivity());
        searchBarView.setBackgroundColor(getResources().getColor(R.color.common_color_6));
        listView.addHeaderView(searchBarView);
        listView.setAdapter(messageAdapter);
    }

    @Override
    public void onConversationsChanged(List<Conversation> conversations) {
        // A null activity means the fragment is detached, so there is no UI thread to post to.
        if (getActivity() == null)
            return;
        // The callback's argument is ignored, and the visible list is read from ChatManager again
        // on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayConversations(ChatManager.getInstance().getVisibleConversations());
            }
        });
    }

    /**
     * Toggles the empty hint, then sorts a copy of the list so ChatManager's own list keeps its
     * order.
     */
    private void displayConversations(List<Conversation> conversations) {
        if (conversations.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        List<Conversation> data = new ArrayList<Conversation>();
        data.addAll(conversations);
        // The first pass sorts by time, newest first. Collections.sort is stable, so after the
        // second pass by topSwitch each pinned group keeps that time order. For example,
        // topSwitch/time values (0,t3),(1,t1),(0,t5),(1,t2) end up as (1,t2),(1,t1),(0,t5),(0,t3).
        Collections.sort(data, new Comparator<Conversation>() {

            @Override
            public int compare(Conversation lhs, Conversation rhs) {
                return compareByTime(lhs, rhs);
            }

            public int compareByTime(Conversation lhs, Conversation rhs) {
                // Conversations with no time sort after all timed ones.
                if (lhs.time == null && rhs.time == null)
                    return 0;

                if (lhs.time == null)
                    return 1;

                if (rhs.time == null)
                    return -1;


                return lhs.time.compareTo(rhs.time) * -1;
            }
        });
        Collections.sort(data,new Comparator<Conversation>() {
            @Override
            public int compare(Conversation lhs, Conversation rhs)
            {
                return compareByTopSwitch(lhs, rhs);
            }
            /**
             * 先按照topSwitch降序排序 再按照时间戳降序排序
             */
            public int compareByTopSwitch(Conversation lhs, Conversation rhs)
            {
                // A higher topSwitch sorts first. Subtracting ints can overflow only for values
                // far apart, near the int limits.
                return rhs.topSwitch - lhs.topSwitch;
            }

        });
        messageAdapter.setData(data);
        loadMissingUsers();
    }

    /**
     * Collects the uuids whose user data the visible rows may draw, and passes them to
     * UsersLoadHelper with duplicates removed.
     */
    private void loadMissingUsers() {
        if (messageAdapter == null || messageAdapter.getData() == null)
            return;
        List<Conversation> conversations = messageAdapter.getData();
        List<String> needLoadUsers = new ArrayList<String>();
        HashSet<String> added = new HashSet<String>();
        for (Conversation conversation : conversations) {
            // Single chats (type 1) need the other user. Types 2 and 5 need their members only
            // when no headUrl is set, because the grid avatar is then built from member uuids.
            if (conversation.session_type == 1) {
                needLoadUsers.add(conversation.getDstUuid());
            } else if (conversation.session_type == 2
                    || conversation.session_type == 5) {
                if (!TextUtils.isEmpty(conversation.headUrl))
                    continue;
                List<String> uuidsList = ChatUtil.splitToList(conversation.getDstUuid());
                if (uuidsList != null) {
                    // At most the first nine members are requested. For example, a 12-member
                    // session asks for uuids 0 to 8.
                    int len = Math.min(9, uuidsList.size());
                    needLoadUsers.addAll(uuidsList.subList(0, len));
                }

            }
        }
        // Duplicates are dropped with the HashSet while the order of first appearance is kept.
        List<String> toLoad = new ArrayList<String>();
        for (String uuid : needLoadUsers) {
            if (!added.contains(uuid)) {
                added.add(uuid);
                toLoad.add(uuid);
            }
        }
        usersLoadHelper.loadUsers(toLoad);
    }

    private void notifyUnreadChanged() {
        MessageNewEvent event = chatManager.getUnreadSummary();
        NotificationCenter.getInstance().publish(event);
        ChatNotification.getInstance().onEvent(event);
    }

    private void reloadConversations() {
        notifyUnreadChanged();
        displayConversations(ChatManager.getInstance().getVisibleConversations());
    }

    public class MessageAdapter extends ListAdapter<ConversationViewHolder, Conversation> {

        @Override
        public void bindView(ConversationViewHolder holder, Conversation item, int position) {
            String conversationName = item.getSessionName();
            holder.nicknameText.setText(conversationName);
            if (item.session_type == 1) {
                User user = DataCenter.getInstance().getUser(item.getDstUuid(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                // For a single chat with no session name, the user's name from the cache is shown.
                // It is also written into session_name, so later binds and other users of the same
                // object see it.
                if (user != null && (conversationName == null || conversationName.isEmpty()) && user.name != null) {
                    holder.nicknameText.setText(user.name);
                    item.session_name = user.name;
                }
            }
            if (item.time != null)
                holder.datetimeText.setText(ChatUtil.formatChatTime(item.time));
            else
                holder.datetimeText.setText("");
            // A count of 0 hides the badge but keeps its space. Counts above 99 show "99+", so 150
            // shows as "99+" and 42 shows as "42".
            if (item.unReadNum == 0) {
                holder.unreadText.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadText.setVisibility(View.VISIBLE);
                if (item.unReadNum > 99)
                    holder.unreadText.setText("99+");
                else
                    holder.unreadText.setText(item.unReadNum + "");
            }

            renderFaceText(item.last_text, holder.contentText);
            // Multi-user sessions (types 2 and 5) with no headUrl get the grid image built from
            // member uuids. Those with a headUrl show it as one image.
            if (item.session_type == 2  ||  item.session_type == 5 ) { //多人会话
                if (TextUtils.isEmpty(item.headUrl)) {
                    holder.groupHeadImage.setVisibility(View.VISIBLE);
                    holder.headImage.setVisibility(View.GONE);
                    // When the member uuids are missing, the conversation is requested from
                    // DataCenter with conversationDataListener. If the returned object already has
                    // uuids, they are copied in and the name is redrawn.
                    if (TextUtils.isEmpty(item.getDstUuid())) {
                        Conversation refetchItem = DataCenter.getInstance().getConversation(item.session_id, conversationDataListener);
                        if (refetchItem.getDstUuid() != null && !refetchItem.getDstUuid().equals("")) {
                            item.setDstUuid(refetchItem.getDstUuid());
                            holder.nicknameText.setText(item.getSessionName());
                        }
                    }
                    holder.groupHeadImage.setCacheHelper(imageCacheHelper);
                    // The grid is keyed by session_id, the same key the delete dialog uses to
                    // remove the cached bitmap.
                    holder.groupHeadImage.setUUids(item.getDstUuid(), item.session_id);
                    holder.groupHeadImage.setClickable(false);
                    int groupImagePadding = DeviceManager.dpToPx(getActivity(), 1);
                    holder.groupHeadImage.setPadding(groupImagePadding, groupImagePadding, groupImagePadding, groupImagePadding);

                } else {
                    // Padding is reset here because rows are reused, and the grid branch adds 1dp
                    // padding.
                    holder.groupHeadImage.setPadding(0, 0, 0, 0);
                    holder.groupHeadImage.setVisibility(View.GONE);
                    holder.headImage.setVisibility(View.VISIBLE);
                    holder.headImage.setClickable(false);
                    ImageLoader.getInstance().displayImage(item.headUrl, holder.headImage);
                }
            } else {
                holder.groupHeadImage.setVisibility(View.GONE);
                holder.headImage.setVisibility(View.VISIBLE);
                holder.headImage.setClickable(false);
                if (item.session_type == 1) {
                    User user = DataCenter.getInstance().getUser(item.getDstUuid(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                    if (user != null && !TextUtils.isEmpty(user.getHeadUrl(0))) {
                        ImageLoader.getInstance().displayImage(user.getHeadUrl(0), holder.headImage);
                    } else {
                        // Clearing the drawable keeps a reused row from showing the previous
                        // user's avatar.
                        holder.headImage.setImageDrawable(null);
                    }
                } else if (item.session_type == 4) {
                    // Public rooms (type 4) are read in hybrid mode with pubRoomListener, which
                    // redraws the list once room info changes.
                    PubRoomInfo pubRoomInfo = DataCenter.getInstance().getPubRoomInfo(item.getDstUuid(), pubRoomListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
                    if (pubRoomInfo.headUrl != null) {
                        ImageLoader.getInstance().displayImage(pubRoomInfo.headUrl, holder.headImage);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the text view from scratch: plain text is appended as is, and each face code is
     * replaced by an image span.
     */
    private void renderFaceText(String text, TextView textView) {
        textView.setText("");
        if (text != null) {
            // The lazy group captures the digits between "/:" and ":".
            String pattern = "/:(\\d+?):";// 匹配：/:0:
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(text);
            int appendIndex = 0;
            // For example, "hi/:12:ok" appends "hi", then "/:12:" carrying an image span for face
            // "12", then the trailing "ok" after the loop. appendIndex tracks where the unconsumed
            // text starts.
            while (m.find()) {
                // 截取：/:1:中间的1
                String index = m.group(1);
                int startIndex = m.start();
                int endIndex = m.end();
                // 找出/:1:之前的文字，设置到contentTextView中显示。
                if (startIndex > appendIndex) {
                    textView.append(text.subSequence(appendIndex, startIndex));
                }
                // 从Res中获取对应表情索引的图片id
                int faceResId = ChatUtil.getFaceResId(index);
                // Codes with no matching face resource fall back to the smiley_0 image, so the
                // code text is never shown raw.
                if (!(faceResId > 0)) {
                    faceResId = R.drawable.smiley_0;
                }
                // 将"/:1:"替换成图片
                String face = m.group(0);
                SpannableString spanString = new SpannableString(face);
                Drawable drawable = getActivity().getResources().getDrawable(faceResId);
                if (null != drawable) {
                    int width = DeviceManager.dpToPx(getActivity(), 18);
                    int topMargin = DeviceManager.dpToPx(getActivity(), 4);
                    // The drawable is 18dp square and shifted down 4dp inside its bounds, and the
                    // span keeps the original code text underneath.
                    drawable.setBounds(0, topMargin, width, topMargin + width);
                    ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    spanString.setSpan(imgSpan, 0, face.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                textView.append(spanString);
                appendIndex = endIndex;
            }
            // Appends whatever follows the last face code, or the whole text when there is none.
            if (appendIndex < text.length()) {
                textView.append(text.subSequence(appendIndex, text.length()));
            }
        }
    }

}

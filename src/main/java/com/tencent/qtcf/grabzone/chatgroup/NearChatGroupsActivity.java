/*
 * Shows chat rooms near the user's current position and lets the user join one. Control runs from
 * a location request to a SearchNearChatGroupsProfile search, then to a background fetch of each
 * room's conversation, and finally to the list on the main thread. Conversations that arrive later
 * through conversationListener are appended one at a time. Tapping a row's button fetches the
 * room's conversation again, then either opens the chat directly when the user is already a member
 * or asks GroupSessionProfile to add the user, which finishes in onAppendChatMember. nearChatRooms
 * is shared between worker and main thread under this activity's monitor, and the entering flag
 * keeps one join attempt in flight.
 */
package com.tencent.qtcf.grabzone.chatgroup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.location.LocationHelper;
import com.tencent.qt.location.PointD;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.main.UsersLoadHelper;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CacheConversation;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.GroupSessionProfile;
import com.tencent.qt.sns.ui.common.util.TimeAnalysisTool;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.AsyncGridImageView;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.grabzone.models.GeoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearChatGroupsActivity extends TitleBarActivity {

    private ListView listView;
    private Dialog enterRoomDialog;
    /**
     * Rooms actually shown: search results whose conversation has a non-empty session name. It is
     * written from TaskConsumer threads and the main thread, so every add and contains check
     * synchronizes on the activity instance.
     */
    private List<LandChatRoom> nearChatRooms;
    /**
     * Raw rooms from the latest search, reused and cleared on each result; onConversationLoaded
     * looks rooms up here by index.
     */
    private List<LandChatRoom> searchResults;
    /**
     * The user's own coordinates from LocationHelper, used as one end of every distance shown and
     * of the distance sent when joining.
     */
    private Double lat;
    private Double lng;

    private ChatRoomAdapter adapter;
    private SearchNearChatGroupsProfile searchProfile;

    private GroupSessionProfile groupProfile;
    /**
     * Composite head images keyed by the uuid string handed to imageCacheHelper; uuidCache holds
     * the matching key for the same uuid.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private HashMap<String, String> uuidCache = new HashMap<>();
    private UsersLoadHelper usersLoadHelper;

    /**
     * The list is cast to Serializable for the intent extra, so a List implementation that is not
     * Serializable fails here with a ClassCastException.
     */
    public static void start(Context context, List<LandChatRoom> chatRooms, Double lat, Double lng) {
        Intent intent = new Intent(context, NearChatGroupsActivity.class);
        intent.putExtra("ChatGroups", (Serializable) chatRooms);
        intent.putExtra("land_lat", lat);
        intent.putExtra("land_lng", lng);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        try {
            searchProfile = new SearchNearChatGroupsProfile();
            // The profile must exist before the search, because the location callback calls
            // searchProfile.searchNearby.
            searchNearbyGroups();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchNearbyGroups() {
        hideEmptyView();
        // Sets the network-failure text as the default hint, so it is what the empty view shows
        // unless a later step replaces it.
        showEmptyHintUnchecked("网络不稳定，请稍后再试！");
        showProgressDialog();
        try {
            LocationHelper.getInstance().requestLocation(new LocationHelper.OnLocationListener() {
                @Override
                public void onLocationUpdate(LocationHelper.LocationInfo locationInfo) {
                    // A null location ends the flow here: the dialog is closed and the empty view
                    // shows the location-failure hint, with no search sent.
                    if (locationInfo == null) {
                        dismissProgressDialog();
                        showEmptyHintUnchecked("获取位置失败，请稍后再试！");
                        setEmptyState(true);
                    } else {
                        try {
                            // Keeps the position on the activity so bindViewHolder and
                            // enterChatRoom can measure distances from it later.
                            NearChatGroupsActivity.this.lat = locationInfo.latitude;
                            NearChatGroupsActivity.this.lng = locationInfo.longitude;
                            PointD center = new PointD(NearChatGroupsActivity.this.lat, NearChatGroupsActivity.this.lng);
                            searchProfile.searchNearby(center, searchListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the empty view and the list, so exactly one of the two is visible.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            showEmptyView();
            listView.setVisibility(View.GONE);
        } else {
            hideEmptyView();
            listView.setVisibility(View.VISIBLE);
        }
    }

    SearchNearChatGroupsProfile.OnDataListener searchListener = new SearchNearChatGroupsProfile.OnDataListener() {
        @Override
        public void onResult(int result, List<LandChatRoom> rooms) {
            TLog.e("NearChatGroupsActivity", "SearchNearChatGroupsProfile: result=" + result);
            // A result of -1 comes from a failed send, a timeout or an unparsed reply in
            // SearchNearChatGroupsProfile. Any other result uses the "nothing within 5 km" hint,
            // which is only seen if the list ends up empty.
            if (result == -1) {
                showEmptyHintUnchecked("网络不稳定，请稍后再试！");
            } else {
                showEmptyHintUnchecked("5公里范围内暂时没有聊天室噢~");
            }

            if (searchResults != null) {
                searchResults.clear();
            } else {
                searchResults = new ArrayList<>();
            }
            // With no rooms the dialog is closed here; otherwise it stays open until loadChatRooms
            // posts its result to the main thread.
            if (rooms == null || rooms.size() <= 0) {
                setEmptyState(true);
                dismissProgressDialog();
            } else {
                setEmptyState(false);
                searchResults.addAll(rooms);
                loadChatRooms(searchResults);

            }
        }
    };

    /**
     * Builds a new adapter and, on a worker thread, fetches each room's conversation from the
     * network. A room is kept right away only when the call returns a conversation with a session
     * name. Others may be added later through conversationListener and onConversationLoaded. The
     * list is then bound on the main thread.
     */
    private void loadChatRooms(final List<LandChatRoom> rooms) {
        adapter = new ChatRoomAdapter();
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A fresh list replaces any earlier one, so a repeated search does not mix old
                // rows with new ones.
                nearChatRooms = new ArrayList<>();
                for (int i = 0; i < rooms.size(); i++) {
                    LandChatRoom room = rooms.get(i);
                    Conversation conversation = DataCenter.getInstance().
                            getConversationFrom(room.chat_session_id,
                                    conversationListener,
                                    DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
                    if (conversation != null && !TextUtils.isEmpty(conversation.getSessionName())) {
                        room.conversation = conversation;
                        synchronized (NearChatGroupsActivity.this) {
                            // The same room can also be added by onConversationLoaded on another
                            // thread, so the contains check and the add share one lock to avoid
                            // duplicates.
                            if (!nearChatRooms.contains(room)) {
                                nearChatRooms.add(room);
                            }
                        }
                    }
                }
                MainLooper.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        adapter.setRooms(nearChatRooms);
                        listView.setAdapter(adapter);
                        // The empty view comes back if every conversation lookup came back without
                        // a name.
                        setEmptyState(nearChatRooms.isEmpty());
                    }
                });
            }
        });
    }

    /**
     * Receives conversations that DataCenter loads after getConversationFrom has returned. Only a
     * successful state with a non-empty session name is passed on, and errors are ignored.
     */
    DataCenter.DataListener conversationListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData pCacheData, BaseCacheData.DataState pDataState) {
            Conversation conversation = (Conversation) pCacheData;
            if (conversation != null && pDataState == BaseCacheData.DataState.DataStateSUCCESS &&
                    !TextUtils.isEmpty(conversation.getSessionName())) {
                onConversationLoaded(conversation);
            }
        }

        @Override
        public void onError(int errCode) {

        }
    };

    /**
     * Finds the first search result with the same session id that is not yet shown. It then adds
     * that room on the main thread after a 200 ms delay, so the list refreshes once per arriving
     * conversation.
     */
    private void onConversationLoaded(final Conversation conversation) {
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int position = -1;
                for (int i = 0; i < searchResults.size(); i++) {
                    final LandChatRoom result = searchResults.get(i);
                    // Both ids must be non-empty before equals is called. isShown takes the
                    // activity lock, so the scan does not race a concurrent add.
                    if (!TextUtils.isEmpty(result.chat_session_id) && !TextUtils.isEmpty(conversation.session_id) &&
                            result.chat_session_id.equals(conversation.session_id) &&
                            !isShown(result)) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    final int index = position;
                    MainLooper.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LandChatRoom room = searchResults.get(index);
                            synchronized (NearChatGroupsActivity.this) {
                                // Checked again under the lock because loadChatRooms or an earlier
                                // posted runnable may have added the room during the 200 ms wait.
                                if (nearChatRooms.contains(room)) {
                                    return;
                                }
                                room.conversation = conversation;
                                nearChatRooms.add(room);
                            }
                            setEmptyState(false);
                            // adapter.rooms is the same list object as nearChatRooms after
                            // setRooms, so this notify shows the newly added row.
                            adapter.notifyDataSetChanged();
                        }
                    }, 200L);
                }
            }
        });
    }

    /**
     * Synchronized on the activity, the same monitor the add blocks use, so it sees a consistent
     * list.
     */
    private synchronized boolean isShown(LandChatRoom room) {
        return nearChatRooms.contains(room);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.near_chat_groups_layout;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        listView = (ListView) findViewById(R.id.lv_chat_room);
        // The group profile and its listener must be set before any join, because enterChatRoom
        // calls appendChatMembersWithLbs and the reply arrives in groupProfileListener.
        groupProfile = new GroupSessionProfile();
        groupProfile.setListener(groupProfileListener);
        usersLoadHelper = new UsersLoadHelper(this);
        usersLoadHelper.setListener(usersListener);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("附近的聊天室");
    }

    GroupSessionProfile.OnGroupProfileListener groupProfileListener = new GroupSessionProfile.OnGroupProfileListener() {
        @Override
        public void onModifyChatSession(int now, String errorMsg) {
        }

        @Override
        public void onDeleteChatMember(int now, String errorMsg) {

        }

        // A value of 0 in now means the server added the user. The local conversation then gets
        // the user's session id appended to its comma-joined member string. It is saved and
        // registered with ChatManager, and the chat opens while this screen finishes.
        @Override
        public void onAppendChatMember(int now, String sessionId, String errorMsg) {
            dismissProgress();
            if (now == 0) {
                final Conversation conversation = DataCenter.getInstance().
                        getConversationFrom(sessionId, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                if (conversation != null) {
                    // For example, "a,b" becomes "a,b,me", so the member count from
                    // ChatUtil.splitToList goes up by one.
                    conversation.setDstUuid(conversation.getDstUuid() + "," + AuthorizeSession.getInstance().getSessionId());
                    ((CacheConversation)conversation).saveToDisk();
                    ChatManager.getInstance().updateConversation(conversation);
                    ChatActivity.startFromConversation(NearChatGroupsActivity.this, conversation);
                    NearChatGroupsActivity.this.finish();
                    entering = false;
                    return;
                }
            } else if (!TextUtils.isEmpty(errorMsg)) {
                UIUtil.showToast(activity, errorMsg, false);
                entering = false;
                return;
            }

            // Each exit path clears entering so the join button works again.
            entering = false;
            UIUtil.showToast(NearChatGroupsActivity.this, "网络不稳定，进入聊天室失败，请稍后再试！", false);
        }
    };

    /**
     * Adapter over the room list set through setRooms; a null list counts as empty.
     */
    public class ChatRoomAdapter
            extends BaseAdapter {


        protected List<LandChatRoom> rooms;

        @Override
        public Object getItem(int position) {
            return getRoom(position);
        }

        @Override
        public int getCount() {
            return rooms == null ? 0 : rooms.size();
        }

        public void setRooms(List<LandChatRoom> rooms) {
            this.rooms = rooms;
            notifyDataSetChanged();
        }

        public LandChatRoom getRoom(int position) {
            // Returns null for a null list or an index outside 0..size-1 rather than throwing.
            return (rooms == null || position < 0 || position >= rooms.size() ? null : rooms.get(position));
        }

        /**
         * Returns null if constructing the holder throws; the timing calls bracket only the
         * constructor.
         */
        protected ChatRoomViewHolder createViewHolder() {
            ChatRoomViewHolder holder = null;
            try {
                TimeAnalysisTool.begin("reflection");
                holder = new ChatRoomViewHolder();
                TimeAnalysisTool.end("reflection");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return holder;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the list directly, so the position must be within range, unlike getRoom.
            LandChatRoom room = rooms.get(position);
            View v;
            // A recycled row is reused only when its tag is a ChatRoomViewHolder. Placeholder rows
            // carry no tag, so they are never rebound and a new view is built in their place.
            if (convertView != null &&
                    convertView.getTag() != null &&
                    convertView.getTag() instanceof ChatRoomViewHolder) {
                v = convertView;
                ChatRoomViewHolder holder = (ChatRoomViewHolder) v.getTag();
                bindViewHolder(holder, room, position);
            } else if (room == null || room.conversation == null) {
                // Rooms without a conversation get an empty LinearLayout with no content and no
                // click target.
                v = new LinearLayout(parent.getContext());
            } else {
                ChatRoomViewHolder holder = createViewHolder();
                View view = holder.takeView();
                view.setTag(holder);
                convertView = view;
                v = convertView;
                bindViewHolder(holder, room, position);
            }

            return v;
        }
    }

    /**
     * Fills a row from the room's conversation: name, head image, land name, member count,
     * distance from the user and the join button. Nothing is set when the conversation is null, so
     * a reused row keeps its old contents.
     */
    public void bindViewHolder(ChatRoomViewHolder holder, LandChatRoom room, int position) {

        Conversation conversation = room.conversation;
        if (conversation != null) {
            String sessionName = conversation.getSessionName();
            holder.nicknameView.setText(sessionName);
            holder.headImage.setVisibility(View.VISIBLE);

            if (conversation.getDstUuid() != null && !conversation.getDstUuid().equals("")) {
                conversation.setDstUuid(conversation.getDstUuid());
                holder.nicknameView.setText(conversation.getSessionName());
            }
            holder.headImage.setImageBitmap(null);
            // A stored head URL goes through the image loader. Any composite cached under this
            // room's session id is dropped first so it is not mixed with the loaded image.
            if (!TextUtils.isEmpty(conversation.headUrl)) {
                holder.headImage.recycleBitmap();
                holder.headImage.setPadding(0, 0, 0, 0);
                if (bitmapCache != null && uuidCache != null) {
                    this.bitmapCache.remove(room.chat_session_id);
                    this.uuidCache.remove(room.chat_session_id);
                }
                //通过图片加载组件，加载已保存的群聊会话头像
                com.tencent.imageloader.core.ImageLoader.getInstance().displayImage(conversation.headUrl,
                        holder.headImage);
            } else {
                // Without a head URL but with member uuids, the view builds its image from those
                // uuids through imageCacheHelper, with a 1 dp padding. With neither, the default
                // icon is shown.
                if (!TextUtils.isEmpty(conversation.getDstUuid())) {
                    holder.headImage.setCacheHelper(imageCacheHelper);
                    holder.headImage.setUUids(conversation.getDstUuid(), conversation.session_id);
                    int px = DeviceManager.dpToPx(activity, 1.0f);
                    holder.headImage.setPadding(px, px, px, px);
                } else {
                    holder.headImage.recycleBitmap();
                    holder.headImage.setPadding(0, 0, 0, 0);
                    if (bitmapCache != null && uuidCache != null) {
                        this.bitmapCache.remove(room.chat_session_id);
                        this.uuidCache.remove(room.chat_session_id);
                    }

                    holder.headImage.setImageResource(R.drawable.image_default_icon);
                }
            }

            holder.headImage.setClickable(false);
            holder.landNameView.setText(room.land_name);
            // The count shown is the number of entries ChatUtil.splitToList yields from the member
            // string; with a null result the text from the row's previous binding is left as is.
            List<String> members = ChatUtil.splitToList(room.conversation.getDstUuid());
            if (members != null) {
                holder.numView.setText(members.size() + "人");
            }
            try {
                // GeoUtils.distanceMeters gives meters, turned into kilometres with two decimals;
                // for example, 1500 m is shown as "距离1.50公里".
                double distance = GeoUtils.distanceMeters(lat, lng, room.latitude, room.longitude);
                if (distance != 0) {
                    distance = distance / 1000;
                }

                holder.distanceView.setText("距离" + String.format("%.2f", distance) + "公里");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The room travels as the button's tag, so enterClickListener reads it back from the
            // clicked view.
            holder.addButton.setTag(room);
            holder.addButton.setOnClickListener(enterClickListener);
        }
    }

    /**
     * Bridges AsyncGridImageView to the two activity maps; putBitmap and removeBitmap keep the
     * bitmap and its key in step for each uuid.
     */
    AsyncGridImageView.ImageCacheHelper imageCacheHelper = new AsyncGridImageView.ImageCacheHelper() {
        @Override
        public Bitmap getBitmap(String uuid) {
            return bitmapCache.get(uuid);
        }

        @Override
        public void putBitmap(String uuid, String key, Bitmap bitmap) {
            bitmapCache.put(uuid, bitmap);
            uuidCache.put(uuid, key);
        }

        @Override
        public void removeBitmap(String uuid) {
            bitmapCache.remove(uuid);
            uuidCache.remove(uuid);
        }

        @Override
        public String getKey(String uuid) {
            return uuidCache.get(uuid);
        }
    };


    /**
     * True while a join is in flight; set on click and cleared on every failure or completion
     * path, so extra taps are ignored.
     */
    private boolean entering = false;
    private DataCenter.DataListener chatListListener = new DataCenter.DataListener() {

        @Override
        public void onError(int errorCode) {

        }

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            adapter.notifyDataSetChanged();
        }
    };

    View.OnClickListener enterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MtaHelper.traceEvent("占据点_进入附近的聊天室");
            MtaHelper.traceEvent("占据点_列表_进入附近的聊天室");
            // Analytics events fire on every tap, even ones then ignored because a join is already
            // running.
            if (v.getTag() != null && v.getTag() instanceof LandChatRoom) {
                if (entering) {
                    return;
                }
                entering = true;
                LandChatRoom room = (LandChatRoom) v.getTag();
                if (room != null) {
                    PointD center = new PointD(room.latitude, room.longitude);
                    // myLocation holds the tapped room's coordinates, and enterChatRoom later
                    // measures the user's distance from them.
                    myLocation = center;
                    showProgress("正在进入...");
                    // Always asks the network for the conversation, so the join decision uses
                    // fresh membership rather than the copy shown in the list.
                    DataCenter.getInstance().getConversationFrom(room.chat_session_id, enterDataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);

                } else {
                    entering = false;
                }
            }

        }
    };
    /**
     * Handles the fresh conversation fetched for a join. A failure shows a toast and clears
     * entering, while a success hands the conversation to enterChatRoom.
     */
    DataCenter.DataListener enterDataListener = new DataCenter.DataListener() {
        @Override
        public void onError(int errorCode) {
            entering = false;
            dismissProgress();
            UIUtil.showToast(NearChatGroupsActivity.this, "网络不稳定，获取信息失败，请稍后再试！", false);
        }

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            Conversation cacheData = (Conversation) data;
            if (state == BaseCacheData.DataState.DataStateFAIL) {
                dismissProgress();
                UIUtil.showToast(NearChatGroupsActivity.this, "网络不稳定，获取信息失败，请稍后再试！", false);
                entering = false;
            } else {
                if (cacheData != null && state == BaseCacheData.DataState.DataStateSUCCESS) {
                    if (cacheData != null && myLocation != null) {
                        enterChatRoom(cacheData, myLocation);
                    }
                    // entering is cleared once enterChatRoom returns, so a second tap is accepted
                    // while the join request is still pending.
                    entering = false;
                } else {
                    entering = false;
                }
            }
        }
    };

    private PointD myLocation = null;


    /**
     * An empty session name fails the join. When isContainMe is set the user is already a member,
     * so the chat opens directly. Otherwise the user's uuid and nickname are sent to join, along
     * with the room-to-user distance, and the reply arrives in onAppendChatMember.
     */
    private void enterChatRoom(Conversation conversation, PointD location) {
        if (!TextUtils.isEmpty(conversation.getSessionName())) {
            if (conversation.isContainMe) {
                ChatManager.getInstance().addLbsConversation(conversation);
                dismissProgress();
                ChatActivity.startFromConversation(this, conversation);
                finish();
                return;
            }
        } else {
            dismissProgress();
            UIUtil.showToast(NearChatGroupsActivity.this, "网络不稳定，进入聊天室失败，请稍后再试！", false);
            entering = false;
            return;
        }

        List<GroupSessionProfile.UserInfo> members = new ArrayList<GroupSessionProfile.UserInfo>();
        String nickName = "";
        String myUuid = AuthorizeSession.getInstance().getSessionId();
        // The nickname stays "" when no user comes back from this call.
        User u = DataCenter.getInstance().getUserFromNet(myUuid, null);
        if (u != null) {
            nickName = u.name;
        }
        members.add(new GroupSessionProfile.UserInfo(AuthorizeSession.getInstance().getSessionId(), nickName));
        // Distance from the room (x, y) to the user's own lat and lng, in meters, put into the
        // join parameters.
        double distance = GeoUtils.distanceMeters(location.x, location.y, lat, lng);
        int ok = groupProfile.appendChatMembersWithLbs(members, conversation.session_id, ChatGroupUtils.buildChatGroupParams(myUuid, distance));
        // -1 means the request failed at once, so the progress dialog is closed here; other values
        // wait for groupProfileListener.
        if (ok == -1) {
            dismissProgress();
            UIUtil.showToast(NearChatGroupsActivity.this, "网络不稳定，进入聊天室失败，请稍后再试！", false);
            entering = false;
        }
    }

    /**
     * The dialog is created once, with a timeout argument of 20.0f, then retitled and shown again
     * on later joins.
     */
    private void showProgress(String text) {
        if (enterRoomDialog == null) {
            enterRoomDialog = QTProgressDialog.showWithTimeout(activity, "", 20.0f);
        }
        if (enterRoomDialog != null) {
            enterRoomDialog.setTitle(text);
            enterRoomDialog.show();
        }
    }

    // 成员列表
    UsersLoadHelper.OnUserLoadListener usersListener = new UsersLoadHelper
            .OnUserLoadListener() {
        @Override
        public void onLoaded(boolean hasLoaded) {
            if (hasLoaded && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Cancels rather than discards the dialog, so showProgress can reuse the same instance.
     */
    private void dismissProgress() {
        if (enterRoomDialog != null) {
            enterRoomDialog.cancel();
        }
    }
}

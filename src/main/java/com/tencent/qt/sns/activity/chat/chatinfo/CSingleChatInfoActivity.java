/*
 * Shows the information screen for a one-to-one chat: a grid holding the other user's head and
 * name plus a trailing add tile, and a two-row settings list with a new-message switch and a
 * clear-chat row. The session id and the other user's uuid come from the launching intent.
 * initData uses them to fetch the conversation and the user from DataCenter, and builds both
 * adapters. A conversation update rebuilds the grid from the conversation's member uuids, and a
 * user update redraws it. The switch writes pushSwitch to the cached conversation and to
 * ChatManager, while the clear row confirms through a dialog before ChatManager clears the
 * session's messages.
 */
package com.tencent.qt.sns.activity.chat.chatinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.component.views.QTEmbedGridView;
import com.tencent.component.views.QTEmbedListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CacheConversation;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.views.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

/** 1v1聊天室信息界面 */
public class CSingleChatInfoActivity extends TitleBarActivity {
    /**
     * Dialog entries for clearing the chat; showClearChatDialog acts only on index 0, so the order
     * matters, and any other choice simply closes the dialog.
     */
    private static final String[] clearDialogItems = new String[] { "确认清除", "取消" };

    QTEmbedGridView userGrid;
    QTEmbedListView settingList;

    UserGridAdapter userAdapter;

    /**
     * Set in initData. Setting row 0 reads pushSwitch from it, pushSwitchListener writes it, and
     * reloadUsers takes the member uuid list from it.
     */
    Conversation conversation;
    // 聊天室ID
    String sessionId;
    // 对应的用户UUID
    String userUuid; // 对方的uuid

    /* 成员点击 */
    AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // UserGridAdapter reports one more cell than it has users, so the last position is the
            // add tile. For example, with one user the count is 2 and position 1 opens the member
            // chooser.
            if (position == parent.getCount() - 1) {
                Intent intent = new Intent(CSingleChatInfoActivity.this, GroupUserChooseActivity.class);
                // Only the current partner's uuid is passed, so the chooser starts from this
                // single member.
                intent.putExtra("user_uuids", userUuid);
                startActivity(intent);
            } else {
                // Positions before the add tile map directly onto adapter data, because the tile
                // is appended after all users.
                User user = userAdapter.getItem(position);
                openUserInfo(user.uuid);
            }
        }
    };

    DataCenter.DataListener conversationDataListener = new DataCenter.DataListener(){

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            // Runs on every state change, not only success, and rebuilds the whole grid from the
            // conversation's member list.
            reloadUsers();
        }
        
        @Override
        public void onError(int errorCode) {
        
        }
    };

    
    /* 设置点击 */
    AdapterView.OnItemClickListener settingItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 1 is the clear-chat row, following the order of settingItems in initData.
            // Taps on row 0 do nothing here; its switch reports through pushSwitchListener.
            if (position == 1) {
                showClearChatDialog();
            }
        }
    };

    DataCenter.DataListener userDataListener = new DataCenter.DataListener() {
        @Override
        public void onError(int errorCode) {
        
        }

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            // A profile that arrives after the grid was drawn shows its name and head.
            userAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_chat_info;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();

        Intent intent = getIntent();
        // initData depends on both extras. Without user_uuid it builds neither list.
        sessionId = intent.getStringExtra("session_id");
        userUuid = intent.getStringExtra("user_uuid");
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        userGrid = (QTEmbedGridView) findViewById(R.id.chat_users);
        settingList = (QTEmbedListView) findViewById(R.id.setting_items);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initData() {
        super.initData();

        // The conversation is fetched even when user_uuid is missing. Its listener may then fire,
        // but reloadUsers returns early while userAdapter is still null.
        conversation = DataCenter.getInstance().getConversation(sessionId, conversationDataListener);
        // Leaving here skips both adapters and the title, so the screen stays empty.
        if (userUuid == null) {
            return;
        }

        /* 初始化用户列表 */
        userAdapter = new UserGridAdapter();
        List<User> users = new ArrayList<User>();
        // The returned User is shown at once. Later profile changes arrive through
        // userDataListener, which redraws the grid.
        User user = DataCenter.getInstance().getUser(userUuid, userDataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
        users.add(user);
        userAdapter.setData(users);
        userGrid.setAdapter(userAdapter);
        userGrid.setOnItemClickListener(userItemClickListener);
        userAdapter.notifyDataSetChanged();
        /* 初始化设置列表 */
        SettingItemAdapter settingAdapter = new SettingItemAdapter();
        List<Integer> settingItems = new ArrayList<Integer>();
        // These values are placeholders: SettingItemAdapter.bindView picks each row's content by
        // position, not by value.
        settingItems.add(0);
        settingItems.add(1);
        settingAdapter.setData(settingItems);
        settingList.setAdapter(settingAdapter);
        settingList.setOnItemClickListener(settingItemClickListener);
        settingAdapter.notifyDataSetChanged();

        setTitle(getString(R.string.chat_info_title));
    }

    private void openUserInfo(String uuid) {
        UserInfoActivity.startUserInfoByUuid(this, uuid);
    }

    // 按聊天室成员重新加载用户列表
    private void reloadUsers() {
        // Guards against conversation callbacks that arrive before initData creates the adapter,
        // or when it never does.
        if (userAdapter == null) {
            return;
        }
        // Replaces the single-user list built in initData with one User per uuid in the
        // conversation's member list, each fetched with the same user listener.
        List<String> needGetUuid = ChatUtil.splitToList(conversation.getDstUuid());
        List<User> users = new ArrayList<User>();
        for (String uuid : needGetUuid) {
            User user = DataCenter.getInstance().getUser(uuid, userDataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
            users.add(user);
        }
        userAdapter.setData(users);
        userAdapter.notifyDataSetChanged();
    }

    /** 设置列表适配器  */
    class SettingItemAdapter extends ListAdapter<SettingViewHolder, Integer> {
        @Override
        public void bindView(SettingViewHolder holder, Integer input, int position) {
            String contentStr = null;
            // Row 0 is the notification switch. Its arrow is hidden because the row does not open
            // another screen.
            if (position == 0) {
                contentStr = getResources().getString(R.string.new_msg_tips);
                holder.arrowImage.setVisibility(View.GONE);

                boolean isOn;
                // A pushSwitch of 0 means notifications are on, and any other value means off.
                // This mirrors pushSwitchListener, which writes 0 for on and 1 for off.
                if (conversation.pushSwitch == 0) {
                    isOn = true;
                } else {
                    isOn = false;
                }
                holder.showSwitch(isOn);
                holder.switchView.setSlideListener(pushSwitchListener);
            } else if (position == 1) {
                contentStr = getResources().getString(R.string.clear_chat_msg);
            }
            // Any position other than 0 or 1 would get null text; initData adds only those two
            // rows.
            holder.textContent.setText(contentStr);
        }
    }

    /** 聊天成员列表适配器 */
    static class UserGridAdapter extends ListAdapter<ViewHolder, User> {

        @Override
        public int getCount() {
            // Adds one slot for the add tile, so 2 users give 3 cells.
            return super.getCount() + 1;
        }

        @Override
        public void bindView(ViewHolder holder, User user, int position) {
            holder.deleteButton.setVisibility(View.GONE);
            // The scale type is reset on every bind because the add-tile branch switches it to
            // CENTER_INSIDE, and a recycled view may carry that over.
            holder.headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Real users sit below data.size(); the one extra position goes to the else branch and
            // is drawn as the add tile.
            if (position < data.size()) {
                holder.nameText.setText(user.name);
                // Clears the gray border that the add tile may have left on a reused view. The
                // default icon stays visible until ImageLoader delivers the head image.
                holder.headImage.setBackgroundResource(0);
                holder.headImage.setImageResource(R.drawable.image_default_icon);
                if (!TextUtils.isEmpty(user.getHeadUrl(0))) {
                    ImageLoader.getInstance().displayImage(user.getHeadUrl(0), holder.headImage);
                }
            } else {
                holder.nameText.setText(null);
                holder.headImage.setBackgroundResource(R.drawable.gray_border_bg);
                holder.headImage.setImageResource(R.drawable.chat_add_user);
                holder.headImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }

    @ContentView(layoutId = R.layout.grid_litem_user_head)
    public static class ViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.user_head)
        ImageView headImage;
        @InjectView(viewId = R.id.user_name)
        TextView nameText;
        @InjectView(viewId = R.id.room_info_contact_del)
        ImageView deleteButton;
    }

    private void showClearChatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(clearDialogItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    clearChat();
                }
            }
        });

        AlertDialog dialog = builder.create();
        // A touch outside the dialog dismisses it without calling the item listener, so nothing is
        // cleared.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void clearChat() {
        // Clears every message of this session through ChatManager; the only caller is the confirm
        // item of the dialog.
        ChatManager.getInstance().clearMessages(sessionId);
    }

    SlideSwitch.SlideListener pushSwitchListener = new SlideSwitch.SlideListener() {

        @Override
        public void onStateChanged(SlideSwitch slideSwitch, boolean status) {
            // A switch turned on stores 0 and turned off stores 1, the inverse of the mapping used
            // in bindView.
            if (status) {
                conversation.pushSwitch = 0;
            } else {
                conversation.pushSwitch = 1;
            }

            ((CacheConversation) conversation).saveToDisk();
            // The conversation is saved locally first, then the new value is sent to ChatManager
            // under the conversation's own session id.
            ChatManager.getInstance().setPushSwitch(conversation.session_id, conversation.pushSwitch);
        }
    };

}

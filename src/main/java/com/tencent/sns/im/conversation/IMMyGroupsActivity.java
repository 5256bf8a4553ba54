/*
 * Shows the signed-in user's group chats as a pull-to-refresh list and opens a group chat when a
 * row is tapped. Every load goes through loadGroups, which asks the contact manager to fetch the
 * group list from the network and hands the result to GroupListAdapter, replacing what it held. A
 * load can start in three ways: the first screen setup, a pull on the list header, or a
 * conversation update that passes through the debounced scheduleRefresh. The shared loading flag
 * drops any load requested while another is still pending. The conversation listener is registered
 * in initContentView and removed in onDestroy.
 */
package com.tencent.sns.im.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.conversation.LMConversationListener;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取我的群列表页
 */
public class IMMyGroupsActivity extends TitleBarActivity {
    @InjectView(R.id.xListView)
    private QTListView listView;
    private QTListViewHeader refreshHeader;
    private GroupListAdapter adapter;
    private SNSContactProfile profile;
    private String groupUuid;
    /**
     * Only the first conversation of a non-empty batch is checked, and a reload is scheduled only
     * when its flag 2 is not set; empty or null batches are ignored.
     */
    private LMConversationListener conversationListener = new LMConversationListener<LMConversation>() {
        @Override
        public void onConversationsLoaded(List<LMConversation> conversations) {
            if (!CollectionUtils.isEmpty(conversations)) {
                LMConversation conversation = conversations.get(0);
                if (!conversation.isFlagEnabled(2)) {
                    scheduleRefresh();
                }
            }
        }
    };

    /**
     * The id is stored under the "uuid" extra, which initPreMain reads back into groupUuid.
     */
    public static void start(Context context, String uuid) {
        Intent intent = new Intent(context, IMMyGroupsActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        LatteChatManager.getInstance().addConversationListener(conversationListener);
        // The loading overlay stays up until a load callback hides it, whether it succeeds or
        // fails.
        PageHelper.showLoading(getContentView());
        // The load callbacks touch listView, refreshHeader and adapter, so they rely on initData
        // having run before the result arrives.
        loadGroups();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LatteChatManager.getInstance().removeConversationListener(conversationListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills the @InjectView fields such as listView, so it must run before initData reads
        // listView.
        InjectUtil.inject(this, this);
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        groupUuid = getIntent().getStringExtra("uuid");
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("群聊");
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());
        // Only pull-to-refresh is enabled, which is why onLoadMore below is left empty.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(listViewListener);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        adapter = new GroupListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refresh header takes list position 0, so the adapter index is position - 1.
                // A tap on the header gives -1, getContact returns null, and nothing opens.
                SNSContact contact = adapter.getContact(position - 1);
                if (contact != null) {
                    IMSNSChatActivity.launchWithGroup(IMMyGroupsActivity.this, contact.id, AuthorizeSession.getInstance()
                            .getSessionKey());
                }
            }
        });
    }

    // Debounces reloads triggered by conversation changes.
    private void scheduleRefresh() {
        // Removing before posting keeps at most one pending task. For example, calls at 0 ms and
        // 500 ms remove the first post, so loadGroups runs once, at about 1300 ms.
        MainLooper.getInstance().removeCallbacks(refreshTask);
        MainLooper.getInstance().postDelayed(refreshTask, 800);
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadGroups();
        }
    };

    /**
     * Set just before the request starts and cleared in both callbacks. It is read and written
     * from the main thread, the same thread on which refreshTask and onRefresh call loadGroups.
     */
    private boolean loading = false;

    private QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadGroups();
        }

        @Override
        public void onLoadMore() {
        }
    };

    private void loadGroups() {
        // A call made while a request is pending is dropped rather than queued. A debounced
        // refresh that lands in that window does not run again later.
        if (loading) return;
        if (profile == null) {
            // The profile object is created once and reused. Its user id and target uuid are
            // refreshed from the session on every call, so a changed session key is picked up on
            // the next load.
            profile = new SNSContactProfile(ContactMapType.appGroup.ordinal());
        }
        profile.userId = AuthorizeSession.getInstance().getSessionKey();
        profile.targetUuid = AuthorizeSession.getInstance().getTgpOpenid();
        loading = true;
        LatteContactManager.getInstance().getContactList(SNSContact.class, profile, LatteIM.LoadDataType.GET_FROM_NET,
                ContactMapType.appGroup.ordinal(), SNSContact.transID(profile.userId), 0, new
                        LMContactListListener<SNSContact>() {
                            @Override
                            public void onError(int errorCode, String errorDesc) {
                                // Clears the flag so that a later pull or conversation update can
                                // retry. The list keeps whatever it showed before, with the
                                // failure text shown in the empty view.
                                loading = false;
                                PageHelper.hideLoading(getContentView());
                                listView.stopRefresh();
                                showEmptyText("获取数据失败,请稍后再试!");
                            }

                            @Override
                            public void onContactsChanged(List<SNSContact> list, String uuid, boolean isEnd) {
                                // Cleared before the lifecycle check so that a result arriving
                                // after the activity is finishing still leaves the flag
                                // consistent.
                                loading = false;
                                if (!isFinishingOrDestroyed()) {
                                    if (CollectionUtils.isEmpty(list)) {
                                        showEmptyText("没有相关数据!");
                                    } else {
                                        hideEmptyView();
                                    }
                                    PageHelper.hideLoading(getContentView());
                                    listView.stopRefresh();
                                    // Stamps the header with the time of this successful load,
                                    // which it displays on the next pull.
                                    refreshHeader.setTime(System.currentTimeMillis());
                                    adapter.replaceContacts(list);
                                }
                            }
                        });

    }

    private static class ItemHolder {
        RoundedImageView headImage;
        TextView nickName;
    }

    private class GroupListAdapter extends BaseAdapter {
        /**
         * The adapter owns this list. replaceContacts copies entries into it, so later changes to
         * the caller's list do not reach the adapter.
         */
        private List<SNSContact> contacts = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getContact(position);
        }

        void replaceContacts(List<SNSContact> contacts) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
            // Tells the list view to re-query getCount and getView after the contents have been
            // swapped.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        public SNSContact getContact(int pos) {
            // Returns null for any index outside 0..size-1, which is what the header offset in the
            // click handler relies on.
            return pos < contacts.size() && pos >= 0 ? contacts.get(pos) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Reuses a recycled row only when its tag is an ItemHolder. Otherwise it inflates
            // listitem_group and caches the two child views in a new holder on the tag.
            if (convertView != null && convertView.getTag() instanceof ItemHolder) {
                holder = (ItemHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_group, null);
                holder = new ItemHolder();
                holder.headImage = (RoundedImageView) convertView.findViewById(R.id.iv_head_image);
                holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
                convertView.setTag(holder);
            }
            SNSContact contact = getContact(position);
            if (contact != null) {
                holder.nickName.setText(contact.userName);
                if (!TextUtils.isEmpty(contact.headUrl)) {
                    ImageLoader.getInstance().displayImage(contact.headUrl, holder.headImage);
                } else {
                    // Setting the default icon when there is no URL stops a recycled row from
                    // keeping the previous contact's avatar.
                    holder.headImage.setImageResource(R.drawable.image_default_icon);
                }
            }
            return convertView;
        }
    }
}

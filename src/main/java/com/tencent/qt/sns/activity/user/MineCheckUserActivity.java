/*
 * Shows the friend-verification requests stored for the user whose id arrives in the "userId"
 * extra, and lets the viewer accept a request, delete it, or open the requester's profile.
 * initData calls loadContacts, which waits 500 ms and then reads the verify contact map.
 * loadProfiles then fetches the requesters' profiles, saves them, reads the local list back, sorts
 * it newest first and hands it to the adapter. An accept is sent by agreeClickListener and its
 * reply arrives in contactListener, which is registered in initListeners and removed in onDestroy.
 * The delete dialog and the accept reply both edit the contacts field and then call refreshList.
 */
package com.tencent.qt.sns.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LMContactFlag;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.latte.im.contact.LMContactListener;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;
import com.tencent.sns.im.model.proxyimpl.SNSProfileLoader;
import com.tencent.sns.im.model.proxyimpl.SNSVerifyProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class MineCheckUserActivity extends TitleBarActivity {
    /**
     * The only entry in the long-press dialog; picking it (index 0) deletes that row's record from
     * the verify map.
     */
    public static final String deleteOptions[] = new String[] { "删除记录" };
    /**
     * Owner of the verify list, read from the intent in initPreMain. Most contact-manager calls
     * pass it through SNSContact.transID, but requestProfileWithIds and verifyProfile.ownerUserId
     * get it as it is.
     */
    private String targetUserId;
    /**
     * Rows currently listed: replaced wholesale after a load or a delete, and edited in place when
     * an accept succeeds.
     */
    private List<SNSContact> contacts = new ArrayList();

    CheckUserAdapter adapter;
    private QTListView listView;

    /**
     * Carries the owner id into getContactList and marks the loaded entries read once they are
     * sorted.
     */
    private SNSVerifyProfile verifyProfile = new SNSVerifyProfile();
    /**
     * Profile object passed to requestProfileWithIds under the friend map type when a request is
     * accepted.
     */
    private SNSContactProfile contactProfile = new SNSContactProfile(ContactMapType.appSnsFriend.ordinal());

    /**
     * Receives the reply to an accept request. On error 0 it finds the first row whose id equals
     * jid, sets flag 4 and clears flag 2, and writes the flag back to the verify map. Any other
     * code shows a network toast instead. After either branch it closes the progress dialog.
     */
    LMContactListener contactListener = new LMContactListener() {
        @Override
        public void onChanged(String jid, String to, int error) {
            super.onChanged(jid, to, error);

            // No row or view is touched once the activity is closing.
            if (isFinishingOrDestroyed()) {
                return;
            }
            if (0 == error) {
                if(contacts.size() == 0) {
                    return;
                }

                for (SNSContact contact : contacts) {
                    if (contact.id.equals(jid)) {
                        LMContactFlag flag = new LMContactFlag();
                        flag.setFlags(contact.mapflag);
                        // With flag 4 on and flag 2 off, bindView's first test fails and its
                        // second matches, so the row is drawn as already accepted.
                        flag.addFlag(4);
                        flag.removeFlag(2);
                        contact.mapflag = flag.getFlags();
                        // Persists the new flag under the verify map type for this owner, so a
                        // later local reload keeps the accepted state.
                        LatteContactManager.getInstance().updateContactFlag(
                                contact,
                                SNSContact.transID(targetUserId),
                                ContactMapType.appSnsVerify.ordinal());
                        // Only the first row with a matching id is updated.
                        break;
                    }
                }

                // Redraws so the accepted row's button turns disabled and grey.
                refreshList();
            } else {
                UIUtil.showToast(MineCheckUserActivity.this, "网络不稳定，请稍后再试！", false);
            }

            dismissProgressDialog();
        }
    };

    /**
     * Attached only to buttons of rows that have neither flag 2 nor flag 4; bindView sets the
     * button's tag to that row's contact. It sends the accept request, and the result comes back
     * through contactListener, which dismisses the progress dialog shown here.
     */
    View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SNSContact contact = (SNSContact) v.getTag();
            showProgressDialog();

            LatteContactManager.getInstance().requestProfileWithIds(contactProfile,
                    ContactMapType.appSnsFriend.ordinal(), contact.userId, targetUserId, contact.msgId);

            MtaHelper.traceEvent("好友验证同意次数", (Properties) null);
        }
    };

    /**
     * Launch helper; initPreMain reads the id back under the same "userId" key.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, MineCheckUserActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_checked_users;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();

        targetUserId = getIntent().getStringExtra("userId");
    }

    @Override
    protected void initLayout()
    {
        super.initLayout();

        listView = (QTListView)findViewById(R.id.xList);
    }

    /**
     * Toggles the empty view by list size and then redraws; called after an accept reply and after
     * a delete.
     */
    private void refreshList()
    {
        if(contacts.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so headers are subtracted first: with one
                // header, tapping position 1 gives item 0.
                SNSContact contact = adapter.getItem(position - listView.getHeaderViewsCount());

                if (contact != null) {
                    openUserProfile(contact.userId);
                }
            }
        });
        // Long press offers a one-item dialog; choosing it deletes that request and reloads the
        // list from local storage.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MineCheckUserActivity.this);

                final SNSContact contact = adapter.getItem(i - listView.getHeaderViewsCount());
                if (contact == null) {
                    // Returning false leaves the long press unconsumed when no item is at that
                    // position.
                    return false;
                }

                builder.setItems(deleteOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by contact.id, the same id contactListener compares against jid.
                        List<String> userIds = new ArrayList();
                        userIds.add(contact.id);
                        LatteContactManager.getInstance().deleteContactMaps(userIds,
                                SNSContact.transID(targetUserId), ContactMapType.appSnsVerify.ordinal());
                        List<SNSContact> checkContact = LatteContactManager.getInstance().getLocalContactList(
                                SNSContact.class, ContactMapType.appSnsVerify.ordinal(),
                                SNSContact.transID(targetUserId), 0);
                        // The list is rebuilt from what the contact manager still holds instead of
                        // removing one row; a null result leaves it empty.
                        contacts.clear();
                        if (null != checkContact)
                            contacts.addAll(checkContact);
                        refreshList();
                        dialog.dismiss();
                    }
                });
                final android.app.AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // Consuming the long press keeps the item click from firing as well.
                return true;
            }
        });

        // Must stay paired with removeListener in onDestroy so the shared manager stops calling
        // into this activity.
        LatteContactManager.getInstance().addListener(contactListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LatteContactManager.getInstance().removeListener(contactListener);
    }

    @Override
    protected void initData()
    {
        super.initData();
        // The adapter is created before loadContacts, because the load callbacks and refreshList
        // use it.
        adapter = new CheckUserAdapter();
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);

        setTitle(getString(R.string.contact_check_friends));

        // The empty view and its hint are prepared here, so the later showEmptyView calls only
        // have to reveal it.
        ensureEmptyView();
        showEmptyHintUnchecked(getResources().getString(R.string.empty_check_info));

        loadContacts();
    }

    /**
     * Shows progress, waits 500 ms on the main looper, then asks for the verify list from the
     * hybrid source. An error or an empty list closes the progress dialog and shows the empty
     * view. A non-empty list goes on to loadProfiles with the dialog still open.
     */
    private void loadContacts()
    {
        showProgressDialog();
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The owner must be set before the query, since verifyProfile is passed along with
                // it.
                verifyProfile.ownerUserId = targetUserId;
                LatteContactManager.getInstance().getContactList(SNSContact.class, verifyProfile,
                        LatteIM.LoadDataType.GET_FROM_HYBRID, ContactMapType.appSnsVerify.ordinal(),
                        SNSContact.transID(targetUserId), 0, new LMContactListListener<SNSContact>() {
                    @Override
                    public void onError(int errorCode, String desc) {
                        dismissProgressDialog();
                        if (!isFinishingOrDestroyed())
                            showEmptyView();
                    }

                    @Override
                    public void onContactsChanged(List<SNSContact> data, String ownerId, boolean isAllInfoValid) {
                        if (!isFinishingOrDestroyed()) {
                            if (null == data || data.size() == 0) {
                                dismissProgressDialog();
                                showEmptyView();
                            } else {
                                loadProfiles(data);
                            }
                        }
                    }
                });
            }
        }, 500L);
    }

    /**
     * Collects each requester's userId and fetches their profiles. On success the entities are
     * saved first. Only when result is true is the local verify list read back, sorted by
     * op_timestamp descending, marked read and shown on the UI thread. onFailure closes the dialog
     * and shows the empty view.
     */
    private void loadProfiles(List<SNSContact> data) {
        List<String> friendIds = new ArrayList();

        for (SNSContact contact : data) {
            friendIds.add(contact.userId);
        }

        new SNSProfileLoader().loadProfiles(friendIds, new SNSProfileLoader.ProfileCallback<SNSContact>() {

            @Override
            public void onSuccess(List<SNSContact> list, boolean result) {
                if (isFinishingOrDestroyed()) {
                    return;
                }
                // The save runs before the read-back below, so the local list is queried after the
                // fetched profiles are stored.
                LatteContactManager.getInstance().saveContactEntities(list);
                if (result) {
                    final List<SNSContact> checkContact = LatteContactManager.getInstance().getLocalContactList(
                            SNSContact.class, ContactMapType.appSnsVerify.ordinal(),
                            SNSContact.transID(targetUserId), 0);
                    if (checkContact != null) {
                        Collections.sort(checkContact, new MessageComparator());
                        // Rows are marked read only after sorting, and only when the read-back
                        // returned a list.
                        verifyProfile.markRead(checkContact, SNSContact.transID(targetUserId));
                    }
                    // The view and adapter updates that follow are posted to the UI thread, so
                    // they never run on the callback's thread.
                    MineCheckUserActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();

                            if (checkContact != null && checkContact.size() != 0) {
                                hideEmptyView();
                                contacts.clear();
                                contacts.addAll(checkContact);
                                // The adapter is given the contacts field, the same list that
                                // later deletes and accept replies edit.
                                adapter.setData(contacts);
                            } else {
                                showEmptyView();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (isFinishingOrDestroyed()) {
                    return;
                }
                MineCheckUserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showEmptyView();
                    }
                });
            }
        });
    }

    private void openUserProfile(final String userId) {
        CommentGuestJumperHelp.jumpToGuestProfile(this, userId, "好友验证");
    }

    class CheckUserAdapter extends ListAdapter<MineCheckUserActivity.ViewHolder, SNSContact> {

        @Override
        public void bindView(MineCheckUserActivity.ViewHolder holder, SNSContact contact, int position) {
            holder.nicknameText.setText(contact.userName);

            // A failure while setting the verify message is logged and the rest of the row is
            // still bound.
            try {
                holder.contentText.setText(contact.verifyMsg == null ? "" : contact.verifyMsg);
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }

            // The default icon is set first, so a row without a head URL still shows an image.
            holder.headImage.setImageResource(R.drawable.image_default_icon);
            if (!TextUtils.isEmpty(contact.getHeadUrl(0))) {
                ImageLoader.getInstance().displayImage(contact.getHeadUrl(0), holder.headImage);
            }
            holder.headImage.setClickable(false);
            holder.headImage.setTag(contact.userId);
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String userId = (String)view.getTag();
                    openUserProfile(userId);
                }
            });

            // Every row starts disabled and grey; only the pending branch enables the button,
            // makes its text white and attaches the accept listener. Flag 2 is tested first, so a
            // row with both flags reads rejected. A row with only flag 4 reads accepted, and a row
            // with neither shows the active accept button.
            holder.actionButton.setEnabled(false);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setTextColor(getResources().getColor(R.color.common_color_4));
            LMContactFlag flag = new LMContactFlag();
            flag.setFlags(contact.mapflag);
            if (flag.isFlagEnabled(2)) {
                holder.actionButton.setText("已拒绝");
            } else if (flag.isFlagEnabled(4)) {
                holder.actionButton.setText("已同意");
            } else {
                holder.actionButton.setTag(contact);
                holder.actionButton.setOnClickListener(agreeClickListener);
                holder.actionButton.setText("同意");
                holder.actionButton.setEnabled(true);
                holder.actionButton.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    @ContentView(layoutId = R.layout.listitem_im_check_contact_item)
    public static class ViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.iv_head)
        ImageView headImage;

        @InjectView(viewId = R.id.tv_nickname)
        TextView nicknameText;

        @InjectView(viewId = R.id.tv_content)
        TextView contentText;

        @InjectView(viewId = R.id.contactitem_action_btn)
        Button actionButton;
    }

    /**
     * Orders newest first by op_timestamp: with 200 and 100, compare returns -1, so 200 comes
     * first; equal stamps return 0.
     */
    private static class MessageComparator implements Serializable, Comparator<SNSContact> {

        @Override
        public int compare(SNSContact profile0, SNSContact profile1) {
            if (profile0.op_timestamp > profile1.op_timestamp)
                return -1;
            if (profile0.op_timestamp < profile1.op_timestamp) {
                return 1;
            }
            return 0;
        }
    }
}

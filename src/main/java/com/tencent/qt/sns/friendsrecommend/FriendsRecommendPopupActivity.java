/*
 * Displays recommended contacts as a checkable list, all preselected, and sends friend requests
 * for the chosen ones. initListeners binds the views and click handlers. initOthers then loads the
 * recommendation list from DataCenter. When that load succeeds, up to 20 clan recommendations are
 * appended, and reloadData marks everything read and reselects it all. The selectedUuids set
 * drives the row checkboxes, the select-all box, the button label and the submitted list. Pressing
 * the button calls addFriends, and onAddSnsResult closes the screen.
 */
package com.tencent.qt.sns.friendsrecommend;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.component.base.CFActivity;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.RecommendQQList;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.db.user.RecommendQQMessage;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.profile.FAreaNameManager;
import com.tencent.qt.sns.profile.SnsMemberFrofile;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements the profile listener only for onAddSnsResult; the delete, verify and message-box
 * callbacks are left empty.
 */
public class FriendsRecommendPopupActivity extends CFActivity implements
        SnsMemberFrofile.OnMemberProfileListener {
    private QTListView listView;
    private TextView selectAllText;
    private Button completeButton;
    private CheckBox selectAllCheckBox;
    private RecommendAdapter adapter;
    private RecommendQQList recommendList;
    private Dialog progressDialog;

    private boolean isUuidSelected(String uuid) {
        return selectedUuids.contains(uuid);
    }

    private void deselectUuid(String uuid) {
        selectedUuids.remove(uuid);
    }

    private void selectUuid(String uuid) {
        selectedUuids.add(uuid);
    }

    /**
     * Rows with a null uuid are skipped, because they can never be selected or sent.
     */
    private void selectAll() {
        for (RecommendQQMessage item : recommendList) {
            if (item.uuid != null)
                selectUuid(item.uuid);
        }
    }

    private void clearSelection() {
        selectedUuids.clear();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_friendsrecommend_pop;
    }

    /**
     * Selection is keyed by uuid. Because it is a set, calling selectAll repeatedly or adding a
     * uuid already present leaves the count unchanged.
     */
    private HashSet<String> selectedUuids = new HashSet<String>();

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Shows counts in parentheses. For example, 5 rows give the select-all label "(5)", and 3
     * selected uuids give the button "(3)"; a count of zero shows the bare text.
     */
    private void updateButtonTexts() {
        if (recommendList.size() > 0)
            selectAllText.setText("全选(" + recommendList.size() + ")");
        else
            selectAllText.setText("全选");
        if (selectedUuids.size() > 0)
            completeButton.setText("加为好友(" + selectedUuids.size() + ")");
        else
            completeButton.setText("加为好友");

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        selectAllText = (TextView) findViewById(R.id.contactitem_select_text);
        completeButton = (Button) findViewById(R.id.btn_bottom_complete);
        selectAllCheckBox = (CheckBox) findViewById(R.id.contactitem_select_cb);
        // Starting unchecked makes the setChecked(true) in initOthers a real change, so
        // selectAllListener fires.
        selectAllCheckBox.setChecked(false);

        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);

        completeButton.setText("加为好友");
        selectAllText.setText("全选");
        listView = (QTListView) findViewById(R.id.xList);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The list view's position includes header rows, so the header count is subtracted
                // to index the adapter.
                RecommendQQMessage msg = adapter
                        .getItem(position - listView.getHeaderViewsCount());
                if (msg.uuid != null) {

                    // Despite its name, selectAll becomes true only when the tap removed a uuid,
                    // and that unchecks the select-all box.
                    boolean selectAll = false;
                    if (isUuidSelected(msg.uuid)) {
                        deselectUuid(msg.uuid);
                        selectAll = true;
                    } else {
                        selectUuid(msg.uuid);
                    }

                    if (selectAll) {
                        // The listener is detached while the box is changed, so selectAllListener
                        // does not clear or refill the selection that the tap just set.
                        selectAllCheckBox
                                .setOnCheckedChangeListener(null);
                        selectAllCheckBox.setChecked(false);
                        selectAllCheckBox
                                .setOnCheckedChangeListener(selectAllListener);
                    } else {
                        // The count is compared with the number of rows, so it matches only when
                        // every row has a distinct non-null uuid. For example, with 3 rows,
                        // deselecting one leaves 2 and unchecks the box; reselecting it gives 3
                        // and checks the box again.
                        if (selectedUuids.size() == recommendList.size()) {
                            selectAllCheckBox
                                    .setOnCheckedChangeListener(null);
                            selectAllCheckBox.setChecked(true);
                            selectAllCheckBox
                                    .setOnCheckedChangeListener(selectAllListener);
                        }
                    }

                    if (selectedUuids.size() == 0) {
                        completeButton.setEnabled(false);
                    } else {
                        completeButton.setEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                    updateButtonTexts();
                }
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedUuids.size() > 0) {
                    showProgressDialog();
                    // Copied into a list because addFriends takes a List rather than the set.
                    ArrayList<String> uuids = new ArrayList<String>(
                            selectedUuids);
                    memberProfile.addFriends(uuids, null,
                            SnsMemberFrofile.AddFriendType.BY_RECOMMOND);
                    // The listener is attached right after sending, so onAddSnsResult on this
                    // activity handles the reply.
                    memberProfile
                            .setListener(FriendsRecommendPopupActivity.this);
                } else {
                    UIUtil.showToast(FriendsRecommendPopupActivity.this,
                            "请至少选择一个好友", false);
                }
            }
        });
    }

    @Override
    public void onAddSnsResult(int result, List<String> friendUinList,
            List<String> blackUinList, boolean needVerify) {
        // Blacklisted uins are resent with a greeting message. Only when there are none are the
        // added friends pushed into the local friend summary, and only if no verification is
        // needed.
        if (blackUinList.size() > 0) {
            memberProfile.addFriends(blackUinList, "很高兴认识你",
                    SnsMemberFrofile.AddFriendType.BY_RECOMMOND);
        } else if (friendUinList.size() > 0 && !needVerify) {
            // 更新好友列表中的新朋友缓存
            SNSFriendList friendsData = (SNSFriendList) DataCenter.getInstance()
                    .getFriendsSummary(null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
            friendsData.addUserList(friendUinList);
        }
        // Every branch ends here: the dialog closes, the listener is detached and the activity
        // finishes.
        dismissProgressDialog();
        memberProfile.setListener(null);
        finish();
    }

    /**
     * Checking selects every row and enables the button; unchecking clears the selection and
     * disables it. Both paths refresh the labels and the rows.
     */
    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            if (isChecked) {
                selectAll();
                completeButton.setEnabled(true);
            } else {
                clearSelection();
                completeButton.setEnabled(false);
            }
            updateButtonTexts();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDeleteSnsResult(int res, List<String> uinList) {
    }

    private void showProgressDialog() {
        // The dialog is created with a timeout on first use. Because dismissProgressDialog nulls
        // the field, later calls also create a new one.
        if (progressDialog == null) {
            progressDialog = QTProgressDialog.showWithTimeout(this, "稍等...",
                    20.0F);
        } else {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSubmitVerifyResult(int result, String uin, String uuid) {
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        // This uses listView and selectAllCheckBox, which initListeners assigns, so it depends on
        // running after that method.
        adapter = new RecommendAdapter();
        listView.setAdapter(adapter);
        // Returns the list now. loadRecommendListener is called later when its state changes, and
        // that path appends clan entries to this same object.
        recommendList = DataCenter.getInstance().getRecommendQQList(
                loadRecommendListener);
        adapter.setData(recommendList);
        selectAll();
        // Checking the box fires selectAllListener, which repeats selectAll without effect,
        // enables the button and refreshes the labels and rows.
        selectAllCheckBox.setChecked(true);
        updateButtonTexts();
    }

    private SnsMemberFrofile memberProfile = new SnsMemberFrofile();

    private class RecommendAdapter extends
            ListAdapter<ViewHolder, RecommendQQMessage> {
        @Override
        public void bindView(ViewHolder holder,
                RecommendQQMessage item, int position) {
            // Each bind resets every view it touches, because recycled holders keep whatever the
            // previous row left.
            holder.catalogView.setVisibility(View.GONE);
            holder.checkBox.setBackgroundResource(R.drawable.checkbox_recommend_selector);
            holder.container.setBackgroundColor(getResources().getColor(
                    R.color.friend_check_background));
            holder.leftWidget.setVisibility(View.VISIBLE);

            holder.checkBox.setBackgroundResource(R.drawable.checkbox_recommend_selector);

            // The checkbox state mirrors selectedUuids; taps are handled by the list's item click
            // listener.
            if (isUuidSelected(item.uuid)) {
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(false);
            }

            // The user is fetched through the hybrid source. When cached data changes,
            // adapterDataListener redraws the list, so the avatar may update on a later bind.
            User user = DataCenter.getInstance().getUser(item.uuid,
                    adapterDataListener,
                    DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
            // A null or empty head URL falls back to the default icon.
            if (user.getHeadUrl(0) != null && !user.getHeadUrl(0).equals(""))
                TGPImageLoader.displayImage(user.getHeadUrl(0),
                        holder.avatarView, R.drawable.image_default_icon);
            else
                holder.avatarView.setImageResource(R.drawable.image_default_icon);
            holder.avatarView.setClickable(false);

            FAreaNameManager areaManager = FAreaNameManager.getInstance();
            holder.nickView.setText(item.nickName);
            holder.sourceText.setVisibility(View.VISIBLE);
            // The from value picks the origin line. 0 shows the nickname, 1 shows the area name
            // and nickname, and 2 (set by GetClanFriendsRecProfile) shows the area name and clan
            // name. Any other value hides the line.
            switch (item.from) {
            case 0:
                holder.sourceText.setText("来自QQ好友：(" + item.nickName + ")");
                break;
            case 1:
                holder.sourceText.setText("来自CF好友："
                        + "("
                        + areaManager.getAreaName(item.areaId)
                        + ":"
                        + item.nickName + ")");
                break;
            case 2:
                holder.sourceText.setText("来自:"
                        + areaManager.getAreaName(item.areaId) + "-"
                        + item.clanName);
                break;
            default:
                holder.sourceText.setVisibility(View.GONE);
                break;
            }

        }
    }

    /**
     * Runs after clan entries are appended; selectAll picks up their uuids without touching the
     * select-all checkbox.
     */
    private void reloadData() {
        recommendList.setAllRead();// 设置所有记录为已读
        // 默认全选
        selectAll();
        adapter.notifyDataSetChanged();
        updateButtonTexts();
    }

    /**
     * Shared by every bound row's user lookup; it redraws the whole list on any change and ignores
     * errors.
     */
    DataCenter.DataListener adapterDataListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            adapter.notifyDataSetChanged();
            updateButtonTexts();
        }

        @Override
        public void onError(int errA) {
        }
    };

    boolean isLoading = false;

    /**
     * Only a SUCCESS state starts the clan request; other states and errors do nothing.
     */
    DataCenter.DataListener loadRecommendListener = new DataCenter.DataListener() {
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            if (BaseCacheData.DataState.DataStateSUCCESS == state) {
                GetClanFriendsRecProfile profile = new GetClanFriendsRecProfile();
                profile.requestClanFriends(20,
                        new GetClanFriendsRecProfile.OnDataListener() {
                            @Override
                            public void onDataReceived(int result,
                                    List<RecommendQQMessage> recommendList) {
                                // The callback parameter shadows the field, so the activity's list
                                // is named explicitly. A null or empty reply appends nothing, but
                                // reloadData still runs.
                                if (FriendsRecommendPopupActivity.this.recommendList != null) {
                                    if (recommendList != null && recommendList.size() > 0)
                                        FriendsRecommendPopupActivity.this.recommendList.addAll(recommendList);
                                }
                                reloadData();
                            }
                        });
            }

        }

        @Override
        public void onError(int errCode) {
        }
    };

    @ContentView(layoutId = R.layout.listitem_check_friend_item)
    public static class ViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.content)
        RoundedImageView avatarView;

        @InjectView(viewId = R.id.contactitem_catalog)
        TextView catalogView;

        @InjectView(viewId = R.id.contactitem_left_widget)
        RelativeLayout leftWidget;

        @InjectView(viewId = R.id.contactitem_select_cb)
        CheckBox checkBox;

        @InjectView(viewId = R.id.contactitem_nick)
        TextView nickView;

        @InjectView(viewId = R.id.contactitem_account)
        TextView sourceText;

        @InjectView(viewId = R.id.main_container)
        ViewGroup container;

    }

    @Override
    public void onMsgBoxLoaded(int result,
            List<SnsMemberFrofile.FriendCheckItem> friendCheckItemList) {

    }
}

/*
 * Lets the user enter and create grab-zone chat rooms from an Activity, with one shared progress
 * dialog and toasts along the way. enterRoom fetches the conversation from the network, and
 * dataListener passes a successful result to enterConversation. If the user is already a member,
 * enterConversation opens the chat at once. Otherwise it gets the current location and asks
 * groupProfile to add the user, sending the distance to the zone given by setZoneInfo. The reply
 * to that request reaches the listener installed by initGroupProfile, which records the user in
 * the conversation and opens the chat. Separately, showCreateDialog queries the coin balance,
 * allows room creation only at 100 coins or more, and reports the outcome to an
 * OnRoomCreateListener.
 */
package com.tencent.qtcf.grabzone;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.location.LocationHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CacheConversation;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.GroupSessionProfile;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.grabzone.chatgroup.ChatGroupUtils;
import com.tencent.qtcf.grabzone.chatgroup.CreateChatRoomProfile;
import com.tencent.qtcf.grabzone.models.GeoUtils;
import com.tencent.qtcf.grabzone.zonecontent.MyCfInfoProfile;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室管理工具类。
 */
public class ChatRoomHelper {
    /**
     * Host used for dialogs, toasts, resources and starting ChatActivity; it is finished once a
     * chat has been opened.
     */
    private Activity activity;
    /**
     * Current create-room dialog, replaced on every showCreateDialog call after the previous one
     * is dismissed.
     */
    private CommonDialog dialog;

    /**
     * Created lazily by showProgress and reused by every later step; hideProgress only cancels it.
     */
    private Dialog progressDialog;

    /**
     * Its listener receives the reply to the appendChatMembersWithLbs request sent from
     * enterConversation.
     */
    private GroupSessionProfile groupProfile;

    /**
     * Set by setZoneInfo: zoneId and zoneName go to createChatRoom, while latitude and longitude
     * are the target of the distance sent when joining.
     */
    private long zoneId;
    private String zoneName;
    private double latitude;
    private double longitude;

    private Button operateButton;
    /**
     * Last known coin balance: 0 until the query in showCreateDialog answers, then the reported
     * count, or -1 after a failed query.
     */
    private int coinBalance;

    /**
     * Only the listener from the latest showCreateDialog call is notified, because the create
     * reply reads this field when it arrives.
     */
    private OnRoomCreateListener createListener;

    /**
     * @param activity 依赖于Activity搞UI，所以这里还是知道Activity。
     */
    public ChatRoomHelper(Activity activity) {
        this.activity = activity;
        // The append listener must exist before enterRoom can lead to enterConversation sending a
        // join request.
        initGroupProfile();
    }

    private void initGroupProfile() {
        groupProfile = new GroupSessionProfile();
        groupProfile.setListener(new GroupSessionProfile.OnGroupProfileListener() {
            @Override
            public void onModifyChatSession(int resultCode, String dstUuid) {
            }

            @Override
            public void onDeleteChatMember(int resultCode, String uuid) {
            }

            @Override
            public void onAppendChatMember(int resultCode, String dstUuid, String str) {
                hideProgress();
                // resultCode 0 means the join was accepted, so the local conversation is updated
                // and the chat opens with this user already listed.
                if (resultCode == 0) {
                    Conversation c = DataCenter.getInstance().getConversationFrom(
                            dstUuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                    if (c != null) {
                        // dstUuid is a comma-separated member list; with my uuid u, "a,b" becomes
                        // "a,b,u", matching the join just made.
                        c.setDstUuid(c.getDstUuid() + "," + AuthorizeSession.getInstance().getUuid());

                        // The cast expects the local conversation to be a CacheConversation; the
                        // change is saved to disk before ChatManager and ChatActivity see it.
                        CacheConversation dbConv = (CacheConversation) c;
                        dbConv.saveToDisk();
                        ChatManager.getInstance().updateConversation(c);
                        ChatActivity.startFromConversation(activity, c);
                        activity.finish();
                    }
                } else {
                    // A message supplied with the reply is shown if present; otherwise a generic
                    // network-failure toast appears.
                    if(!TextUtils.isEmpty(str))
                        UIUtil.showToast(activity, str, false);
                    else
                        UIUtil.showToast(activity, "网络不稳定，进入聊天室失败，请稍后再试！", false);
                }
            }
        });
    }

    /**
     * 进入大厅中的一个聊天室
     * @param sId 要进入的聊天室的session id
     */
    public void enterRoom(String sId) {
        // The progress dialog stays up until dataListener or a later step in enterConversation
        // hides it.
        showProgress("正在进入...");
        DataCenter.getInstance().getConversationFrom(sId, dataListener,
                DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
    }

    public void setZoneInfo(long zoneId, String zoneName, double latitude, double longitude){
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Threshold of 100: a balance of 99, 0 or -1 disables the button and greys it out, while 100
     * or more enables it in white. Does nothing until showCreateDialog has set operateButton.
     */
    private void refreshCreateButton(){
        if (operateButton != null){
            if (coinBalance < 100){
                operateButton.setEnabled(false);
                operateButton.setTextColor(activity.getResources().getColor(R.color.gray));
            }else {
                operateButton.setEnabled(true);
                operateButton.setTextColor(activity.getResources().getColor(com.tencent.chip.R.color.white));
            }
        }
    }

    /**
     * 显示创建聊天室弹窗
     */
    public void showCreateDialog(OnRoomCreateListener listener){
        this.createListener = listener;
        // Only one create dialog exists at a time; the older one is dismissed, then a fresh one is
        // built and its views are rebound.
        if (dialog != null){
            dialog.dismiss();
        }
        dialog = DialogFactory.createChatRoomDialog(activity);

        operateButton = (Button) dialog.findViewById(R.id.operate_button);
        // Applies the previously known balance until the new query answers; on first use
        // coinBalance is 0, so the button starts disabled.
        refreshCreateButton();

        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before any check, so a failed check leaves it closed and only
                // a toast remains.
                dialog.cancel();

                // The -1 test must come before the below-100 test; otherwise a failed lookup would
                // be reported as too few coins.
                if (coinBalance == -1){
                    UIUtil.showToast(activity, "当前网络不稳定，未获取到金币数，请稍后再试！", false);
                    return;
                }

                if (coinBalance < 100){
                    UIUtil.showToast(activity, "金币余额不足！", false);
                }else {
                    //创建聊天室
                    CreateChatRoomProfile createProfile = new CreateChatRoomProfile();
                    showProgress("创建中");
                    // zoneId is narrowed to int for the request. Progress is hidden and a toast
                    // shown whatever the outcome, then the listener gets the flag and session id.
                    createProfile.createChatRoom((int)zoneId, zoneName, new CreateChatRoomProfile.OnDataListener() {
                        @Override
                        public void onResult(boolean success, String sessionId) {
                            hideProgress();
                            if (success){
                                UIUtil.showToast(activity, "创建聊天室成功！", false);
                            }else {
                                UIUtil.showToast(activity, "创建聊天室失败，请稍后再试！", false);
                            }
                            if (createListener != null){
                                createListener.onCreateEvent(success, sessionId);
                            }
                        }
                    });
                }
            }
        });

        ImageView closeView = (ImageView) dialog.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Shows the balance as text, e.g. a count of 150 is displayed as "150金币".
        final TextView et_num = (TextView) dialog.findViewById(R.id.tv_num);
        MyCfInfoProfile profile = new MyCfInfoProfile();
        // Only a successful, non-null answer updates coinBalance. On any failure coinBalance
        // becomes -1, while the button state stays.
        showProgress("拼命的加载中");
        // The progress dialog covers the create dialog, which is shown right after this call
        // without waiting for the reply.
        profile.queryUserInfo(AuthorizeSession.getInstance().getUuid(), 0, 2104833, new OnProtoMessagerListener<MyCfInfoProfile.MyCfInfo, Boolean>() {
            @Override
            public void onResult(Boolean success, MyCfInfoProfile.MyCfInfo myCfInfo) {
                hideProgress();
                if (success && myCfInfo != null) {
                    et_num.setText(myCfInfo.clipNum + "金币");
                    coinBalance = myCfInfo.clipNum;
                    refreshCreateButton();
                } else {
                    coinBalance = -1;
                }
            }

            @Override
            public void onError(ProtoError error) {
                hideProgress();
                coinBalance = -1;
                TLog.d("ChatRoomHelper", "my CF info response error: code=" + error.name());
            }
        });
        dialog.show();
    }

    /**
     * 取conversation对应的LBS成员，判断自己是否在列。不在列就加入之，再进入聊天。
     *
     * @param conversation 已存在聊天对象
     */
    private void enterConversation(Conversation conversation) {
        // A null conversation is ignored. An empty session name is treated as a failed load, so
        // progress is hidden and an error toast is shown.
        if (conversation != null) {
            String dstUuid = conversation.getDstUuid();
            if (!TextUtils.isEmpty(conversation.getSessionName())) {
                // Direct entry needs both the isContainMe flag and a non-empty member list;
                // otherwise the user is joined first through the location branch.
                boolean canEnter = conversation.isContainMe && !TextUtils.isEmpty(dstUuid);
                if (canEnter) {
                    // Registers the conversation with ChatManager before opening it, then closes
                    // the host activity.
                    ChatManager.getInstance().addLbsConversation(conversation);
                    ChatActivity.startFromConversation(activity, conversation);
                    activity.finish();
                } else {
                    showProgress("正在进入...");
                    // Distance is measured from my current location to the zone coordinates from
                    // setZoneInfo. Without setZoneInfo those coordinates are 0,0.
                    LocationHelper.getInstance().requestLocation(new LocationHelper.OnLocationListener() {
                        @Override
                        public void onLocationUpdate(LocationHelper.LocationInfo info) {
                            // The join request carries a single member: my uuid with the nickname
                            // returned by DataCenter, or an empty nickname when no user comes
                            // back.
                            List<GroupSessionProfile.UserInfo> infos = new ArrayList<>();
                            String uuid = AuthorizeSession.getInstance().getUuid();
                            User user = DataCenter.getInstance().getUserFromNet(uuid, null);
                            String nickname = "";
                            if (user != null) {
                                nickname = user.name;
                            }
                            infos.add(new GroupSessionProfile.UserInfo(AuthorizeSession.getInstance().getUuid(), nickname));
                            double distance = GeoUtils.distanceMeters(info.latitude,
                                    info.longitude,
                                    latitude,
                                    longitude);
                            // ChatGroupUtils packs my uuid and the distance into the group
                            // parameters. Any value other than -1 means the request went out, and
                            // onAppendChatMember will hide the progress. A value of -1 means it
                            // did not, so progress is hidden here.
                            int reqSeq = groupProfile.appendChatMembersWithLbs(infos, conversation.session_id,
                                    ChatGroupUtils.buildChatGroupParams(uuid, distance));
                            if (reqSeq == -1) {
                                hideProgress();
                                UIUtil.showToast(activity, "网络不稳定，进入聊天室失败，请稍后再试！", false);
                            }
                        }
                    });
                }
            } else {
                hideProgress();
                UIUtil.showToast(activity, "网络不稳定，进入聊天室失败，请稍后再试！", false);
            }
        }
    }

    /**
     * 进入聊天室结果回调
     */
    DataCenter.DataListener dataListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData cacheObj, BaseCacheData.DataState state) {
            // The cast relies on this listener only being passed to the conversation request in
            // enterRoom.
            Conversation c = (Conversation) cacheObj;
            if (state == BaseCacheData.DataState.DataStateFAIL) {
                hideProgress();
                UIUtil.showToast(activity, "网络不稳定，获取信息失败，请稍后再试！", false);
            } else {
                // States other than FAIL and SUCCESS change nothing and leave the progress dialog
                // showing.
                if (c != null && state == BaseCacheData.DataState.DataStateSUCCESS) {
                    enterConversation(c);
                }
            }
        }

        @Override
        public void onError(int requestType) {
            hideProgress();
            UIUtil.showToast(activity, "网络不稳定，获取信息失败，请稍后再试！", false);
        }
    };

    private void showProgress(String msg) {
        if (progressDialog == null) {
            // Created only once, with an empty title and a 20.0f timeout; later calls retitle and
            // reshow the same dialog.
            progressDialog = QTProgressDialog.showWithTimeout(activity, "", 20.0f);
        }
        if (progressDialog != null) {
            progressDialog.setTitle(msg);
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            // cancel keeps the instance, so the next showProgress call reuses it.
            progressDialog.cancel();
        }
    }

    /**
     * Called once per create attempt with the success flag and the session id from
     * CreateChatRoomProfile.
     */
    public interface OnRoomCreateListener{
        public void onCreateEvent(boolean success, String sessionId);
    }
}
